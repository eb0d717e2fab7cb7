/*
 * Fragment whose whole job is inflating the static about layout. attachToRoot is false because the
 * fragment manager adds the returned view to the container itself.
 */
package com.bravaren.bayanstube.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravaren.bayanstube.R;

/**
 * Tells what the app is.
 */
public class AboutUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
