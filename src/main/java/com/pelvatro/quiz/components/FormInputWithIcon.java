/*
 * Builds a form row: this LinearLayout inflates form_input_with_icons_layout and adds the layout's
 * root ConstraintLayout as its child, exposing the inner EditText. The constructors that take
 * attributes first read the XML values into the public fields, then init applies them: character
 * limit, inner card with extra padding, icon, disabled state, required marker, input type and
 * hint. The context-only constructor skips attribute reading, so init sees only the field
 * defaults: no limit, empty hint and input type 1.
 */
package com.pelvatro.quiz.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Config;
import com.pelvatro.superenglishandgreekbible.R;

import app.core.Styleables;

public class FormInputWithIcon extends LinearLayout {
    public Context context;
    /**
     * Read from XML before init runs; in the context-only constructor they keep their false
     * defaults.
     */
    public boolean showInnerCard, disableInput, required;
    public Drawable iconSrc;
    public String hint = "";
    /**
     * Code mapped by init's switch: 1 plain text, 2 number, 3 email. Any other value leaves the
     * EditText's own input type in place.
     */
    public int inputType = 1;
    public EditText inputField;
    public CardView innerCard;
    public TextView cardInnerTv, requiredTv;
    public ImageView icon;
    /**
     * Stays null, and so no limit is applied, only in the context-only constructor; the attribute
     * path defaults it to 10000.
     */
    public Integer limit = null;

    public FormInputWithIcon(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Reads the attribute set Styleables.FormInputWithIcon, each attribute at its
     * R.styleable.FormInputWithIcon_* index.
     */
    private void generateAttribute(AttributeSet attr) {
        // Each constructor that takes attributes runs this before init, so init sees the values
        // from XML. recycle in finally releases the TypedArray even when a read throws. The
        // formInputType default, InputType.TYPE_CLASS_TEXT, equals 1, which selects the text case
        // in init.
        TypedArray attribute = context.obtainStyledAttributes(attr, Styleables.FormInputWithIcon, 0, 0);

        try {
            showInnerCard = attribute.getBoolean(R.styleable.FormInputWithIcon_formShowInnerCard, false);
            iconSrc = attribute.getDrawable(R.styleable.FormInputWithIcon_formIcon);
            hint = attribute.getString(R.styleable.FormInputWithIcon_formHint);
            inputType = attribute.getInt(R.styleable.FormInputWithIcon_formInputType, InputType.TYPE_CLASS_TEXT);
            required = attribute.getBoolean(R.styleable.FormInputWithIcon_formRequired, false);
            disableInput = attribute.getBoolean(R.styleable.FormInputWithIcon_formDisableInput, false);
            limit = attribute.getInt(R.styleable.FormInputWithIcon_formLimit, 10000);
        } finally {
            attribute.recycle();
        }
    }

    private void init() {

        // inflate the form input with icons root
        View inputWithIconsRoot = LayoutInflater.from(context).inflate(R.layout.form_input_with_icons_layout, null, false);
        ConstraintLayout formInputRoot = inputWithIconsRoot.findViewById(R.id.form_input_root);

        // get the different fields
        inputField = inputWithIconsRoot.findViewById(R.id.input_field);
        innerCard = inputWithIconsRoot.findViewById(R.id.card_inner);
        cardInnerTv = inputWithIconsRoot.findViewById(R.id.card_inner_tv);
        icon = inputWithIconsRoot.findViewById(R.id.icon);
        requiredTv = inputWithIconsRoot.findViewById(R.id.required_tv);

        if (limit != null) {
            // Example: with formLimit absent from XML, the limit is 10000.
            Config.limitChars(inputField, limit);
        }

        // check if to show the inner card
        if (showInnerCard) {
            innerCard.setVisibility(VISIBLE);
            // The inner card sits at the start of the row, so the text is pushed 110 dp right of
            // it; the right padding of 10 is in raw pixels.
            inputField.setPadding(MyApplication.dpToPx(110, context), 0, 10, 0);
        }

        // check if icon is set
        if (iconSrc != null) {
            icon.setImageDrawable(iconSrc);
        }

        // if to disable input
        if (disableInput) {
            inputField.setEnabled(false);
        }

        // check if required tv is needed
        if (required) {
            requiredTv.setVisibility(VISIBLE);
        }

        // set input type
        switch (inputType) {
            case 1:
                inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }

        // set the hint
        inputField.setHint(hint);

        // set layout params
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The layout was inflated with a null parent, so its root carries no layout params from
        // XML; full width and wrap-content height are set here before the root is added.
        formInputRoot.setLayoutParams(params);
        addView(formInputRoot);
    }

    public EditText getInputField() {
        return inputField;
    }

    public String getText() {
        if (inputField != null) {
            return inputField.getText().toString();
        }

        return "";
    }

    /**
     * Same as getText but with surrounding whitespace trimmed.
     */
    public String getTextWithTrim() {
        if (inputField != null) {
            return inputField.getText().toString().trim();
        }

        return "";
    }

    public void setPhonePrefix(String prefix) {
        // Example: "44" shows "+44". The card is visible only when showInnerCard was set.
        cardInnerTv.setText("+" + prefix);
    }

    public FormInputWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        generateAttribute(attrs);
        init();
    }

    public FormInputWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        generateAttribute(attrs);
        init();
    }

    public FormInputWithIcon(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);
        this.context = context;
        generateAttribute(attrs);
        init();
    }

}
