/*
 * Checks DataDbHelper.expandVerses on an Android test application: a dash range becomes every
 * verse in it, and a comma list is rejoined without spaces.
 */
package app.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DataDbHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void verseListsExpandWithTwoDigitVerses() {
        DataDbHelper helper = new DataDbHelper(RuntimeEnvironment.getApplication());
        // Both ends of the range are included, and the end verses have two digits.
        assertEquals("9,10,11,12", helper.expandVerses("9-12"));
        // The space after the comma is dropped in the result.
        assertEquals("3,17", helper.expandVerses("3, 17"));
    }
}
