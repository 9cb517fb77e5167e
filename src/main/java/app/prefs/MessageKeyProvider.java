/*
 * Computes the app's SMS Retriever hashes. getKeys reads this package's signing certificates from
 * the PackageManager and passes the package name with each certificate's character form to hash,
 * one key per certificate.
 */
package app.prefs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * App hashes for the SMS Retriever API: for each signing certificate, the first 11 base64
 * characters of SHA-256("package certificate").
 */
public class MessageKeyProvider extends ContextWrapper {

    public MessageKeyProvider(Context context) {
        super(context);
    }

    public ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        try {
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // A null signature array gives an empty list instead of an error.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    keys.add(hash(getPackageName(), signature.toCharsString()));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the empty list is returned.
            e.printStackTrace();
        }
        return keys;
    }

    public static String hash(String packageName, String signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashed = digest.digest((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
            // Nine digest bytes encode to exactly twelve base64 characters with no padding, and
            // the first eleven are kept.
            return Base64.encodeToString(Arrays.copyOfRange(hashed, 0, 9), Base64.NO_PADDING | Base64.NO_WRAP)
                    .substring(0, 11);
        } catch (NoSuchAlgorithmException e) {
            // Null is returned if the platform offers no SHA-256 digest.
            return null;
        }
    }
}
