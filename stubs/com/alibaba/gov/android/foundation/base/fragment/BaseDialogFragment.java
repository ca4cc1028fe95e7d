package com.alibaba.gov.android.foundation.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for the gov mobile framework's base dialog: inflates the layout, sets up its views and
 * listeners, and gives the window the height the subclass asks for.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getDialogLayoutRes(), container, false);
        initViews(rootView, savedInstanceState);
        setListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getWindowHeight());
    }

    protected abstract int getDialogLayoutRes();

    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    protected void setListeners() {
    }

    protected int getWindowHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
