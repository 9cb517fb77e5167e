package app.listeners;

/**
 * Told once a long database job ends, with whether it succeeded.
 */
public interface ProgressListener {
    void onFinish(boolean success);
}
