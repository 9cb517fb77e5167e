package app.dialogs;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

/**
 * Each instance keeps its own configuration. The layout and animation are kept in the arguments,
 * so a dialog the system restores still has them; its listener is not kept.
 */
public class PopupDialogFragment extends DialogFragment {
    public int layoutRes ;
    public OnViewReadyListener viewCreatedListener ;
    public int animationStyle ;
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
        PopupDialogFragment fragment = new PopupDialogFragment();
        Bundle args = new Bundle();
        args.putInt("layoutRes", layoutRes);
        args.putInt("animationStyle", animationStyle);
        fragment.setArguments(args);
        fragment.viewCreatedListener = viewCreatedListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutRes = requireArguments().getInt("layoutRes");
        animationStyle = requireArguments().getInt("animationStyle");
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

        // The arguments hold the layout and animation set by newInstance.
        final Bundle args = getArguments();



        if (viewCreatedListener != null) {
            viewCreatedListener.onViewReady(view, args);
        } else {
            // restored by the system without its listener: the dialog cannot be wired, so it closes
            dismiss();
        }
    }
}
