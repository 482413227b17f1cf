package flipboard.abtest.testcase;

/**
 * The A/B test of the swipe-up hint. No test runs here, so the hint stays off.
 */
public class SwipeUpHintTest {

    public static boolean isEnabled() {
        return false;
    }
}
