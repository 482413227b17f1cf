package flipboard.gui.section;

/**
 * Which hint toast the next page update shows.
 */
public enum SectionFragment$FLipHintType {
    none, flipToast, flipOrTapToast
}
