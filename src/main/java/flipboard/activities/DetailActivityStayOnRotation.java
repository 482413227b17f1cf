package flipboard.activities;

/**
 * The detail screen started for a full-screen image. It is a separate activity class so that it
 * opens as a screen of its own above the detail screen it came from; it behaves as DetailActivity.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
