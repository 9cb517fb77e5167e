package app.quiz.callbacks;

import com.pelvatro.quiz.GameDashboardActivity;
import com.pelvatro.quiz.models.PackageLanguage;

import f.f.e.d0.a;

import java.util.List;

/**
 * Typed token for a List of PackageLanguage that also holds the GameDashboardActivity it belongs
 * to.
 */
public class PackageLanguageListToken extends a<List<PackageLanguage>> {

    public final GameDashboardActivity activity;

    public PackageLanguageListToken(GameDashboardActivity activity) {
        this.activity = activity;
    }
}
