package flipboard.activities;

import android.os.Bundle;
import android.widget.TextView;

import flipboard.app.R;

/**
 * The first-run screen: a welcome text, which also mentions the invite when opened with
 * "extra_show_invite_dialog".
 */
public class FirstRunActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getBooleanExtra("extra_show_invite_dialog", false) ? R.string.first_run_invite_message : R.string.first_run_message);
        setContentView(text);
    }

    @Override
    public String getUsageName() {
        return "firstrun";
    }
}
