package app.listeners;

import com.pelvatro.BulkAudioDownload;
import com.pelvatro.dataModels.Versions;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The Gson type of a list of Versions, carrying the download screen the list is meant for.
 */
public class VersionsTypeToken extends TypeToken<List<Versions>> {

    public final BulkAudioDownload download;

    /**
     * Subclassing TypeToken keeps List<Versions> in the generic superclass, which is where Gson
     * reads the element type from.
     */
    public VersionsTypeToken(BulkAudioDownload download) {
        this.download = download;
    }

}
