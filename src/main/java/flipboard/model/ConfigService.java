package flipboard.model;

/**
 * A service from the server config: the app's own service ("flipboard") or a partner service.
 */
public class ConfigService {
    public String id;
    private String displayName;
    public String icon32URL;
    /** Whether items of this service may be shared. */
    public boolean canShare;
    public int meteringMaxArticleCountPerSession;
    public String meteringInterstitialBackgroundUrl;
    public String meteringPartnerLogo;

    public String displayName() {
        return displayName;
    }
}
