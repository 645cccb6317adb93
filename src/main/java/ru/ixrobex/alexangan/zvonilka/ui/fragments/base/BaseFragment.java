package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's screens. A screen builds its view in code in createView, and reads
 * inBackground to skip refreshes while it is not resumed (onResume clears it, onPause sets it).
 * Written in Java so that its screens may take the inflater, the container and the view as
 * nullable or not, as each one needs.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean inBackground = true;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;
    }
}
