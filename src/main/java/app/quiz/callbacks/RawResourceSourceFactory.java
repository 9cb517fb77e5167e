/*
 * An ExoPlayer DataSource.Factory that returns the one RawResourceDataSource given at construction
 * on every call. Each time, it passes that source to QuizBoardActivity.asDataSource before
 * returning it, so every created source is the same instance.
 */
package app.quiz.callbacks;

import com.pelvatro.quiz.QuizBoardActivity;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

public final class RawResourceSourceFactory implements DataSource.Factory {
    public final RawResourceDataSource rawSource;

    public RawResourceSourceFactory(RawResourceDataSource dataSource) {
        this.rawSource = dataSource;
    }

    @Override 
    public final DataSource createDataSource() {
        RawResourceDataSource dataSource = this.rawSource;
        QuizBoardActivity.asDataSource(dataSource);
        return dataSource;
    }
}
