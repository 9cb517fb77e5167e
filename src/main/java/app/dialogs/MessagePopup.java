/*
 * Shows a one-message popup with a single close button, styled as an error or a success. The
 * layout is wired in a listener that PopupDialogFragment calls once its view exists.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelvatro.superenglishandgreekbible.R;

public class MessagePopup {
    /**
     * Holds only the latest popup; a second show replaces it, so the buttons of an earlier popup
     * then close the newer one.
     */
    public static PopupDialogFragment dialog ;
    /**
     * Only 0 means error; any other type value is treated as success.
     */
    public static int successType= 1, errorType=0;
    public static void show(Context context, FragmentManager fragmentManager, String message, int type){
        PopupDialogFragment.OnViewReadyListener listener = (view, savedInstanceState)->{
            //Initialize view
            TextView title = view.findViewById(R.id.message_title);
            title.setText(message);
            Button positiveBtn = view.findViewById(R.id.ok_green);
            Button negativeBtn = view.findViewById(R.id.ok_red);
            // Both buttons dismiss and clear the shared reference, so a second tap finds it null
            // and does nothing.
            positiveBtn.setOnClickListener(view1 -> {
                if(dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
            });
            negativeBtn.setOnClickListener(view1 -> {
                if(dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
            });
            // Type 0 gives a colorPrimary title with the red button; otherwise the title uses
            // Genesis with the green button.
            if(type==0) {
                title.setTextColor(context.getResources().
                        getColor(R.color.colorPrimary));
                positiveBtn.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.VISIBLE);
            }
            else{
                title.setTextColor(context.getResources().
                        getColor(R.color.Genesis));
                negativeBtn.setVisibility(View.GONE);
                positiveBtn.setVisibility(View.VISIBLE);
            }
        };

        dialog = PopupDialogFragment.newInstance(R.layout.message_popup_dialog,
                listener,R.style.MessagePopup);
        // A non-cancelable popup closes only through its button.
        dialog.setCancelable(false);
        dialog.show(fragmentManager, "dialog");

    }
}
