package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;
import com.dorrivia.voixdunord.entreprises2013.adapters.CustomAdapter;

import java.util.List;
import java.util.TreeMap;

/**
 * List of company names loaded off the UI thread. Tapping a row opens FichePRNFragment for that
 * name.
 */
public class PRNFragment extends Fragment {

    private View main;
    private List<String> data;
    private static boolean popup = true;
    private Handler handler = new Handler();
    /**
     * Runs on the main thread through handler and starts a worker thread for the database query.
     * The adapter is then set back on the UI thread.
     */
    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    TreeMap<String, List<String>> tmp = MainActivity.db.getPRN();
                    // Row positions in the list match indices in this list, which onItemClick
                    // relies on.
                    data = tmp.get("raison");
                    // getActivity() is null once the user has left the screen; the rows are then
                    // dropped.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((ListView) main.findViewById(R.id.liste))
                                    .setAdapter(new CustomAdapter(getActivity(),
                                            data, R.layout.row_prn));
                            main.findViewById(R.id.progress)
                                    .setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
        }
    };

    public PRNFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setBitmaps has no PRN entry, so this screen highlights "autre". Only when it opens: its
        // view is re-created on the way back when a nav button pops past it.
        NavFragment.setBitmaps(R.id.nav_autre);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NavFragment.showNavBar(getActivity());
        main = inflater.inflate(R.layout.fragment_prn, container,
                false);
        setListeners();
        setData();
        return main;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes loadRunnable only while it is still pending. A worker thread that has already
        // started keeps running.
        handler.removeCallbacks(loadRunnable);
    }

    private void setListeners() {
        main.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
        ((ListView) main.findViewById(R.id.liste))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Bundle b = new Bundle();
                        // Rows exist only after data has been loaded.
                        b.putString("raison", data.get(position));
                        Fragment f = new FichePRNFragment();
                        f.setArguments(b);
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.contenu, f);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
    }

    private void setData() {
        // Posting rather than calling directly defers the load until after onCreateView has
        // returned.
        handler.post(loadRunnable);
    }
}
