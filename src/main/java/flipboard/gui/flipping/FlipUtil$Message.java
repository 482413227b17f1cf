package flipboard.gui.flipping;

/**
 * The messages a FlipLayout sends on its flipEvents.
 */
public enum FlipUtil$Message {
    /** A flip passed the cancel distance and will complete. */
    FLIP_WILL_COMPLETE,
    /** A flip completed; the current page has changed. */
    FLIP_FINISHED,
    /** No flip is running any more. */
    FLIPS_IDLE,
    /** The user flipped forward on the last page where flipping past the end is allowed. */
    FLIP_NEXT_TO_LOAD_MORE
}
