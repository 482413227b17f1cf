package flipboard.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import flipboard.service.Section;

/**
 * The click on the social bar's back button: finishes the detail activity, which returns the user
 * to the origin section.
 */
public class SocialBarTablet$1 implements View.OnClickListener {
    final SocialBarTablet bar;
    final Section originSection;
    final Bundle contentDiscoveryBundle;

    public SocialBarTablet$1(SocialBarTablet bar, Section originSection, Bundle contentDiscoveryBundle) {
        this.bar = bar;
        this.originSection = originSection;
        this.contentDiscoveryBundle = contentDiscoveryBundle;
    }

    @Override
    public void onClick(View view) {
        ((Activity) bar.getContext()).finish();
    }
}
