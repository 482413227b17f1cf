package flipboard.model;

import java.util.List;

/**
 * The config the content server serves at /config.
 */
public class ConfigSetting {
    public String TermsOfUseURLString;
    public String PrivacyPolicyURLString;
    public String AccountHelpURLString;
    public boolean WidgetLogoHintEnabled;
    public List<ConfigService> services;
}
