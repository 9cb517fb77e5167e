/*
 * A Gson type token for List<PackageLanguage>, subclassed so the generic element type is kept for
 * deserialisation. It also carries the GameDashboardActivity it was created with.
 */
package app.quiz.callbacks;

import com.pelvatro.quiz.GameDashboardActivity;
import com.pelvatro.quiz.models.PackageLanguage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PackageLanguageListToken extends TypeToken<List<PackageLanguage>> {

    public final GameDashboardActivity activity;

    public PackageLanguageListToken(GameDashboardActivity activity) {
        this.activity = activity;
    }
}
