package app.dialogs;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

/**
 * Configuration lives in static fields, so every instance uses the values from the latest
 * newInstance call.
 */
public class PopupDialogFragment extends DialogFragment {
    public static int layoutRes ;
    public static OnViewReadyListener viewCreatedListener ;
    public static int animationStyle ;
    public interface OnViewReadyListener{
        /**
         * Called when view is created
         */
        void onViewReady(View view, Bundle savedInstanceState);
    }



    /**
     * Generates a new instance of {@link PopupDialogFragment} configured with the given arguments.
     *
     * @param layoutRes                    Layout resource ID of view that need to present in this dialog
     * @param viewCreatedListener              Listener for view created
     * @param animationStyle               Window animation style, or -1 for none
     * @return An instance of {@link PopupDialogFragment}.
     */
    public static PopupDialogFragment newInstance(final int layoutRes,
                                                     final OnViewReadyListener viewCreatedListener,
                                                     final int animationStyle) {
        // Overwrites the settings of any dialog still open or being recreated.
        PopupDialogFragment.layoutRes = layoutRes;
        PopupDialogFragment.viewCreatedListener = viewCreatedListener;
        PopupDialogFragment.animationStyle = animationStyle;
        return new PopupDialogFragment();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                      final Bundle savedInstanceState){
        return inflater.inflate(layoutRes,container,false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A value of -1 or below skips the animation and the orientation lock.
        if (animationStyle > -1 && Objects.requireNonNull(getDialog()).getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).getAttributes().
                    windowAnimations = animationStyle;
            // switch to portrait, then keep the orientation fixed regardless of the sensor
            Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // After the portrait request, NOSENSOR keeps the activity from rotating with the
            // sensor while the dialog is showing.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        // newInstance never sets arguments, so args is null unless set elsewhere.
        final Bundle args = getArguments();



        if (viewCreatedListener != null) {
            viewCreatedListener.onViewReady(view, args);
        }
    }
}
