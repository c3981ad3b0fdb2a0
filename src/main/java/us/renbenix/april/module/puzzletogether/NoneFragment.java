/*
 * A dialog whose only content is a ProgressBar; because it can't be cancelled by back or by a
 * touch outside, it closes only when the code that showed it dismisses it.
 */
package us.renbenix.april.module.puzzletogether;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The progress dialog shown while a puzzle-together share uploads; it stays until dismissed.
 */
public class NoneFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the fragment's dialog is created, so the dialog is made
        // non-cancelable from the start.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(getActivity());
    }
}
