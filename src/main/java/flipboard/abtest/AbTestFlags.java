/*
 * Two static, mutable flip-button settings: the new button is off by default and its color
 * resource is red.
 */
package flipboard.abtest;

import flipboard.app.R;

/**
 * Switches for A/B-tested features.
 */
public class AbTestFlags {
    public static boolean newFlipButtonEnabled = false;
    public static int flipButtonColorRes = R.color.flip_red;
}
