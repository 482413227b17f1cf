package flipboard.gui.section;

/**
 * A user action that changes which items a section shows. detail says why (it is logged).
 */
public class SectionFragment$UserBusMessage {
    public final SectionFragment$UserBusMessage$Type type;
    public final String detail;

    public SectionFragment$UserBusMessage(SectionFragment$UserBusMessage$Type type, String detail) {
        this.type = type;
        this.detail = detail;
    }
}
