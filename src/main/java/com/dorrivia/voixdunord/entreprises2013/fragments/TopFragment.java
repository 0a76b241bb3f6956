/*
 * Shows a sortable ranked list read from MainActivity.db.getTop. onCreateView inflates the layout,
 * wires the buttons and the list, and calls setData. setData posts loadRunnable, which queries on
 * a new thread and then, back on the UI thread, fills data and types, sets a TopAdapter and
 * updates the filter buttons. The fields sort, lastSort, data, types and main are shared by the
 * listeners and the load. Tapping a row opens a detail fragment on the back stack, passing the row
 * text as "raison".
 */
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

import com.dorrivia.voixdunord.entreprises2013.DB;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;
import com.dorrivia.voixdunord.entreprises2013.adapters.TopAdapter;

import java.util.List;
import java.util.TreeMap;

public class TopFragment extends Fragment {

    /**
     * A DB sort key, rang by default; setFiltres highlights the matching button.
     */
    private int sort=DB.RANG;
    /**
     * Holds -1 when there is no previous sort. setFiltres updates it after each load, and the next
     * load compares it with sort to build getTop's second argument.
     */
    private int lastSort=-1;

    /**
     * The handler is bound to the looper of the thread that built the fragment, so loadRunnable
     * itself starts on that thread.
     */
    private Handler handler=new Handler();
    private List<String> data;
    private List<String> types;
    private View main;

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag alternates on repeated taps of the same button. From -1 with RANG
                    // it passes false, a second RANG tap passes true, and a third passes false
                    // again.
                    final TreeMap<String,List<String>> tmp = MainActivity.db.getTop(sort,lastSort == sort);

                    // The fragment may have been detached while the query ran, so the UI update is
                    // skipped when there is no activity.
                    if(getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // getTop's map is read under the keys "raison", "type" and "rang".
                                // The lists change here, with the adapter that shows them.
                                data = tmp.get("raison");
                                types=tmp.get("type");
                                ((ListView) main.findViewById(R.id.liste)).setAdapter(new TopAdapter(getActivity(), data, tmp.get("rang"),types, R.layout.row_top));
                                // setFiltres runs only once a load has finished, so lastSort
                                // changes exactly once per completed query.
                                setFiltres();
                                main.findViewById(R.id.progress).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }).start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NavFragment.showNavBar(getActivity());
        main = inflater.inflate(R.layout.fragment_top,container,false);
        // Only lastSort is reset, so the first load of a new view passes false. sort keeps the
        // user's last choice when the view is rebuilt after returning from the back stack.
        lastSort = -1;
        setListeners();
        setData();
        return main;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // This drops only a posted load that has not yet run. A thread that has already started
        // still finishes and relies on the getActivity check.
        handler.removeCallbacks(loadRunnable);
    }

    private void setListeners()
    {
        main.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        main.findViewById(R.id.top_ville).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each sort button only sets sort and reloads. The highlight and lastSort change
                // later, in setFiltres, after the data arrives.
                sort = DB.VILLE;
                setData();
            }
        });

        main.findViewById(R.id.top_rang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort = DB.RANG;
                setData();
            }
        });

        main.findViewById(R.id.top_nom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort = DB.NOM;
                setData();
            }
        });

        main.findViewById(R.id.top_activite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort = DB.ACTIVITE;
                setData();
            }
        });
        ((ListView)main.findViewById(R.id.liste)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows whose text starts with this marker are not clickable, and data and types
                // are indexed by the same position i.
                if(!data.get(i).startsWith("&21;")) {
                    // With no types list every row opens FicheTopFragment. Only rows typed
                    // "entreprise" open FicheEntrepriseFragment.
                    if (types != null) {
                        if (types.get(i).equals("entreprise")) {
                            Bundle b = new Bundle();
                            b.putString("raison", data.get(i));
                            Fragment f = new FicheEntrepriseFragment();
                            f.setArguments(b);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.contenu, f);
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            Bundle b = new Bundle();
                            b.putString("raison", data.get(i));
                            Fragment f = new FicheTopFragment();
                            f.setArguments(b);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.contenu, f);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    } else {
                        Bundle b = new Bundle();
                        b.putString("raison", data.get(i));
                        Fragment f = new FicheTopFragment();
                        f.setArguments(b);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.contenu, f);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }

            }
        });
    }

    private void setData()
    {

        handler.post(loadRunnable);
    }

    private void setFiltres()
    {
        main.findViewById(R.id.top_ville).setSelected(false);
        main.findViewById(R.id.top_rang).setSelected(false);
        main.findViewById(R.id.top_nom).setSelected(false);
        main.findViewById(R.id.top_activite).setSelected(false);
        // Any other sort value leaves all four buttons unselected.
        switch (sort)
        {
            case DB.VILLE: main.findViewById(R.id.top_ville).setSelected(true);break;
            case DB.RANG: main.findViewById(R.id.top_rang).setSelected(true); break;
            case DB.NOM: main.findViewById(R.id.top_nom).setSelected(true); break;
            case DB.ACTIVITE: main.findViewById(R.id.top_activite).setSelected(true); break;
        }
        // This toggles lastSort. With lastSort RANG and sort RANG it becomes -1. With lastSort
        // RANG and sort NOM it becomes NOM.
        lastSort = lastSort==sort ? -1:sort;
    }

}
