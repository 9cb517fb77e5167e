/*
 * Pairs one string of alternative phrases with the Book that ClueTable links them to.
 */
package app.books;

import com.pelvatro.dataModels.Book;

public class BookClue {
    public String phrases;

    public Book book;

    public BookClue(String phrases, Book book) {
        this.phrases = phrases;
        this.book = book;
    }
}
