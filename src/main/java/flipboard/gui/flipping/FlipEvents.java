package flipboard.gui.flipping;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The stream of flip events of one FlipLayout.
 */
public class FlipEvents {
    private final Subject<FlipEvent, FlipEvent> subject = PublishSubject.<FlipEvent>create().toSerialized();

    /**
     * Events with one of the given messages.
     */
    public Observable<FlipEvent> observe(FlipUtil$Message... messages) {
        final List<FlipUtil$Message> wanted = Arrays.asList(messages);
        return subject.filter(event -> wanted.contains(event.message));
    }

    public void send(FlipEvent event) {
        subject.onNext(event);
    }
}
