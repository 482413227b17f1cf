package flipboard.model;

import java.util.HashMap;

/**
 * A map of named values, such as the data of a section's END_UPDATE.
 */
public class FLObject extends HashMap<String, Object> {

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }
}
