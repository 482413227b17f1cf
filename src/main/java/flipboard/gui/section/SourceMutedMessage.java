package flipboard.gui.section;

/**
 * The user muted a source; the user's mute list says which items it covers.
 */
public class SourceMutedMessage extends SectionFragment$UserBusMessage {
    public SourceMutedMessage(String detail) {
        super(SectionFragment$UserBusMessage$Type.SOURCE_MUTED, detail);
    }
}
