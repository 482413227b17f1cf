package flipboard.gui.section;

import android.widget.SeekBar;

/**
 * The page bar under a section's pages: shows the current page of the page count, and moving it
 * jumps to a page.
 */
public class Scrubber extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private final SectionFragment fragment;

    public Scrubber(SectionFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        setOnSeekBarChangeListener(this);
    }

    public void setPosition(int position) {
        setProgress(position);
    }

    public void setCount(int count) {
        setMax(Math.max(0, count - 1));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (fragment.flipLayout != null) {
            fragment.flipLayout.setCurrentViewIndex(getProgress());
            fragment.setCurrentPage(getProgress());
            fragment.notifyPageChange(fragment.pageChangeListener);
        }
    }
}
