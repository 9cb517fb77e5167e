/*
 * Card layout kinds, each keeping a numeric code from 1 to 3 in its code field.
 */
package app.quiz.layouts;

public enum CardLayout {
    TEXT_ONLY(1, "TEXT ONLY"), WITH_ONE_IMAGE(2, "TEXT ONLY"), WITH_IMAGE_AND_FOOTER(3, "TEXT ONLY");

    public Integer code;

    CardLayout(Integer code, String name){
        this.code = code;
    }
}
