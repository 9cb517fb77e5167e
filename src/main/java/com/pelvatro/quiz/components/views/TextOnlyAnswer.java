/*
 * Question display with a decorative image of imageDimension dp in each top corner and the
 * question text between them. initializeQuestion adds the two images and then a white, shadowed,
 * HTML-formatted text view. Each call adds three more children.
 */
package com.pelvatro.quiz.components.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.api.MyApplication;
import com.pelvatro.quiz.models.Question;
import com.pelvatro.superenglishandgreekbible.R;

import androidx.core.content.res.ResourcesCompat;

@SuppressLint("AppCompatCustomView")
public class TextOnlyAnswer extends RelativeLayout {

    public Context context;
    /**
     * Size in dp of each corner image; the text padding uses this value plus 5.
     */
    public int imageDimension = 30;
    public TextOnlyAnswer(Context context) {
        super(context);
        this.context = context;
    }

    public TextOnlyAnswer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TextOnlyAnswer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public TextOnlyAnswer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public void initializeQuestion(Question question){
        ImageView startImage = new ImageView(context);
        startImage.setImageResource(R.drawable.quiz_decorate_image1);
        // dpToPx converts the dp size to pixels, so with the default of 30 each image is 30 dp
        // square.
        LayoutParams params = new LayoutParams(MyApplication.dpToPx(imageDimension, context),MyApplication.dpToPx(imageDimension, context));
        params.addRule(ALIGN_PARENT_LEFT);
        startImage.setLayoutParams(params);
        addView(startImage);

        ImageView endImage = new ImageView(context);
        endImage.setImageResource(R.drawable.quiz_decorate_image1);
        params = new LayoutParams(MyApplication.dpToPx(imageDimension, context),MyApplication.dpToPx(imageDimension, context));
        params.addRule(ALIGN_PARENT_RIGHT);
        endImage.setLayoutParams(params);
        addView(endImage);


        TextView textView = new TextView(context);
        // Left and right padding of imageDimension + 5 dp, which is 35 dp by default, keeps the
        // text from running under the corner images that share the top-left and top-right of this
        // layout.
        textView.setPadding(MyApplication.dpToPx(imageDimension + 5, context),0,MyApplication.dpToPx(imageDimension + 5, context),0);
        textView.setTextColor(context.getResources().getColor(R.color.colorWhite));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        // If the bundled font cannot be loaded, the catch falls back to the default bold typeface.
        try{
            textView.setTypeface(ResourcesCompat.getFont(context, R.font.alatsi_reqular));
        }catch (Exception e){
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        textView.setShadowLayer(1,0,0,Color.BLACK);
        // HTML in the description is shown as formatting.
        textView.setText(Html.fromHtml(question.getQuestionDescription()));
        // RecyclerView params work here as plain MarginLayoutParams.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);

        addView(textView);
    }
}
