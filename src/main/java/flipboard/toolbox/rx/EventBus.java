package flipboard.toolbox.rx;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Passes events to whoever listens at the time they are sent.
 */
public class EventBus<E> {
    private final Subject<E, E> subject = PublishSubject.<E>create().toSerialized();

    public void send(E event) {
        subject.onNext(event);
    }

    public Observable<E> events() {
        return subject.asObservable();
    }
}
