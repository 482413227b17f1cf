package flipboard.gui.flipping;

/**
 * The direction of a flip: NEXT moves to the following page, PREVIOUS to the one before.
 */
public enum FlipUtil$Direction {
    NEXT,
    PREVIOUS
}
