package flipboard.gui.section;

/**
 * Told the current page index of a section fragment.
 */
public interface PageChangeListener {
    void onPageChanged(int pageIndex);
}
