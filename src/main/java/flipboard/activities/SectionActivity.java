package flipboard.activities;

import android.os.Bundle;

import flipboard.gui.section.SectionFragment;
/**
 * The app's start: shows the section given as "sid", or else the user's first section. The user
 * loads from the server in the background, so the section is shown as soon as the user has
 * sections. The section id is kept in the intent ("sid"), where item opening looks for it.
 */
public class SectionActivity extends FlipboardActivity implements Runnable {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            run();
        }
    }

    /** Adds the fragment for the section, or tries again shortly. */
    @Override
    public void run() {
        if (flipboardManager.user.sections.isEmpty()) {
            flipboardManager.postDelayed(100, this);
            return;
        }
        if (getIntent().getStringExtra("sid") == null) {
            getIntent().putExtra("sid", flipboardManager.user.sections.get(0).meta.remoteid);
        }
        Bundle args = new Bundle();
        args.putString("sid", getIntent().getStringExtra("sid"));
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public String getUsageName() {
        return "section";
    }
}
