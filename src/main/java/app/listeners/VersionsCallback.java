package app.listeners;

import com.pelvatro.BulkAudioDownload;
import com.pelvatro.dataModels.Versions;

import f.f.e.d0.a;

import java.util.List;

/**
 * Carries the download screen so the typed list of Versions can be handed back to it.
 */
public class VersionsCallback extends a<List<Versions>> {

    public final BulkAudioDownload download;

    public VersionsCallback(BulkAudioDownload download) {
        this.download = download;
    }

}
