/*
 * Empty interface used as the book-selection callback type given to the adapter.
 */
package app.bible.callbacks;

public interface BookSelectionListener {
}
