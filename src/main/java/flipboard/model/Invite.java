package flipboard.model;

import flipboard.json.JsonSerializer;

/**
 * An invite to contribute to a section.
 */
public class Invite {
    public String remoteid;
    public String title;

    /** The invite as JSON, the payload account setup receives. */
    @Override
    public String toString() {
        return JsonSerializer.toJson(this);
    }
}
