package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import flipboard.app.R;

/**
 * STAND-IN: the real activity plays the video with the YouTube player API, which cannot be had
 * here. This plain replacement only shows the id of the video it was given ("youtube_video_id")
 * and, on finish, returns the time it was in front ("extra_result_active_time") and a flip count
 * of 0 ("usage_intent_extra_flipcount"), as the caller expects.
 */
public class YouTubePlayerActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.video_stand_in_message, getIntent().getStringExtra("youtube_video_id")));
        setContentView(text);
    }

    @Override
    public void finish() {
        long time = activeTime;
        if (activeTimeStart > 0) {
            time += System.currentTimeMillis() - activeTimeStart;
        }
        Intent result = new Intent();
        result.putExtra("extra_result_active_time", time);
        result.putExtra("usage_intent_extra_flipcount", 0);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public String getUsageName() {
        return "youtube";
    }
}
