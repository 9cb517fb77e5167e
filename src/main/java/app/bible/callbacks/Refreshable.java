/*
 * Single-method callback that lets a caller ask an implementer to refresh.
 */
package app.bible.callbacks;

public interface Refreshable {
    public void refresh();
}
