/*
 * Holds the bar and origin section from its constructor; on click it starts SectionActivity with
 * the origin's meta.remoteid as "sid" and only then finishes the bar's own activity.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.activities.SectionActivity;
import flipboard.service.Section;

/**
 * The click on the social bar's back button: opens the origin section and closes the detail.
 */
public class SocialBarBackClickListener implements View.OnClickListener {
    final SocialBarTablet bar;
    final Section originSection;
    final Bundle contentDiscoveryBundle;

    public SocialBarBackClickListener(SocialBarTablet bar, Section originSection, Bundle contentDiscoveryBundle) {
        this.bar = bar;
        this.originSection = originSection;
        this.contentDiscoveryBundle = contentDiscoveryBundle;
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the bar was inflated inside an Activity; any other context throws a
        // ClassCastException here.
        Activity activity = (Activity) bar.getContext();
        activity.startActivity(new Intent(activity, SectionActivity.class).putExtra("sid", originSection.meta.remoteid));
        activity.finish();
    }
}
