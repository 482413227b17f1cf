package flipboard.activities;

import android.os.Bundle;

import flipboard.gui.section.SectionFragment;
import flipboard.service.Section;

/**
 * The app's start: shows the user's first section. The user loads from the server in the
 * background, so the section is shown as soon as the user has sections. The section id is kept
 * in the intent ("sid"), where item opening looks for it.
 */
public class SectionActivity extends FlipboardActivity implements Runnable {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            run();
        }
    }

    /** Adds the fragment for the user's first section, or tries again shortly. */
    @Override
    public void run() {
        if (flipboardManager.user.sections.isEmpty()) {
            flipboardManager.postDelayed(100, this);
            return;
        }
        Section section = flipboardManager.user.sections.get(0);
        getIntent().putExtra("sid", section.meta.remoteid);
        Bundle args = new Bundle();
        args.putString("sid", section.meta.remoteid);
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public String getUsageName() {
        return "section";
    }
}
