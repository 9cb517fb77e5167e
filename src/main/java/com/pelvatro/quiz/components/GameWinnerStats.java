/*
 * Shows game result stats as a three-column grid of tiles. setStats loads the resources into res
 * and then builds one vertical tile per WinnerStats: a bold title, then a row with the score at
 * the start and the percentage score at the end. Each call appends tiles and keeps those already
 * added. The constructors only store the context, so the grid stays empty until setStats is
 * called.
 */
package com.pelvatro.quiz.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.pelvatro.api.MyApplication;
import com.pelvatro.quiz.models.WinnerStats;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.List;

public class GameWinnerStats extends GridLayout {
    public Context context;
    public Resources res;

    /**
     * Reads colours from res, so it works only once setStats has set res. LinearLayout params are
     * used because the row sits inside the vertical LinearLayout tile.
     */
    private RelativeLayout score(String key, String value) {
        RelativeLayout wrapper = new RelativeLayout(context);

        TextView keyView = new TextView(context);
        keyView.setText(String.valueOf(key));
        keyView.setTextColor(res.getColor(R.color.book_38));

        RelativeLayout.LayoutParams keyTvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keyTvParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        keyView.setLayoutParams(keyTvParams);

        TextView valueTv = new TextView(context);
        valueTv.setText(String.valueOf(value));
        valueTv.setTextColor(res.getColor(R.color.green_mambar));

        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        valueTv.setLayoutParams(valueParams);

        wrapper.addView(keyView);
        wrapper.addView(valueTv);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Example: a 10 dp gap separates the score row from the title above it.
        params.topMargin = MyApplication.dpToPx(10, context);

        wrapper.setLayoutParams(params);

        return wrapper;
    }

    private TextView title(String title) {
        TextView textView = new TextView(context);
        textView.setText(String.valueOf(title));
        textView.setTextColor(res.getColor(R.color.black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return textView;
    }

    /**
     * Stats are placed in list order, filling each row of three before starting the next.
     */
    public void setStats(List<WinnerStats> stats) {
        this.setUseDefaultMargins(true);
        this.setColumnCount(3);

        res = context.getResources();

        for (WinnerStats winnerStats : stats) {
            // linear layout to hold the title and score
            LinearLayout parent = new LinearLayout(context);
            parent.setBackgroundResource(R.drawable.winner_stat_item_bg);
            parent.setOrientation(LinearLayout.VERTICAL);

            // UNDEFINED positions let the grid place tiles in sequence. Width 0 with column weight
            // 1 gives each of the three columns an equal share of the width. Example: 5 stats give
            // a row of 3 and a row of 2.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL,
                    1f), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
            layoutParams.width = 0;
            parent.setLayoutParams(layoutParams);

            parent.addView(title(winnerStats.getTitle()));
            parent.addView(score(winnerStats.getScore(), winnerStats.getPercentage_score()));
            this.addView(parent);
        }
    }

    public GameWinnerStats(Context context) {
        super(context);
        this.context = context;
    }

    public GameWinnerStats(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GameWinnerStats(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
