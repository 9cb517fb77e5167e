/*
 * Applies one installed cross-reference row to the download screen: the row's reference_id over
 * the total sets the progress bar and percentage label, and its book name builds the status text.
 * The views are set directly, so this must run on the main thread.
 */
package app.listeners;

import android.annotation.SuppressLint;

import com.pelvatro.CrossReferenceDownloadActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceProgressTask implements Runnable {
    public final CrossReferenceDownloadActivity activity;
    public final JSONObject object;
    public final int total;

    public ReferenceProgressTask(CrossReferenceDownloadActivity activity, JSONObject object, int total) {
        this.activity = activity;
        this.object = object;
        this.total = total;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        int referenceId = 0;
        double percentage = 0;
        int percentageAvg = 0;
        try {
            referenceId = object.getInt("reference_id");
            percentage = ((double) referenceId * 100);
            percentage = (percentage / total);
            // Rounded up, so id 1 of total 3 gives 33.3 and shows 34%; a total of zero with a
            // positive id casts to Integer.MAX_VALUE.
            percentageAvg = (int) Math.ceil(percentage);
            activity.progressBar.setProgress(percentageAvg);
            // If "book" is missing, the progress bar has already moved but both labels keep their
            // old text.
            String message =  object.getString("book");
            if(activity.version != null){
                message+= "("+activity.version.getTitle()+")...";
            }else{
                message+=" References...";
            }
            activity.percentageText.setText("Installing " + message);
            activity.percentageView.setText(percentageAvg + "%");

        } catch (JSONException ex) {
            ex.printStackTrace();

        }

    }
}
