/*
 * Messages FLAdManager sends its observers; the data is the ad received.
 */
package flipboard.service;

public enum FLAdManager$Message {
    /**
     * Sent once fetchAd has stored an ad with a picture for its page.
     */
    AD_RECEIVED
}
