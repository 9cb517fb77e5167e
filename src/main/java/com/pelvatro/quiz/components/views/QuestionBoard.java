/*
 * Container that builds the view for one Question and reports the question's duration through an
 * optional listener. The listener must be set with setOnQuestionSetUpFinishListener before
 * initializeQuestionBoard for onSetUp to fire. clear removes the built views, and resetQuestion
 * forgets the stored question.
 */
package com.pelvatro.quiz.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelvatro.quiz.models.Question;

import app.quiz.layouts.CardLayout;

public class QuestionBoard extends LinearLayout {

    public Context context;
    public Question question;
    public OnQuestionSetUpFinishListener onQuestionSetUpFinishListener;

    public QuestionBoard(Context context) {
        super(context);
        this.context = context;
    }

    public QuestionBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public QuestionBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public QuestionBoard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public void clear(){
        removeAllViews();
    }
    public OnQuestionSetUpFinishListener getOnQuestionSetUpFinishListener() {
        return onQuestionSetUpFinishListener;
    }
    public Question getQuestion() {
        return question;
    }

    /**
     * The question type string is compared with CardLayout codes. For the text-only code, a
     * full-width TextOnlyAnswer is added and then the listener, if any, receives
     * question.getDuration(). Children are appended, so earlier questions stay unless clear was
     * called.
     */
    public void initializeQuestionBoard(Question question){
        this.question = question;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(question.getQuestionType().equals(CardLayout.TEXT_ONLY.code)){
            TextOnlyAnswer textOnlyAnswer = new TextOnlyAnswer(context);
            textOnlyAnswer.setLayoutParams(layoutParams);
            textOnlyAnswer.initializeQuestion(question);
            addView(textOnlyAnswer);
            if(onQuestionSetUpFinishListener !=  null){
                onQuestionSetUpFinishListener.onSetUp(question.getDuration());
            }
        }else if(question.getQuestionType().equals(CardLayout.WITH_ONE_IMAGE.code)){

        }else if(question.getQuestionType().equals(CardLayout.WITH_IMAGE_AND_FOOTER.code)){

        }

    }
    public void resetQuestion() {
        this.question = null;
    }
    /**
     * Returns this so the call can be chained with initializeQuestionBoard.
     */
    public QuestionBoard setOnQuestionSetUpFinishListener(OnQuestionSetUpFinishListener onQuestionSetUpFinishListener) {
        this.onQuestionSetUpFinishListener = onQuestionSetUpFinishListener;
        return this;
    }

    /**
     * onSetUp receives the question's duration once its view has been added.
     */
    public interface OnQuestionSetUpFinishListener{
        void onSetUp(int duration);
    }
}
