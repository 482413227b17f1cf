package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import flipboard.gui.section.SectionFragment;
/**
 * The app's start: shows the section given as "sid", or else the user's first section. The user
 * loads from the server in the background, so the section is shown as soon as the user has
 * sections. The section id is kept in the intent ("sid"), where item opening looks for it.
 */
public class SectionActivity extends FlipboardActivity implements Runnable {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the process was killed there is no section until the user has loaded again: the
        // fragment is then made as on a first start, on the page it showed.
        boolean restore = savedInstanceState != null && !flipboardManager.user.sections.isEmpty();
        super.onCreate(restore ? savedInstanceState : null);
        if (!restore) {
            getIntent().putExtra("page_index", savedInstanceState != null ? savedInstanceState.getInt("page_index", -1) : -1);
            run();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            outState.putInt("page_index", fragment.getArguments().getInt("page_index", -1));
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
        args.putInt("page_index", getIntent().getIntExtra("page_index", -1));
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public String getUsageName() {
        return "section";
    }
}
