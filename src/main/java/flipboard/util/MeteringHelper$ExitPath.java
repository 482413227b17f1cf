package flipboard.util;

/**
 * How the user left a metering interstitial.
 */
public enum MeteringHelper$ExitPath {
    readArticle
}
