package flipboard.model;

/**
 * An ad as the server's /ads sends it: {"page":N,"image":{"largeURL":...},"video_info":URL or null}.
 */
public class Ad {
    public int page;
    public Image image;
    /** URL of the ad's video, or null. */
    public String video_info;

    public int getPage() {
        return page;
    }
}
