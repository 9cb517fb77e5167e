/*
 * Pairs a found flag with a list of verse models so both can travel as one value. The constructor
 * sets both, and the flag is not worked out from the list.
 */
package com.pelvatro.dataModels;

import java.util.List;

public class BookMarkFetchModel {

    public boolean isFound;
    public List<BibleTextModel> bibleTextModels;

    public BookMarkFetchModel(boolean isFound, List<BibleTextModel> bibleTextModels) {
        this.isFound = isFound;
        this.bibleTextModels = bibleTextModels;
    }

    public boolean isFound() {
        return isFound;
    }

    public List<BibleTextModel> getBibleTextModels() {
        return bibleTextModels;
    }
}
