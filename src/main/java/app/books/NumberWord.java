/*
 * Holds a number together with its word and a string of alternative phrases, as used by
 * NumberTable; every field is public and can be changed.
 */
package app.books;

public class NumberWord {
    public int number;
    public String word;

    public String variants;

    public NumberWord(int number, String word, String variants) {
        this.number = number;
        this.word = word;
        this.variants = variants;
    }
}
