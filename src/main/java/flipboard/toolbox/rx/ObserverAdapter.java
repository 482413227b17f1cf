package flipboard.toolbox.rx;

import rx.Subscriber;

/**
 * A subscriber that does nothing; subclasses override only the callbacks they need.
 */
public class ObserverAdapter<T> extends Subscriber<T> {
    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }
}
