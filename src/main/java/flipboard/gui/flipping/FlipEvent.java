package flipboard.gui.flipping;

/**
 * One event of a FlipLayout: the message, the flip direction, and the page (with its index) the
 * event is about.
 */
public class FlipEvent {
    public final FlipUtil$Message message;
    public final FlipUtil$Direction direction;
    public final Flippable page;
    public final int pageIndex;

    public FlipEvent(FlipUtil$Message message, FlipUtil$Direction direction, Flippable page, int pageIndex) {
        this.message = message;
        this.direction = direction;
        this.page = page;
        this.pageIndex = pageIndex;
    }
}
