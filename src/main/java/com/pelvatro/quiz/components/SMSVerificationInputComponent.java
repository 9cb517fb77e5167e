/*
 * Provides a six-box entry for a one-character-per-box verification code. init inflates the box
 * layout and attaches a FocusListener to each box. Each listener knows its neighbours, so typing
 * moves focus forward and emptying a box moves it back. After any change in any box, the trimmed
 * contents of all six are joined. When the result is six characters long, the joined code is
 * passed to the registered listener. autoFillValues and clearAllValues write the boxes through
 * setText, so they trigger the same focus and listener behaviour.
 */
package com.pelvatro.quiz.components;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.gridlayout.widget.GridLayout;

import com.pelvatro.superenglishandgreekbible.R;

public class SMSVerificationInputComponent extends LinearLayout {
    public Context context;
    public OnAllGroupEditTextAllFilledListener onAllGroupEditTextAllFilledListener = null;
    public EditText ed1, ed2, ed3, ed4, ed5, ed6;

    public interface OnAllGroupEditTextAllFilledListener {
        void onAllFilled(String code);
    }

    public SMSVerificationInputComponent(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SMSVerificationInputComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SMSVerificationInputComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SMSVerificationInputComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Wires each box to its neighbours: the first has no previous box and the last has no next, so
     * focus stops at the ends. Focus starts in the first box.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sms_verification_input_fields_layout, null, true);
        ed1 = view.findViewById(R.id.edt1);
        ed2 = view.findViewById(R.id.edt2);
        ed3 = view.findViewById(R.id.edt3);
        ed4 = view.findViewById(R.id.edt4);
        ed5 = view.findViewById(R.id.edt5);
        ed6 = view.findViewById(R.id.edt6);
        ed1.addTextChangedListener(new FocusListener(null, ed2));
        ed2.addTextChangedListener(new FocusListener(ed1, ed3));
        ed3.addTextChangedListener(new FocusListener(ed2, ed4));
        ed4.addTextChangedListener(new FocusListener(ed3, ed5));
        ed5.addTextChangedListener(new FocusListener(ed4, ed6));
        ed6.addTextChangedListener(new FocusListener(ed5, null));
        ed1.requestFocus();
        GridLayout layout = view.findViewById(R.id.root);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(layout);
    }

    /**
     * Returns the trimmed text, so a box holding only spaces adds nothing to the code.
     */
    private String getText(EditText editText) {
        if (editText != null) {
            return editText.getText().toString().trim();
        }
        return "";
    }

    /**
     * Ignores anything that is not exactly six characters. Each setText runs that box's watcher,
     * so after the sixth box is set the joined code is six characters long and the all-filled
     * listener receives it.
     */
    public void autoFillValues(String val) {
        if (val != null && val.length() == 6) {
            ed1.setText(val.substring(0, 1));
            ed2.setText(val.substring(1, 2));
            ed3.setText(val.substring(2, 3));
            ed4.setText(val.substring(3, 4));
            ed5.setText(val.substring(4, 5));
            ed6.setText(val.substring(5, 6));
        }
    }

    /**
     * Each cleared box runs its watcher, which moves focus to the previous box. The joined length
     * is below six, so the listener is not called.
     */
    public void clearAllValues(){
        ed1.setText("");
        ed2.setText("");
        ed3.setText("");
        ed4.setText("");
        ed5.setText("");
        ed6.setText("");
    }

    public OnAllGroupEditTextAllFilledListener getOnAllGroupEditTextAllFilledListener() {
        return onAllGroupEditTextAllFilledListener;
    }

    /**
     * Joins the boxes from first to last. The all-filled check compares this length with 6, so it
     * assumes one character per box.
     */
    public String getValues() {
        return getText(ed1) + getText(ed2) + getText(ed3) + getText(ed4) + getText(ed5) + getText(ed6);
    }

    public void setOnAllGroupEditTextAllFilledListener(OnAllGroupEditTextAllFilledListener onAllGroupEditTextAllFilledListener) {
        this.onAllGroupEditTextAllFilledListener = onAllGroupEditTextAllFilledListener;
    }

    /**
     * Focus and completion logic for one box. prev and next are the neighbouring boxes, null at
     * the two ends.
     */
    public class FocusListener implements TextWatcher {
        public EditText prev;
        public EditText next;

        public FocusListener(EditText prev, EditText next) {
            this.prev = prev;
            this.next = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or whitespace-only text counts as a deletion and moves focus back. Any other
            // text moves it forward.
            if (s.toString().trim().isEmpty()) {
                if (prev != null) {
                    prev.requestFocus();
                }
            } else {
                if (next != null) {
                    next.requestFocus();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Builds the code twice, once for the length check and once for the call. Any box
            // change that makes the joined length six fires the listener again, even if it already
            // fired.
            if (onAllGroupEditTextAllFilledListener != null && getValues().length() == 6) {
                onAllGroupEditTextAllFilledListener.onAllFilled(getValues());
            }
        }
    }
}
