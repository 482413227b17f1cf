package flipboard.toolbox;

/**
 * A change listener whose callback is named onSectionMessage. Both names reach the same method.
 */
public interface Observer<S, M, D> extends ChangeListener<S, M, D> {
    void onSectionMessage(Object sender, Object message, Object data);

    @Override
    default void onChange(S sender, M message, D data) {
        onSectionMessage(sender, message, data);
    }
}
