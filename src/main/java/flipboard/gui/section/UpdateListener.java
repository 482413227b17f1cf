package flipboard.gui.section;

/**
 * Told when a section fragment's content was updated.
 */
public interface UpdateListener {
    void onUpdated();
}
