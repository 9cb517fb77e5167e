package app.listeners;

import com.pelvatro.BulkAudioDownload;
import com.pelvatro.dataModels.Versions;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Carries the download screen so the typed list of Versions can be handed back to it.
 */
public class VersionsCallback extends TypeToken<List<Versions>> {

    public final BulkAudioDownload download;

    public VersionsCallback(BulkAudioDownload download) {
        this.download = download;
    }

}
