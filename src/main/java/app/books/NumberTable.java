/*
 * Provides a table of the numbers 1 to 10, each with its word and a "|"-separated string of
 * alternative phrases, for example 9 with "hong kong|engro|...".
 */
package app.books;

/**
 * The same phrase "in sun" is listed for both 7 and 8. The array field is public and not final, so
 * other code can replace it.
 */
public class NumberTable {
    // Numbers with their words and alternative phrases
    public static NumberWord[] entries = {
            new NumberWord(1, "one", "bako|barca|biko|barco|valco"),
            new NumberWord(2, "two", "piano|ebony"),
            new NumberWord(3, "three", "mensah"),
            new NumberWord(4, "four", "annan"),
            new NumberWord(5, "five", "enugu"),
            new NumberWord(6, "six", "insiya"),
            new NumberWord(7, "seven", "in sun"),
            new NumberWord(8, "eight", "in sun|ok|waakye"),
            new NumberWord(9, "nine", "hong kong|engro|uncle|crown|ankara|farm crown"),
            new NumberWord(10, "ten", "ado"),
    };
}
