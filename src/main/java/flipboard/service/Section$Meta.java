package flipboard.service;

/**
 * What identifies a section and how it is shown.
 */
public class Section$Meta {
    public String remoteid;
    public String title;
    public String service;
    public String feedType;
    public boolean enumerated;
}
