package app.quiz;

import com.pelvatro.superenglishandgreekbible.R;

/**
 * The attribute set of FormInputWithIcon, declared in res/values/quiz_values.xml.
 */
public class ViewStyleables {
    public static final int[] FormInputWithIcon = R.styleable.FormInputWithIcon;
}
