/*
 * Static helpers shared across the app: storage sizes as readable text, SQL schemas for the Bible
 * tables, native and banner ad loading, package-language lookups, server and analytics logging,
 * locale switching, and audio installation. Each ad loader calls MyApplication.initAds before any
 * ad work, and all server calls go through ActivityHelper.sendRequest as a JSON object holding an
 * "action" name and a "data" object. Language checks all scan Constants.getPackageLanguages by
 * abbreviation, ignoring case. File encoding and audio installation run on new threads and report
 * through the listener interfaces at the end. The static mediaPlayer lets only one sound play at a
 * time.
 */
package com.pelvatro.dataModels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.InputFilter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelvatro.api.MyApplication;
import com.pelvatro.native_ad_template.TemplateView;
import com.pelvatro.quiz.models.PackageLanguage;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

import app.helpers.ActivityHelper;

import com.facebook.appevents.AppEventsLogger;
import app.ads.AdLoadFailureListener;
import app.prefs.AppPreferences;
import app.database.BibleDatabase;
import com.onesignal.OneSignal;
import com.onesignal.OSDeviceState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    public static final int AD_COUNT_INTERVAL = 1000;
    public static final int AD_REFRESH_TIME = 70000;
    public static final String BIBLE_VERSIONS_TABLE_NAME = "bible_versions";
    /**
     * Registry of installed Bible versions. Because table_name is UNIQUE, each verse table can be
     * registered only once, and a second insert with the same name breaks the constraint.
     */
    public static final String BIBLE_VERSION_CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `"+BIBLE_VERSIONS_TABLE_NAME+"` (\n" +
            "`_id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
            "`title` TEXT(50) NOT NULL DEFAULT '',\n" +
            "`table_name` TEXT(50) NOT NULL UNIQUE,\n" +
            "`is_in_built` INTEGER NOT NULL DEFAULT 0,\n" +
            "`is_local_lang` INTEGER NOT NULL DEFAULT 0,\n" +
            "`is_english_prefered` INTEGER NOT NULL DEFAULT 0\n" +
            ")";
    public static final String CROSS_REFERENCES_TABLE = "cross_references";
    public static final String DICTIONARY_TABLE = "super_bile_dictionary";
    /**
     * Dictionary rows are plain word and description pairs; both columns default to an empty
     * string instead of NULL.
     */
    public static final String CREATE_DICTIONARY_TABLE = "CREATE TABLE IF NOT EXISTS `" + DICTIONARY_TABLE + "`" +
            "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,word TEXT NOT NULL DEFAULT '',desc TEXT NOT NULL DEFAULT '')";
    /**
     * Shared by every playSound call: a new sound stops and releases the one playing, and the
     * completion listener sets this back to null.
     */
    public static MediaPlayer mediaPlayer;
    public final static String authorizationKey = "authentication_token";
    public static final String authorizationTypeKey = "authentication_type_key";

    public static final int NATIVE_ALTER_UI_TIME = 200;
    public static final String authorizationExpiresTime = "authentication_expires_time";
    /**
     * Binary size units, each 1024 times the one before; T is 2^40, which fits easily in a long.
     */
    public static final long K = 1024;
    public static final long M = K * K;
    public static final long G = M * K;
    public static final long T = G * K;

    /**
     * Picks the largest unit not above the value, going from TB down to B. For example, 1536
     * passes over T, G and M and stops at K, giving "1.5 KB". Any value of at least 1 matches
     * divider 1 at the latest, so result is always set; zero or a negative size throws instead.
     */
    public static String convertToStringRepresentation(final long value) {
        final long[] dividers = new long[]{T, G, M, K, 1};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (value < 1)
            throw new IllegalArgumentException("Invalid file size: " + value);
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result + "";
    }

    public static String format(final long value,
                                final long divider,
                                final String unit) {
        // Divider 1 means plain bytes, so the value is used as it is.
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        // The pattern keeps at most one decimal and groups thousands. For example, 1023 bytes
        // gives "1,023 B" and 1,572,864 / M gives "1.5 MB". Separators follow the default locale.
        return new DecimalFormat("#,##0.#").format(result) +
                " " +
                unit;
    }

    public static String formatSize(long size) {
        return convertToStringRepresentation(size);
    }

    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes are available blocks times block size. If the data partition has zero free bytes,
     * formatSize throws IllegalArgumentException.
     */
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Returns the literal "error" when external storage isn't mounted, so callers get text in
     * every case.
     */
    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "error";
        }
    }

    public static String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else {
            return "error";
        }
    }

    public static Intent getOpenFacebookIntent(Context mContext) {
        try {
            // getPackageInfo throws when the Facebook app isn't installed, and the catch then
            // falls back to the web page URL.
            mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + mContext.getResources().getString(R.string.facebook_page_id)));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getResources().getString(R.string.facebook_page_url)));
        }
    }

    // Player id of the current device, or an empty string if the device state isn't available.
    public static String getPlayerId() {
        OSDeviceState deviceState = OneSignal.getDeviceState();
        return deviceState == null || deviceState.getUserId() == null ? "" : deviceState.getUserId();
    }

    public static void openBrowserLink(Activity activity, String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        activity.startActivity(browserIntent);
    }

    /**
     * soundNumber is a raw resource id. If MediaPlayer.create returns null, start throws, and the
     * catch only logs it, so the sound is skipped.
     */
    public static void playSound(Context context, int soundNumber) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(context, soundNumber);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(mp -> {
                // Checks the shared field, not mp, because another call may already have swapped
                // in a new player.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        } catch (Exception e) {
            Logs.d("player_error", e.toString());
        }

    }

    public static void loadNativeAd(Activity context, FrameLayout adContainer, View holderView, View view,
                                    boolean alterUI, boolean isCenter, OnNativeAdLoaded onNativeAdLoaded, Class<?> className) {
        // Ads are set up before each load so the loaders work even when no earlier screen started
        // the SDK.
        MyApplication.initAds(context.getApplication());
        ActivityHelper.loadNativeAd(context, adContainer, holderView, view, alterUI, isCenter, onNativeAdLoaded, className);
    }

    public static void loadNativeAdInRecyclerView(Activity context, OnNativeAdLoaded onNativeAdLoaded, FrameLayout adContainer, Class<?> className) {
        MyApplication.initAds(context.getApplication());

        // A list row has no holder view or layout to alter, so both are null and the ad is neither
        // centered nor used to change the UI.
        ActivityHelper.loadNativeAd(context, adContainer, null, null, false, false, onNativeAdLoaded, className);
    }

    public static void loadMediumAd(Activity context, OnNativeAdLoaded onNativeAdLoaded, FrameLayout adContainer, Class<?> className) {
        MyApplication.initAds(context.getApplication());
        LayoutInflater inflater = LayoutInflater.from(context);
        // The template is inflated without a parent; showMediumAd receives it with the loaded ad
        // and adds it to adContainer. Load failures go to AdLoadFailureListener, and
        // onNativeAdLoaded is not called from here.
        TemplateView smallNativeAdTemplate = (TemplateView) inflater.inflate(R.layout.list_teplate_ad_layout, null, false);
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.native_ad_unit));
        builder.forNativeAd(nativeAd -> ActivityHelper.showMediumAd(smallNativeAdTemplate, context, adContainer, className, onNativeAdLoaded, nativeAd)).withAdListener(new AdLoadFailureListener()).build().loadAd(MyApplication.createAdRequest());
    }

    public static void loadBannerAd(Activity context, FrameLayout adContainer) {
        ActivityHelper.loadBanner(context, adContainer);
    }

    /**
     * True only when an entry with this abbreviation is flagged as main local. An entry that
     * matches but isn't flagged doesn't stop the scan, so a later duplicate can still return true.
     * An unknown abbreviation gives false.
     */
    public static boolean isLocalMain(String abbr) {
        boolean isLocal = false;
        PackageLanguage[] packageLanguage = Constants.getPackageLanguages();
        for (PackageLanguage language : packageLanguage) {
            if (language.getAbbre().equalsIgnoreCase(abbr)) {
                if (language.isLocalMain()) {
                    isLocal = true;
                    break;
                }
            }
        }
        return isLocal;
    }

    /**
     * Same scan as isLocalMain, but checks the secondary-local flag.
     */
    public static boolean isLocalSecondary(String abbr) {
        boolean isLocal = false;
        PackageLanguage[] packageLanguage = Constants.getPackageLanguages();
        for (PackageLanguage language : packageLanguage) {
            if (language.getAbbre().equalsIgnoreCase(abbr)) {
                if (language.isLocalSecondary()) {
                    isLocal = true;
                    break;
                }
            }
        }
        return isLocal;
    }

    /**
     * True on the first entry whose abbreviation matches, whatever its local flags are.
     */
    public static boolean languageExists(String abbr) {
        boolean isLocal = false;
        PackageLanguage[] packageLanguage = Constants.getPackageLanguages();
        for (PackageLanguage language : packageLanguage) {
            if (language.getAbbre().equalsIgnoreCase(abbr)) {
                isLocal = true;
                break;
            }
        }
        return isLocal;
    }

    /**
     * Sends {"action":"bible@logAdActivity","data":{type, location, barnertype, user_uid,
     * environment}}, with location taken as the simple class name. user_uid is empty when no user
     * is signed in. If building the JSON fails, the error is printed and the partly built object
     * is still sent.
     */
    public static void logAdActivity(String type, Class className, String barnertype) {
        JSONObject object = new JSONObject();
        String uid = AppPreferences.getInstance().getUser() != null ? AppPreferences.getInstance().getUser().getUid() : "";
        try {
            object.put("action", "bible@logAdActivity");
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("location", className.getSimpleName());
            data.put("barnertype", barnertype);
            data.put("user_uid", uid);
            data.put("environment", "release");
            object.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityHelper.sendRequest(object, null);
    }

    /**
     * Facebook app event; the user's mobile number is added as "Contact" only when a user is
     * stored.
     */
    public static void logFBEvent(Context context, String event_name) {
        Bundle params = new Bundle();
        User user = AppPreferences.getInstance().getUser();
        if (user != null) {
            params.putString("Contact", user.getMobile());
        }
        AppEventsLogger.newLogger(context).logEvent(event_name, params);
    }

    /**
     * Replaces every existing input filter on the field with just this length limit; a null field
     * is ignored.
     */
    public static void limitChars(EditText editText, int limit) {
        if (editText != null) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }
    }

    /**
     * Sends a delete request for one record of the given type. Unlike logAdActivity, nothing is
     * sent if building the JSON fails.
     */
    public static void deleteFromServer(String uuid, String userUID, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "documentsync@deleteRecord");
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("_uid", uuid);
            data.put("userUID", userUID);
            object.put("data", data);
            ActivityHelper.sendRequest(object, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory on a new thread, and both callbacks run on that thread, not
     * the main thread. With Base64.DEFAULT the output has line breaks every 76 characters.
     */
    public static void convertFileToBase64(File file, OnFileBase64Listener onFileBase64Listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //init array with file length
                try (FileInputStream fileInputStreamReader = new FileInputStream(file)) {
                    byte[] bytes = new byte[(int) file.length()];
                    fileInputStreamReader.read(bytes, 0, bytes.length);
                    String encodedFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                    onFileBase64Listener.onFinish(encodedFile);
                } catch (FileNotFoundException e) {
                    onFileBase64Listener.onError(e.toString());
                } catch (IOException e) {
                    onFileBase64Listener.onError(e.toString());
                }
            }
        }).start();
    }

    /**
     * Uses the "language_settings" preference when it names a known package language; otherwise it
     * uses the app's default local language code. Only resources resolved after the call get the
     * new locale.
     */
    public static void setLanguageForApp(Activity activity) {

        Resources res = activity.getBaseContext().getResources();
        res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        String languageAbbre = AppPreferences.getInstance().getString("language_settings");
        if (languageAbbre.isEmpty() || !Config.languageExists(languageAbbre)) {
            languageAbbre = activity.getResources().getString(R.string.local_language_code_settings);
        }
        conf.setLocale(new Locale(languageAbbre));
        res.updateConfiguration(conf, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Schema for one version's verse table. Both audio columns hold the file name saved by
     * installAudio, and bookmark columns default to an empty string.
     */
    public static String tableCreationSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS `" + tableName + "` (\n" +
                "`verseid` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "`versenum` INTEGER NOT NULL,\n" +
                "`chapternum` INTEGER NOT NULL,\n" +
                "`book` VARCHAR(30) NOT NULL,\n" +
                "`verse` TEXT,\n" +
                "`audio1Url` TEXT,\n" +
                "`audio2Url` TEXT,\n" +
                "`bookMarkColor` CHAR(2) NULL DEFAULT '',\n" +
                "`bookMarkCode` VARCHAR(255) NULL DEFAULT '',\n" +
                "`titles` TEXT)";
    }

    /**
     * The database is opened on the calling thread; the verses are then handled in order on one
     * new thread. Each verse's base64 audio is written to audioFolderPath/type/book
     * folder/chapter/name, and then its audio column is set to that name. install_type "0" fills
     * audio1Url and any other value fills audio2Url. The first failure posts finished(false) and
     * stops, leaving earlier verses already saved.
     */
    public static void installAudio(BibleDatabase bibleDatabase, JSONArray versesObj, String table_name, String install_type, String audioFolderPath, String seperator, OnInstallFinished onInstallFinished) {
        if (!bibleDatabase.isOpen()) {
            bibleDatabase.openDatabase();
        }
        new Thread(() -> {
            // With an empty array the loop never runs, so success has to be posted here.
            if (versesObj.length() < 1) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInstallFinished.finished(true);
                    }
                });
            }
            for (int i = 0; i < versesObj.length(); i++) {
                try {
                    JSONObject obj = versesObj.getJSONObject(i);
                    int verseid = obj.getInt("verseid");
                    String book = obj.getString("book");
                    int chapternum = obj.getInt("chapternum");
                    int versenum = obj.getInt("versenum");
                    String audio1Url = obj.getString("audio1Url");
                    String audio2Url = obj.getString("audio2Url");
                    Logs.d("tablename", table_name);
                    String base64 = obj.getString("base64");
                    // Greek book names map to different folder names, so the table name is passed
                    // to the book-folder lookup.
                    boolean isGreek = table_name.equals("greek");
                    String basePath = audioFolderPath + seperator;
                    // niv_english gives NIV and kjv_english gives KJV. Any other table is named by
                    // install type: "0" gives ASANTETWI and anything else gives AKUAPEMTWI.
                    String bibleType = table_name.equals("niv_english") ? "NIV" : table_name.equals("kjv_english") ? "KJV" : install_type.equals("0") ? "ASANTETWI" : "AKUAPEMTWI";
                    basePath += bibleType + seperator;
                    basePath += Constants.getBookFolderNameFromApi(book, isGreek);
                    // For example, folder "/a", separator "/", table "kjv_english", chapter 3
                    // gives "/a/KJV/<book folder>/3/".
                    basePath += seperator + chapternum + seperator;
                    Logs.d("wwowowow", basePath);
                    String filePath;
                    String column;
                    String audioFile;
                    if (install_type.equals("0")) {
                        filePath = basePath + obj.getString("audio1Url");
                        audioFile = obj.getString("audio1Url");
                        column = "audio1Url";
                    } else {
                        filePath = basePath + obj.getString("audio2Url");
                        audioFile = obj.getString("audio2Url");
                        column = "audio2Url";
                    }
                    Logs.d("filePath", filePath);
                    File file = new File(filePath);
                    // A name such as "../x.mp3" resolves outside the chapter folder, so it is
                    // turned into an IOException and ends the install with finished(false).
                    if (!isInsideFolder(new File(basePath), file)) {
                        throw new IOException("Invalid audio file name: " + audioFile);
                    }
                    // The file is written before the database update, so a verse whose update
                    // fails still has its audio on disk.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] audioByte = Base64.decode(base64, Base64.DEFAULT);
                        fos.write(audioByte);
                    }
                    // Only the bare file name is saved, so readers must rebuild the folder path
                    // the same way.
                    bibleDatabase.updateVerseField(table_name, column, audioFile, book, chapternum, versenum);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Logs.d("FileNotFoundException1", e.getMessage());
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> onInstallFinished.finished(false));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logs.d("JSONException1", e.getMessage());
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> onInstallFinished.finished(false));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logs.d("IOException1", e.getMessage());
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> onInstallFinished.finished(false));
                    return;
                }
                // Called on the worker thread with the zero-based index of the verse just saved,
                // unlike finished, which is posted to the main thread.
                onInstallFinished.onInsert(i);
                // Signals success only after the last index. For 5 verses, finished(true) follows
                // onInsert(4).
                if (i >= versesObj.length() - 1) {
                    Logs.d("auto_play", "wowowowo");
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onInstallFinished.finished(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The added separator keeps
     * a folder "/a/3" from matching "/a/30/x.mp3" as a plain prefix.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Callbacks from convertFileToBase64; exactly one is called, on the background thread that
     * read the file.
     */
    public interface OnFileBase64Listener {
        void onFinish(String base64);

        void onError(String error);
    }

    /**
     * Passed through to the native ad helpers, which call it with the ad they loaded.
     */
    public interface OnNativeAdLoaded {
        void onLoad(NativeAd ad);
    }

    /**
     * finished is always posted to the main thread, true after the last verse or for an empty list
     * and false on the first error; onInsert runs on the worker thread.
     */
    public interface OnInstallFinished {
        void finished(boolean finished);

        void onInsert(int position);
    }
}
