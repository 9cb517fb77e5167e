/*
 * Builds a single-row tab bar from an array of TabSelectModel, with one equal-width cell per
 * model. The caller sets the models with setTabSelectModels, then calls initializeComponent, which
 * adds a cell for each model in order and highlights the first. A click on a cell runs that cell's
 * ItemSelectListener.select. It restyles every cell by child index, records the selected model and
 * notifies the OnTabChangeListener. selectTab chooses a tab by uid after a short delay, using the
 * same select path.
 */
package com.pelvatro.quiz.components;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.pelvatro.api.MyApplication;
import com.pelvatro.quiz.models.TabSelectModel;
import com.pelvatro.superenglishandgreekbible.R;

public class TabSelectComponent extends GridLayout {
    /**
     * Set to the first model during building and then to each model that select chooses.
     */
    public TabSelectModel selectedTab = null;
    public TabSelectModel[] tabSelectModels;
    /**
     * Running position used while building. Each cell gets this value as its child index and as
     * its listener's index, so cell order matches model order.
     */
    public int itemIndex = 0;
    public Resources res;
    public OnTabChangeListener onTabChangeListener;
    public Context context;

    public TabSelectComponent(Context context) {
        super(context);
        this.context = context;
    }

    public TabSelectComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TabSelectComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public OnTabChangeListener getOnTabChangeListener() {
        return onTabChangeListener;
    }

    public TabSelectModel getSelectedTab() {
        return selectedTab;
    }

    public TabSelectModel[] getTabSelectModels() {
        return tabSelectModels;
    }

    /**
     * Does nothing when no models are set or the array is empty. Each cell is a LinearLayout of
     * fixed 50 dp height holding one TextView, and equal column weights give every tab the same
     * width.
     */
    public void initializeComponent() {
        res = context.getResources();
        if (tabSelectModels != null && tabSelectModels.length >= 1) {
            this.setRowCount(1);
            this.setColumnCount(tabSelectModels.length);
            this.setUseDefaultMargins(true);
            for (TabSelectModel model : tabSelectModels) {
                LinearLayout linearLayout = new LinearLayout(context);
                Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f);
                Spec columnSpec = GridLayout.spec(UNDEFINED, FILL, 1f);
                LayoutParams layoutParams = new LayoutParams(rowSpec, columnSpec);
                layoutParams.height = MyApplication.dpToPx(50, context);
                linearLayout.setLayoutParams(layoutParams);
                TextView textView = new TextView(context);
                textView.setTextColor(res.getColor(R.color.darkColor));
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textView.setPadding(0, MyApplication.dpToPx(15, context), 0, 0);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setText(model.getTitle());
                textView.setLayoutParams(layout);
                // Only the first cell starts highlighted. This initial choice does not notify the
                // OnTabChangeListener, because select is not called here.
                if (itemIndex == 0) {
                    linearLayout.setBackgroundColor(res.getColor(R.color.tab_select_color));
                    textView.setTextColor(res.getColor(R.color.colorWhite));
                    selectedTab = model;
                }
                linearLayout.setOnClickListener(new ItemSelectListener(itemIndex, model));
                linearLayout.addView(textView);
                addView(linearLayout, itemIndex);
                itemIndex++;
            }
        }
    }

    public void selectTab(String uid) {
        // The 200 ms delay is posted through a Handler tied to the calling thread's Looper, so
        // this must be called from a thread that has one. If no model's trimmed uid matches the
        // trimmed argument, nothing changes.
        new Handler().postDelayed(() -> {
            if (tabSelectModels == null) return;
            int i = 0;
            for (TabSelectModel m : tabSelectModels) {
                if (m.getUid().trim().equals(uid.trim())) {
                    selectedTab = m;
                    // The counter matches the child index because initializeComponent added cells
                    // in model order, so a new listener with that index selects the right cell.
                    ItemSelectListener listener = new ItemSelectListener(i, m);
                    listener.select();
                    break;
                }
                i++;
            }
        }, 200);
    }

    public TabSelectComponent setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
        return this;
    }

    public TabSelectComponent setTabSelectModels(TabSelectModel... tabSelectModels) {
        this.tabSelectModels = tabSelectModels;
        return this;
    }

    public interface OnTabChangeListener {
        /**
         * Receives the model chosen by select, including a tab that was already selected.
         */
        void onChagne(TabSelectModel model);
    }

    public class ItemSelectListener implements OnClickListener {
        public TabSelectModel tabSelectModel;
        public int index;

        public ItemSelectListener(int index, TabSelectModel tabSelectModel) {
            this.index = index;
            this.tabSelectModel = tabSelectModel;
        }

        /**
         * Goes through every child, expecting each to be a LinearLayout whose first child is the
         * label TextView. The matching cell is highlighted and the others are reset to transparent
         * with dark text. The listener is notified before the matching cell is restyled.
         */
        private void select() {
            for (int i = 0; i < getChildCount(); i++) {
                LinearLayout v = (LinearLayout) getChildAt(i);
                if (this.index == i) {
                    if (getOnTabChangeListener() != null) {
                        getOnTabChangeListener().onChagne(tabSelectModel);
                    }
                    v.setBackgroundColor(context.getResources().getColor(R.color.tab_select_color));
                    ((TextView) v.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.colorWhite));
                    selectedTab = tabSelectModel;
                } else {
                    v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    ((TextView) v.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.darkColor));
                }
            }
        }

        @Override
        public void onClick(View v) {
            select();
        }
    }
}
