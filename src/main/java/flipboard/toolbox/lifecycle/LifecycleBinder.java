/*
 * Ends Rx streams when a given activity is destroyed. The first bind call registers one shared
 * callbacks object with the application. From then on every destroyed activity is pushed into one
 * subject, and each bound stream filters that subject for its own activity and stops through
 * takeUntil.
 */
package flipboard.toolbox.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Binds Rx streams to an activity: a bound stream ends when the activity is destroyed.
 */
public class LifecycleBinder implements Application.ActivityLifecycleCallbacks {
    private static LifecycleBinder callbacks;
    /**
     * A publish subject only reaches streams that are already bound, so a stream bound after its
     * activity's destruction is never ended by it. It is serialized so onNext may be called from
     * any thread.
     */
    private static final Subject<Activity, Activity> destroyed = PublishSubject.<Activity>create().toSerialized();

    /**
     * Returns a transformer (for compose) that completes the stream when the activity is destroyed.
     */
    public static <T> Observable.Transformer<T, T> bind(final Activity activity) {
        // Locked so that concurrent first calls register the callbacks only once.
        synchronized (LifecycleBinder.class) {
            if (callbacks == null) {
                callbacks = new LifecycleBinder();
                activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
            }
        }
        // Compares by identity, so only this activity's destruction completes the stream.
        final Observable<Activity> end = destroyed.filter(a -> a == activity);
        return source -> source.takeUntil(end);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        destroyed.onNext(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
