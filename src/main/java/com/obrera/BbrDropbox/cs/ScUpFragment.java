/*
 * Fragment that only inflates the fragment_sc_up layout, without attaching it to the container,
 * and has no other behavior.
 */
package com.obrera.BbrDropbox.cs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obrera.BbrDropbox.R;

public class ScUpFragment extends Fragment {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.fragment_sc_up, container, false );
    }
}
