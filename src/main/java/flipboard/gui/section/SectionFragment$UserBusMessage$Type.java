/*
 * Kinds of user action a UserBusMessage reports, each changing which items a section shows.
 */
package flipboard.gui.section;

public enum SectionFragment$UserBusMessage$Type {
    ITEM_HIDDEN, SOURCE_MUTED
}
