/*
 * A spinner dialog the user cannot cancel; showMessage and dismiss act on an inner ProgressDialog
 * built with the app's alert style, not on this instance.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.pelvatro.superenglishandgreekbible.R;

public class LoadingDialog extends ProgressDialog {

    public ProgressDialog dialog ;

    public LoadingDialog(Context context){
        super(context);
        dialog = new ProgressDialog(context,R.style.AppCompatAlertDialogStyle);

    }

    public void showMessage(String message){
        dialog.setCancelable(false);
        dialog.setProgressStyle(STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    public void dismiss() {
        if(dialog !=null)
            dialog.dismiss();
    }
}
