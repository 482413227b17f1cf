package flipboard.toolbox;

/**
 * Told about a change of an observed object: who sent it, what happened, and any data that goes with it.
 */
public interface ChangeListener<S, M, D> {
    void onChange(S sender, M message, D data);
}
