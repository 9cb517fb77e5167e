/*
 * Card that shows four answer options for one quiz question and records which one the user taps.
 * initializeAnswerOptions inflates the option layout, fills the four texts and tags each letter
 * badge with its Answer. onClick highlights the tapped badge and stores its Answer, which
 * getAnswer returns. While freeze is set, taps are ignored until unfreeze is called. showAnswer
 * highlights the badge of each answer whose isAnswer is true; reset and resetAnswer only clear the
 * chosen Answer, while clear removes the inflated views.
 */
package com.pelvatro.quiz.components.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pelvatro.quiz.models.Answer;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.List;

public class AnswersBoard extends CardView implements View.OnClickListener {

    /**
     * Set only by an initializeAnswerOptions call with four or more entries; showAnswer walks it
     * in the same order as badges A to D.
     */
    public List<Answer> answers;
    /**
     * The Answer from the last accepted tap, or null before any tap and after reset or
     * resetAnswer.
     */
    public Answer answer;
    public Context context;
    /**
     * While true, onClick returns at once, so the chosen Answer and the badge highlights stay as
     * they are.
     */
    public boolean freeze = false;


    /**
     * Assigned only in initializeAnswerOptions and null until then.
     */
    public TextView letterA, letterB, letterC, letterD;

    public AnswersBoard(Context context) {
        super(context);
        this.context = context;

    }

    public AnswersBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnswersBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    /**
     * Gives each view a black shadow of radius 1, offset by -2 on both axes.
     */
    private void changeShadow(TextView...textViews){
        for(TextView textView : textViews){
            textView.setShadowLayer(1, -2,-2,Color.BLACK);
        }
    }
    private void setAnswer(Answer answer) {
        this.answer = answer;
    }

    /**
     * Removes the inflated option layout but leaves answers, answer and the badge fields set.
     */
    public void clear() {
        removeAllViews();
    }

    public void freeze(){
        this.freeze = true;
    }
    public Answer getAnswer() {
        return answer;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    /**
     * With fewer than four answers it only makes the card background transparent and returns,
     * leaving answers and the views unchanged. Entries beyond the fourth are stored but get no
     * view. Each call adds another layout on top of any earlier one unless clear was called first.
     */
    public void initializeAnswerOptions(List<Answer> answers) {
        setCardBackgroundColor(context.getResources().getColor(R.color.transparent));

        if(answers.size() < 4) return;
        this.answers = answers;
        // setElevation exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(3);
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View questionAnswerView = layoutInflater.inflate(R.layout.answer_options_layout, null, true);

        TextView answerA = questionAnswerView.findViewById(R.id.answer_option_a);
        TextView answerB = questionAnswerView.findViewById(R.id.answer_option_b);
        TextView answerC = questionAnswerView.findViewById(R.id.answer_option_c);
        TextView answerD = questionAnswerView.findViewById(R.id.answer_option_d);

        // The letter badges; each carries its Answer as a tag so onClick and showAnswer
        // can map a view back to its Answer.
        letterA = questionAnswerView.findViewById(R.id.answer_at);
        letterB = questionAnswerView.findViewById(R.id.answer_bt);
        letterC = questionAnswerView.findViewById(R.id.answer_ct);
        letterD = questionAnswerView.findViewById(R.id.answer_dt);

        letterA.setTag(answers.get(0));
        letterB.setTag(answers.get(1));
        letterC.setTag(answers.get(2));
        letterD.setTag(answers.get(3));


        // Descriptions are parsed as HTML, so markup in them is shown as formatting.
        answerA.setText(Html.fromHtml(answers.get(0).getAnswerDescription()));
        answerB.setText(Html.fromHtml(answers.get(1).getAnswerDescription()));
        answerC.setText(Html.fromHtml(answers.get(2).getAnswerDescription()));
        answerD.setText(Html.fromHtml(answers.get(3).getAnswerDescription()));

        changeShadow(answerA, answerB,answerC,answerD);

        // Clicks come from the answer_a..answer_d containers, not the letter badges; onClick
        // matches on these ids.
        questionAnswerView.findViewById(R.id.answer_a).setOnClickListener(this);
        questionAnswerView.findViewById(R.id.answer_b).setOnClickListener(this);
        questionAnswerView.findViewById(R.id.answer_c).setOnClickListener(this);
        questionAnswerView.findViewById(R.id.answer_d).setOnClickListener(this);

        addView(questionAnswerView);

    }

    public boolean isFrozen(){
        return this.freeze;
    }
    @Override
    public void onClick(View v) {
        if(this.freeze) return;
        int id = v.getId();
        // Each branch gives the tapped badge the highlight drawable and the other three a
        // transparent color, so only one badge is marked, and then stores that badge's tagged
        // Answer. For example, tapping answer_c highlights letterC and sets answer to
        // answers.get(2). Any other id changes nothing.
        if (id == R.id.answer_a) {
                letterA.setBackgroundResource(R.drawable.answers_alphabet_background);
                letterB.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                letterC.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                letterD.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                setAnswer((Answer) letterA.getTag());
        } else if (id == R.id.answer_b) {
                letterB.setBackgroundResource(R.drawable.answers_alphabet_background);
                letterA.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                letterC.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                letterD.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                setAnswer((Answer) letterB.getTag());


        } else if (id == R.id.answer_c) {
                letterC.setBackgroundResource(R.drawable.answers_alphabet_background);
                letterA.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                letterB.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                letterD.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                setAnswer((Answer) letterC.getTag());


        } else if (id == R.id.answer_d) {
                letterD.setBackgroundResource(R.drawable.answers_alphabet_background);
                letterA.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                letterB.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                letterC.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                setAnswer((Answer) letterD.getTag());


        }
    }

    /**
     * Clears only the chosen Answer and returns this for chaining; the highlights, the freeze flag
     * and the views stay.
     */
    public AnswersBoard reset() {
        setAnswer(null);
        return this;
    }

    public void resetAnswer() {
        setAnswer(null);
    }

    /**
     * Pairs the first four answers with badges A to D in order. A badge gets the highlight
     * drawable when its answer is correct and a transparent color otherwise, replacing any tap
     * highlight. The index stops at 3 and the loop breaks after the fourth answer, so extra
     * answers never index past the array. It does not check freeze.
     */
    public void showAnswer(){
        TextView[] answerViews = new TextView[]{letterA, letterB, letterC, letterD};

        if(getAnswers() != null){
            int i = 0;
            for(Answer answer : getAnswers()){
                // Called before initializeAnswerOptions, the badges are null; the catch logs that and
                // moves on.
                try{
                    if(answer.isAnswer()){
                        answerViews[i].setBackgroundResource(R.drawable.answers_alphabet_background);
                    }else{
                        answerViews[i].setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    }
                }catch (Exception exception){
                    exception.printStackTrace();
                }

                if(i < 3){
                    ++i;
                }else{
                    break;
                }
            }
        }
    }

    public void unfreeze(){
        this.freeze = false;
    }
}
