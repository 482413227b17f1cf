package flipboard.service;

/**
 * Outcome of a server request.
 */
public interface ResultCallback<T> {
    void notifySuccess(T result);

    void notifyFailure(String message);
}
