/*
 * A Button that, from any of its four constructors, stores the context and then sets white text
 * and the confirm_yes background. These two properties are set after the superclass has applied
 * any XML styling, so the values set here take effect.
 */
package com.pelvatro.quiz.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvatro.superenglishandgreekbible.R;

@SuppressLint("AppCompatCustomView")
public class CustomButton extends Button {

    public Context context;

    public CustomButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Uses the stored context, so each constructor must assign context before calling this.
     */
    private void init() {
        setTextColor(context.getResources().getColor(R.color.colorWhite));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.confirm_yes));
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

}
