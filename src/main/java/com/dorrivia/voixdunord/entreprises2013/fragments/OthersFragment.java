/*
 * Shows the nav bar with the "others" screen and routes its two entry buttons through the nav
 * bar's own buttons. Opening the PRN list or the contact page therefore clears the back stack just
 * as a tap on the bar would. Its back button pops it.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrivia.voixdunord.entreprises2013.R;

public class OthersFragment extends Fragment {

    private View main;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.gc();
        NavFragment.showNavBar(getActivity());
        main = inflater.inflate(R.layout.fragment_others, container, false);
        main.findViewById(R.id.prn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs NavFragment's view to exist, since performClickOn reads its static field.
                NavFragment.performClickOn(R.id.nav_prn);
            }
        });
        main.findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavFragment.performClickOn(R.id.nav_contact);
            }
        });
        setListeners();
        return main;
    }

    private void setListeners() {
        main.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
    }
}
