/*
 * Holds app-wide static settings and helpers. These are a 66-entry book table with its old and new
 * splits, string keys, shared state for the current book, and small utilities for text, fonts,
 * time of day, Base64 and ads. The current-book fields are plain statics written through setters
 * and read through getters, so every caller in the process sees the last value set, and nothing
 * synchronizes access. The book lookups work together: getBookFolderNameFromApi finds a book by
 * title and passes its code minus one to getBookFolderName. That only works because each book's
 * code equals its array index plus one.
 */
package com.pelvatro.dataModels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvatro.api.MyApplication;
import com.pelvatro.quiz.models.PackageLanguage;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.AdView;

import androidx.core.content.res.ResourcesCompat;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Constants {
    public static String YES = "yes";
    /**
     * Not final, so it can be reassigned at run time; getApiUrl returns whatever value it holds at
     * the moment of the call.
     */
    public static String apiUrl = "https://backend.example/job_api/";
    public static String quizApiUrl = "https://www.quizbackend.example/api/";
    public static String audiosFolderName = "audios";
    public static final String KJVAUDIOFOLDER = "KJV";
    public static final String NIVAUDIOFOLDER = "NIV";
    public static final String ASANTETWIAUDIOFOLDER = "ASANTETWI";
    public static final String AKUAPEMTWIAUDIOFOLDER = "AKUAPEMTWI";
    public static final int RATING_POPUP_MAX_VISIT = 5;
    /**
     * Process-wide flag that starts false; nothing in this class reads or changes it.
     */
    public static boolean isDarkModeEnabled = false;
    /**
     * Both heights are shared process-wide and stay 0 until some caller assigns them.
     */
    public static int twiHeight = 0;
    public static int englishHeight = 0;
    /**
     * Book codes run from 1 to 66 in array order, so allBooks[code - 1] is the book with that
     * code; reordering or inserting entries breaks the index lookups in getBookFolderName and
     * getBookFolderNameFromApi.
     */
    public static final Book[] allBooks = {
            new Book(1, "Genesis", "Γένεση", 50, "Moses"),
            new Book(2, "Exodus", "Έξοδος", 40, "Moses"),
            new Book(3, "Leviticus", "Λευιτικό", 27, "Moses"),
            new Book(4, "Numbers", "Αριθμοί", 36, "Moses"),
            new Book(5, "Deuteronomy", "Δευτερονόμιο", 34, "Moses"),
            new Book(6, "Joshua", "Ιησούς του Ναυή", 24, "Joshua"),
            new Book(7, "Judges", "Κριτές", 21, "Samuel, Nathan, Gad"),
            new Book(8, "Ruth", "Ρουθ", 4, "Samuel, Nathan, Gad"),
            new Book(9, "1 Samuel", "1 Σαμουήλ", 31, "Samuel, Nathan, Gad"),
            new Book(10, "2 Samuel", "2 Σαμουήλ", 24, "Samuel, Nathan, Gad"),
            new Book(11, "1 Kings", "1 Βασιλέων", 22, "Jeremiah"),
            new Book(12, "2 Kings", "2 Βασιλέων", 25, "Jeremiah"),
            new Book(13, "1 Chronicles", "1 Χρονικών", 29, "Ezra"),
            new Book(14, "2 Chronicles", "2 Χρονικών", 36, "Ezra"),
            new Book(15, "Ezra", "Έσδρας", 10, "Ezra"),
            new Book(16, "Nehemiah", "Νεεμίας", 13, "Nehemiah, Ezra"),
            new Book(17, "Esther", "Εσθήρ", 10, "Mordecai"),
            new Book(18, "Job", "Ιώβ", 42, "Moses"),
            new Book(19, "Psalms", "Ψαλμοί", 150, "David"),
            new Book(20, "Proverbs", "Παροιμίες", 31, "Solomon"),
            new Book(21, "Ecclesiastes", "Εκκλησιαστής", 12, "Solomon"),
            new Book(22, "Song of Songs", "Άσμα Σολομώντος (Άσμα Ασμάτων)", 8, "Solomon"),
            new Book(23, "Isaiah", "Ησαΐας", 66, "Isaiah"),
            new Book(24, "Jeremiah", "Ιερεμίας", 52, "Jeremiah"),
            new Book(25, "Lamentations", "Θρήνοι", 5, "Jeremiah"),
            new Book(26, "Ezekiel", "Ιεζεκιήλ", 48, "Ezekiel"),
            new Book(27, "Daniel", "Δανιήλ", 12, "Daniel"),
            new Book(28, "Hosea", "Ωσηέ", 14, "Hosea"),
            new Book(29, "Joel", "Ιωήλ", 3, "Joel"),
            new Book(30, "Amos", "Αμώς", 9, "Amos"),
            new Book(31, "Obadiah", "Αβδιού", 1, "Obadiah"),
            new Book(32, "Jonah", "Ιωνάς", 4, "Jonah"),
            new Book(33, "Micah", "Μιχαίας", 7, "Micah"),
            new Book(34, "Nahum", "Ναούμ", 3, "Nahum"),
            new Book(35, "Habakkuk", "Αββακούμ", 3, "Habakkuk"),
            new Book(36, "Zephaniah", "Σοφονίας", 3, "Zephaniah"),
            new Book(37, "Haggai", "Αγγαίος", 2, "Haggai"),
            new Book(38, "Zechariah", "Ζαχαρίας", 14, "Zechariah"),
            new Book(39, "Malachi", "Μαλαχίας", 4, "Malachi"),
            new Book(40, "Matthew", "ΚΑΤΑ ΜΑΤΘΑΙΟΝ", 28, "Matthew"),
            new Book(41, "Mark", "ΚΑΤΑ ΜΑΡΚΟΝ", 16, "John Mark"),
            new Book(42, "Luke", "ΚΑΤΑ ΛΟΥΚΑΝ", 24, "Luke"),
            new Book(43, "John", "ΚΑΤΑ ΙΩΑΝΝΗΝ", 21, "John, the Apostle"),
            new Book(44, "Acts", "ΠΡΑΞΕΙΣ", 28, "Luke"),
            new Book(45, "Romans", "ΠΡΟΣ ΡΩΜΑΙΟΥΣ", 16, "Paul"),
            new Book(46, "1 Corinthians", "ΚΟΡΙΝΘΙΟΥΣ Α΄", 16, "Paul"),
            new Book(47, "2 Corinthians", "ΚΟΡΙΝΘΙΟΥΣ Β΄", 13, "Paul"),
            new Book(48, "Galatians", "ΠΡΟΣ ΓΑΛΑΤΑΣ", 6, "Paul"),
            new Book(49, "Ephesians", "ΠΡΟΣ ΕΦΕΣΙΟΥΣ", 6, "Paul"),
            new Book(50, "Philippians", "ΠΡΟΣ ΦΙΛΙΠΠΗΣΙΟΥΣ", 4, "Paul"),
            new Book(51, "Colossians", "ΠΡΟΣ ΚΟΛΟΣΣΑΕΙΣ", 4, "Paul"),
            new Book(52, "1 Thessalonians", "ΘΕΣΣΑΛΟΝΙΚΕΙΣ Α΄", 5, "Paul"),
            new Book(53, "2 Thessalonians", "ΘΕΣΣΑΛΟΝΙΚΕΙΣ Β΄", 3, "Paul"),
            new Book(54, "1 Timothy", "ΠΡΟΣ ΤΙΜΟΘΕΟΝ Α΄", 6, "Paul"),
            new Book(55, "2 Timothy", "ΠΡΟΣ ΤΙΜΟΘΕΟΝ Β΄", 4, "Paul"),
            new Book(56, "Titus", "ΠΡΟΣ ΤΙΤΟΝ", 3, "Paul"),
            new Book(57, "Philemon", "ΠΡΟΣ ΦΙΛΗΜΟΝΑ", 1, "Paul"),
            new Book(58, "Hebrews", "ΠΡΟΣ ΕΒΡΑΙΟΥΣ", 13, "Paul, Luke, Barnabas, Apollos"),
            new Book(59, "James", "ΙΑΚΩΒΟΥ", 5, "James"),
            new Book(60, "1 Peter", "ΠΕΤΡΟΥ Α΄", 5, "Peter"),
            new Book(61, "2 Peter", "ΠΕΤΡΟΥ Β΄", 3, "Peter"),
            new Book(62, "1 John", "ΙΩΑΝΝΟΥ Α΄", 5, "John, the Apostle"),
            new Book(63, "2 John", "ΙΩΑΝΝΟΥ Β΄", 1, "John, the Apostle"),
            new Book(64, "3 John", "ΙΩΑΝΝΟΥ Γ΄", 1, "John, the Apostle"),
            new Book(65, "Jude", "ΙΟΥΔΑ", 1, "Jude"),
            new Book(66, "Revelation", "ΑΠΟΚΑΛΥΨΙΣ ΙΩΑΝΝΟΥ", 22, "John, the Apostle")
    };
    /**
     * Indices 0 to 38, because copyOfRange excludes the upper bound, giving the 39 books with
     * codes 1 to 39. The new array holds the same Book objects as allBooks.
     */
    public static final Book[] oldBooks = Arrays.copyOfRange(allBooks, 0, 39);
    /**
     * Indices 39 to 65, giving the 27 books with codes 40 to 66; the end follows allBooks.length,
     * so it tracks the table's size.
     */
    public static final Book[] newBooks = Arrays.copyOfRange(allBooks, 39, allBooks.length);
    /**
     * Holds only 19 color resource IDs against 66 books, so indexing it directly with a book index
     * above 18 would throw.
     */
    public static final int[] bookColors = {R.color.book_1, R.color.book_2, R.color.book_3, R.color.book_4,
            R.color.book_5, R.color.book_6, R.color.book_7, R.color.book_8, R.color.book_9, R.color.book_10,
            R.color.book_11, R.color.book_12, R.color.book_13, R.color.book_14, R.color.book_15, R.color.book_16,
            R.color.book_17, R.color.book_18, R.color.book_19};
    /**
     * String keys whose values must stay stable; changing a value breaks lookups of anything
     * already stored or passed under the old one.
     */
    public static String bookCodeKey = "bookCodeKey";
    public static String bookTitleEnglishKey = "bookTitleEnglishKey";
    public static String bookTitleTwiKey = "bookTitleTwiKey";
    public static String bookNumberOfChaptersKey = "bookNumberOfChaptersKey";
    public static String bookChapterKey = "bookChapterKey";
    public static String bookVerseKey = "bookVerseKey";
    public static String numberOfChaptersKey = "numberOfChaptersKey";
    /**
     * Current-book state shared by the whole process; readers see "" and 0 until the matching
     * setters have run.
     */
    public static String BookTitleEnglish = "";
    public static String BookTitleTwi = "";
    public static int BookNumberOfChapters = 0;
    /**
     * Exact label strings; any comparison against them must use the same spelling and case.
     */
    public static final String SettingsEnglishOnly = "English Only";
    public static final String SettingsTwiOnly = "Twi Only";
    public static final String SettingsBoth = "Both";
    public static final String BOOKDIPLAYSETTINGSPREFERENCEKEY = "booksettings";
    public static final String languageSettingsWidget = "languageSettingsWidget";
    public static final String englishVersionWidgetDisplay = "englishVersionWidget";
    public static final String themeSettingsPreferenceKey = "themeSettings";
    public static final String themeSettingsWidget = "themeSettingsWidget";

    public static final String NumberOfAppLaunchePrefKey = "NumberOfAppLaunchePrefKey";

    public static final String oneSignalMessageKey = "OneSignalMessageKey";
    public static final String oneSignalTitleKey = "OneSignalMessageTitle";
    public static final String oneSignalImageUrlKey = "OneSignalImageUrlKey";
    public static final String VersionCheckPreferenceKey = "currentVersion";
    public static final String RatingsPreferenceKey = "RatingsPreferenceKey";
    public static final String LIGHT_MODE = "light";
    public static final String DARK_MODE = "dark";
    public static final String DarkModelPreferenceKey = "darkModeKey";
    public static final String brightnessPreferenceKey = "textDarkModeBrightness";

    /**
     * Dark-mode state is kept as the strings "true" and "false" rather than as booleans, so
     * comparisons must be string equality.
     */
    public static final String DARK_ENABLED_TRUE = "true";
    public static final String DARK_ENABLED_FALSE = "false";
    public static final String DEFAULT_FONT = "default_font";
    public static final String bottomSheetShownKey = "bottomsheetshown";
    public static final String prefVersionKey = "englishVersionDefault";
    public static final String prefTitleKey = "title";
    /**
     * The font size keeps the entry "versionDefault", where it has always been stored; the default
     * version has its own entry.
     */
    public static final String prefFontSizeKey = "versionDefault";
    /**
     * No validation is done: null or any text is stored as given and returned by the getter.
     */
    public static void setBookTitleEnglish(String bookTitleEnglish) {
        BookTitleEnglish = bookTitleEnglish;
    }
    public static String getBookTitleEnglish() {
        return BookTitleEnglish;
    }
    public static void setBookTitleTwi(String bookTitleTwi) {
        BookTitleTwi = bookTitleTwi;
    }
    public static String getBookTitleTwi() {
        return BookTitleTwi;
    }
    /**
     * No range check, so 0 or a negative count is kept as is.
     */
    public static void setBookNumberOfChapters(int bookNumberOfChapters) {
        BookNumberOfChapters = bookNumberOfChapters;
    }
    public static int getBookNumberOfChapters() {
        return BookNumberOfChapters;
    }

    /**
     * Builds a display name from the build's manufacturer and model. For example, manufacturer
     * "maker" with model "maker Q5" gives "Maker Q5", while model "Q5" alone gives "Maker Q5" by
     * prepending the capitalized manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive, so a model that repeats the manufacturer in a
        // different case still gets the manufacturer prepended.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Returns null or "" unchanged, since TextUtils.isEmpty accepts both. Otherwise it uppercases
     * the first letter of each whitespace-separated run and leaves every other character as it is.
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // The flag survives non-letters, so in "3d tab" the '3' is copied, 'd' becomes 'D' and
            // the result is "3D Tab".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                // The continue skips the append below, so the letter is added once and only in
                // upper case.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    public static boolean isNight() {
        boolean isNight = false;
        // Reads the hour in the device's default time zone.
        Calendar myCalender = Calendar.getInstance();
        int hourOfDay = myCalender.get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 5 and 19 to 23 count as night, so 05:59 is night and 06:00 is day.
        if ((hourOfDay <= 5) || (hourOfDay >= 19)) {
            isNight = true;
        }
        return isNight;
    }

    public static void loadAd(AdView adView) {
        // The request is built by MyApplication.createAdRequest on each call, and adView must be
        // non-null.
        adView.loadAd(MyApplication.createAdRequest());
    }

    public static String convertStringToBase64(String unencodedString) {
        // getBytes() uses the platform default charset, and Base64.DEFAULT inserts line breaks
        // into long output, so the result can contain newlines.
        byte[] data = unencodedString.getBytes();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Tags "0" to "10" each pick a typeface, and any other tag keeps Typeface.DEFAULT. The tag
     * must be non-null, because equals is called on it.
     */
    public static Typeface getFont(Context context, String tag) {
        Typeface customFont = Typeface.DEFAULT;
        try {

            // Tag "0" uses a system family by name, so it never goes through the resource lookup
            // that can throw.
            if (tag.equals("0")) {
                customFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
            } else if (tag.equals("1")) {
                customFont = ResourcesCompat.getFont(context, R.font.old_standard_tt);
            } else if (tag.equals("2")) {
                customFont = ResourcesCompat.getFont(context, R.font.alegreya_bold);
            } else if (tag.equals("3")) {
                customFont = ResourcesCompat.getFont(context, R.font.caveat_bold);
            } else if (tag.equals("4")) {
                customFont = ResourcesCompat.getFont(context, R.font.kalam_bold);
            } else if (tag.equals("5")) {
                customFont = ResourcesCompat.getFont(context, R.font.pirata_one);
            } else if (tag.equals("6")) {
                customFont = ResourcesCompat.getFont(context, R.font.arapey);
            } else if (tag.equals("7")) {
                customFont = ResourcesCompat.getFont(context, R.font.handlee);
            } else if (tag.equals("8")) {
                customFont = ResourcesCompat.getFont(context, R.font.pontano_sans);
            } else if (tag.equals("9")) {
                customFont = ResourcesCompat.getFont(context, R.font.philosopher_bold);
            } else if (tag.equals("10")) {
                customFont = ResourcesCompat.getFont(context, R.font.marck_script);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return customFont;
    }

    /**
     * Returns false at the first entry whose bookmark code is empty and true otherwise, so an
     * empty list yields true. Each bookmark code must be non-null.
     */
    public static boolean hasBookMark(List<BibleTextModel> bibleTextModels) {
        for (BibleTextModel bibleTextModel : bibleTextModels) {
            if (bibleTextModel.getBookmarkCode().equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds a book by title and returns its folder name. For example, "genesis" with isTwi false
     * matches code 1, calls getBookFolderName(0) and returns "01".
     */
    public static String getBookFolderNameFromApi(final String bookTitle, boolean isTwi) {
        for (Book book : Constants.allBooks) {
            // Both sides are lowercased with the default locale, so "GENESIS" matches "Genesis".
            // bookTitle must be non-null, and isTwi selects which title column is compared.
            if ((isTwi ? book.getBookTitleTwi() : book.getBookTitleEnglish()).toLowerCase().equals(bookTitle.toLowerCase())) {

                // Subtracting one turns the 1-based book code back into its index in allBooks.
                return Constants.getBookFolderName(book.getBookCode() - 1);
            }
        }
        // No title matched, so callers get the same "" that getBookFolderName returns for a bad
        // index.
        return "";
    }

    /**
     * Builds new objects on each call, always in the same order with English first.
     */
    public static PackageLanguage[] getPackageLanguages() {
        PackageLanguage english = new PackageLanguage("English", "en", false, false
        );
        PackageLanguage greek = new PackageLanguage("Ελληνικά", "el", true, false
        );
        return new PackageLanguage[]{english, greek};
    }

    /**
     * Uppercases the first character of each word and lowercases the rest; for example, "hELLO
     * wORLD" becomes "Hello World".
     */
    public static String capitalizeWord(String str){
        // Splits on single whitespace characters, so "" or two spaces in a row yield an empty
        // token. substring(0, 1) then throws, which means words must be non-empty and
        // single-spaced.
        String[] words = str.split("\\s");
        StringBuilder capitalizeWord = new StringBuilder();
        for (String w : words) {
            String first = w.substring(0,1);
            String afterfirst = w.substring(1);
            capitalizeWord.append(first.toUpperCase())
                    .append(afterfirst.toLowerCase())
                    .append(" ");
        }
        // trim removes the space appended after the last word.
        return capitalizeWord.toString().trim();
    }

    public static String getBase64FromBitmap(Bitmap myBitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100. JPEG has no alpha channel, so any transparency is lost
        // before the bytes are encoded with Base64.DEFAULT.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    // Two-digit folder name of the book at the given index, or "" when out of range
    public static String getBookFolderName(int i) {
        Book book;
        // Both negative and too-large indices end up in the catch and produce "".
        try {
            book = allBooks[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            book = null;
        }

        if (book == null) return "";

        String folder = "";
        int code = book.getBookCode();

        // Codes below 10 get a leading zero, so code 7 gives "07" and code 19 gives "19".
        if (code < 10) {
            folder += "0" + code;
        } else {
            folder += code;
        }

        return folder;
    }


    /**
     * Returns the current value of apiUrl, which reflects any reassignment.
     */
    public static String getApiUrl(){
        return apiUrl;
    }




}
