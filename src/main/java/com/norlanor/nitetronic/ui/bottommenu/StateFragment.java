package com.norlanor.nitetronic.ui.bottommenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page that keeps its state in its arguments: what onSaveState writes is stored there when the
 * state is saved or the view is destroyed, and handed to onRestoreState when the page is created
 * again.
 */
public class StateFragment extends Fragment {
    /**
     * The page must be created with an arguments Bundle: both restoring and saving read
     * getArguments() without a null check.
     */
    private static final String SAVED_STATE = "state_fragment_saved";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is null the first time the page is created, so onRestoreState runs only after
        // something has been saved.
        Bundle savedState = getArguments().getBundle(SAVED_STATE);
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveState();
    }

    /**
     * Each save starts from a new Bundle, so keys that onSaveState no longer writes do not linger
     * from an earlier save.
     */
    private void saveState() {
        Bundle state = new Bundle();
        onSaveState(state);
        getArguments().putBundle(SAVED_STATE, state);
    }

    public void onSaveState(Bundle outState) {
    }

    public void onRestoreState(Bundle savedState) {
    }
}
