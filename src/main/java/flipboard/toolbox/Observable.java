package flipboard.toolbox;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of objects that tell their observers about changes (sender, message, data).
 */
public abstract class Observable<S, M, D> {
    private final transient CopyOnWriteArrayList<ChangeListener<S, M, D>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(ChangeListener<S, M, D> observer) {
        observers.addIfAbsent(observer);
    }

    public void removeObserver(ChangeListener<S, M, D> observer) {
        observers.remove(observer);
    }

    /**
     * Tells every observer, on the calling thread. Public so that actions on an object (a like on an
     * item) can announce the change.
     */
    @SuppressWarnings("unchecked")
    public void notifyObservers(M message, D data) {
        for (ChangeListener<S, M, D> observer : observers) {
            observer.onChange((S) this, message, data);
        }
    }
}
