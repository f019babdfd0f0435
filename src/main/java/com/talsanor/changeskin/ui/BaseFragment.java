/*
 * Fragment base whose fragments inflate with the host activity's LayoutInflater, so it needs an
 * attached activity.
 */
package com.talsanor.changeskin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

public abstract class BaseFragment extends Fragment {
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater defLayoutInflater = getActivity().getLayoutInflater();
        return defLayoutInflater;
    }
}
