package app.core.callbacks;

/**
 * Told when a chapter audio download has been installed.
 */
public interface AudioDownloadReceiver {
    void onAudioDownloaded(boolean downloaded);
}
