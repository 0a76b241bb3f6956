/*
 * Runs the bottom navigation bar and keeps its inflated view in a static field, so the static
 * helpers other screens call act on the bar created last. Most buttons highlight themselves
 * through setBitmaps, clear the back stack, and put a new screen into R.id.contenu as the only
 * back-stack entry. The home button only empties the stack. Other fragments drive the bar through
 * performClickOn, which runs a button's listener as if it were tapped, and through setBitmaps,
 * which moves the highlight without navigating. The helpers that read main depend on onCreateView
 * having run first.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrivia.voixdunord.entreprises2013.R;

public class NavFragment extends Fragment {

    /**
     * Shared by all the static helpers; set in onCreateView and replaced whenever a new bar view
     * is inflated.
     */
    private static View main;

    public NavFragment() {

    }

    /**
     * showNavBar and hideNavBar look R.id.nav up in the activity's layout rather than in main;
     * GONE also removes the bar's space from the layout.
     */
    public static void showNavBar(Activity activity) {
        activity.findViewById(R.id.nav).setVisibility(View.VISIBLE);
    }

    public static void hideNavBar(Activity activity) {
        activity.findViewById(R.id.nav).setVisibility(View.GONE);
    }

    /**
     * Goes through the button's click listener, so a caller gets the same highlight and back-stack
     * handling as a tap; ids not found in the bar are ignored.
     */
    public static void performClickOn(int id) {
        if (main.findViewById(id) != null) {
            main.findViewById(id).performClick();
        }
    }

    public static void performClickOnEntreprises(Context c, boolean isEntreprise) {
        if (main != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The static helpers rely on this assignment to reach the bar.
        main = inflater.inflate(R.layout.fragment_nav, container,
                false);
        setListeners();
        // 0 matches no case in the switch, so the bar starts with no label highlighted.
        setBitmaps(0);
        return main;
    }

    public void setListeners() {
        // Acceuil
        main.findViewById(R.id.nav_accueil).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setBitmaps(v.getId());
                        // popBackStackImmediate pops synchronously, so the count drops on each
                        // pass and the loop ends with no back-stack entries.
                        while (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStackImmediate();
                        }
                    }
                });
        main.findViewById(R.id.nav_top500).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setBitmaps(v.getId());
                        // popBackStack only queues a pop, so the count stays fixed while looping
                        // and one pop is queued per entry present; with 2 entries, 2 pops are
                        // queued ahead of the commit below, leaving the new screen as the only
                        // entry.
                        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                            getFragmentManager().popBackStack();
                        }
                        Fragment f = new TopFragment();
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.contenu, f);
                        // Recorded on the back stack so the back button and the next nav tap can
                        // pop it.
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
        main.findViewById(R.id.nav_recherche).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setBitmaps(v.getId());
                        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                            getFragmentManager().popBackStack();
                        }
                        Fragment f = new RechercheFragment();
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.contenu, f);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
        main.findViewById(R.id.nav_photos).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setBitmaps(v.getId());
                        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                            getFragmentManager().popBackStack();
                        }
                        // PhotosFragment receives an empty Bundle as its arguments rather than
                        // none.
                        Bundle b = new Bundle();
                        Fragment f = new PhotosFragment();
                        f.setArguments(b);
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.contenu, f);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
        main.findViewById(R.id.nav_prn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // No setBitmaps here. PRNFragment highlights nav_autre itself in
                        // onCreate.
                        for (int i = 0; i < getFragmentManager()
                                .getBackStackEntryCount(); i++) {
                            getFragmentManager().popBackStack();
                        }
                        Fragment f = new PRNFragment();
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.contenu, f);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
        main.findViewById(R.id.nav_autre).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setBitmaps(v.getId());
                        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                            getFragmentManager().popBackStack();
                        }
                        Fragment f = new OthersFragment();
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.contenu, f);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });

        // nav_contact has no case in setBitmaps' switch, so only the button itself is marked
        // selected, with no label.
        main.findViewById(R.id.nav_contact).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setBitmaps(v.getId());
                        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                            getFragmentManager().popBackStack();
                        }
                        Fragment f = new ContactFragment();
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.contenu, f);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
    }

    /**
     * Clears the selected state of the five main icons and their five labels, then selects the
     * view with the given id and, for those five ids, its matching label.
     */
    public static void setBitmaps(int id) {
        main.findViewById(R.id.nav_accueil).setSelected(false);
        main.findViewById(R.id.nav_photos).setSelected(false);
        main.findViewById(R.id.nav_top500).setSelected(false);
        main.findViewById(R.id.nav_recherche).setSelected(false);
        main.findViewById(R.id.nav_autre).setSelected(false);

        main.findViewById(R.id.nav_txt_accueil).setSelected(false);
        main.findViewById(R.id.nav_txt_photos).setSelected(false);
        main.findViewById(R.id.nav_txt_top500).setSelected(false);
        main.findViewById(R.id.nav_txt_recherche).setSelected(false);
        main.findViewById(R.id.nav_txt_autre).setSelected(false);
        // Covers ids not found inside the bar.
        View v = main.findViewById(id);
        if (v != null) {
            v.setSelected(true);
        }
        // Pairs each icon with its text label; any other id, including 0, selects no label.
        switch (id) {
            case R.id.nav_accueil:
                main.findViewById(R.id.nav_txt_accueil).setSelected(true);
                break;
            case R.id.nav_top500:
                main.findViewById(R.id.nav_txt_top500).setSelected(true);
                break;
            case R.id.nav_recherche:
                main.findViewById(R.id.nav_txt_recherche).setSelected(true);
                break;
            case R.id.nav_photos:
                main.findViewById(R.id.nav_txt_photos).setSelected(true);
                break;
            case R.id.nav_autre:
                main.findViewById(R.id.nav_txt_autre).setSelected(true);
                break;
            default:
                break;
        }
    }
}
