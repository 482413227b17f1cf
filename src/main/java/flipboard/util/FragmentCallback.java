package flipboard.util;

/**
 * Callback a section load may report to; callers pass none so far.
 */
public interface FragmentCallback {
}
