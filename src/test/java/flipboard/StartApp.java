/*
 * main runs StartApp's own show test through JUnitCore, so it can be launched as a plain program.
 * It prints the stack trace of every failure and exits with 0 only when the run succeeded. show
 * waits for the user to be set up, builds the section screen and waits until its flip view has a
 * second page. It then prints the current page's view tree, sends one upward drag and prints the
 * tree again. print walks the tree depth first and shows text or class names indented by depth.
 */
package flipboard;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.DetailActivityTest;
import flipboard.activities.SectionActivity;
import flipboard.gui.flipping.FlipLayout;
import flipboard.service.FlipboardManager;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

/**
 * The start command: runs the stub content server on the sample data and has Robolectric, the
 * app's host here, start the app's launcher, then prints what its first page shows and what a
 * flip to the next page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) throws Exception {
        // Started before JUnit runs the class, because show depends on the user setup and section
        // content being served.
        StubServer.start();
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only if every test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        // The section screen reads the user's sections, so it is built only after setup completes.
        Await.until(() -> FlipboardManager.instance.user.isSetUp());
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // find is called twice because the first call may return null before the layout exists;
        // the page count check waits until a page beyond the current one is there to flip to.
        Await.until(() -> DetailActivityTest.find(content, FlipLayout.class) != null
                && DetailActivityTest.find(content, FlipLayout.class).getNumberOfPages() > 1);
        FlipLayout pages = DetailActivityTest.find(content, FlipLayout.class);
        System.out.println("First page of section \"" + FlipboardManager.instance.user.sections.get(0).getTitle() + "\":");
        print(pages.getCurrentView(), "  ");
        // One drag at x 100: y is 500 - 200 * i, so 500 on down, 300 on move and 100 on up, a
        // 400-pixel upward movement.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, 500 - 200 * i, 0));
        }
        Await.until(() -> true);
        System.out.println("After a flip to the next page:");
        print(pages.getCurrentView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text view with text prints that text, and any other leaf prints its class name,
        // including a text view whose text is empty; a view group prints nothing itself.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            // Children are printed two spaces deeper than their parent, so the indent shows the
            // nesting.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
