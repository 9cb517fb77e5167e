/*
 * Callback that reports completion through a single boolean argument.
 */
package app.bible.callbacks;

public interface OnFinishListener {
    public void onFinish(boolean done);

}
