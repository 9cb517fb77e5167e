package app.core;

import com.pelvatro.superenglishandgreekbible.R;

/**
 * The attribute sets of the quiz views, declared in res/values/quiz_values.xml.
 */
public class Styleables {
    public static final int[] HeadOnView = R.styleable.HeadOnView;
    public static final int[] Opponents = R.styleable.Opponents;
    public static final int[] FormInputWithIcon = R.styleable.FormInputWithIcon;
}
