package flipboard.service;

/**
 * Told the name of a hint that could be shown now (see Analytics.trackHint).
 */
public interface HintListener {
    void onHint(String hint);
}
