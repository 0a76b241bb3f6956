/*
 * Runs a search as the user types, lists the matches, and opens the screen that fits the kind of
 * the tapped result. Each search gets parallel lists under "tri" and "type" from the database,
 * keeps them in titre and type, and shows them through a SearchAdapter. A click reads both lists
 * at the clicked position.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrivia.voixdunord.entreprises2013.DB;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;
import com.dorrivia.voixdunord.entreprises2013.adapters.SearchAdapter;

import java.util.List;
import java.util.TreeMap;

public class RechercheFragment extends Fragment {
	
	private View main;
	/**
	 * Result kinds as strings, parsed to an int on click; null until the first search.
	 */
	private List<String> type;
	private List<String> titre;
	/**
	 * Chooses in setSearch between searching by activity and the general search.
	 */
	private boolean activity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NavFragment.showNavBar(getActivity());
		main = inflater.inflate(R.layout.fragment_search_new, container, false);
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
		
		((EditText)main.findViewById(R.id.filtre)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A filter that is empty or only spaces runs no search, so the previous results
				// stay listed.
				if(!((EditText)main.findViewById(R.id.filtre)).getText().toString().trim().equals(""))
					setSearch();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		((ListView)main.findViewById(R.id.liste)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides the keyboard before the new screen replaces this one.
				MainActivity.hideKeyboard(getActivity());
				// The kind picks the target: a top entry or a company opens its detail screen with
				// the title under "raison", and a photo opens the gallery with the title under
				// "TITRE" so it jumps to that photo; any other value opens nothing.
				switch(Integer.parseInt(type.get(position))){
				case DB.RECHERCHE_TOP:
					Bundle b = new Bundle();
					b.putString("raison", titre.get(position));
					Fragment f = new FicheTopFragment();
					f.setArguments(b);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.contenu, f);
					ft.addToBackStack(null);
					ft.commit();
					break;
				case DB.RECHERCHE_ENTREPRISE:
					Bundle args = new Bundle();
					args.putString("raison", titre.get(position));
					Fragment fiche = new FicheEntrepriseFragment();
					fiche.setArguments(args);
					FragmentTransaction fragT = getFragmentManager().beginTransaction();
					fragT.replace(R.id.contenu, fiche);
					fragT.addToBackStack(null);
					fragT.commit();
					break;
				case DB.RECHERCHE_PHOTO:
					Bundle bu = new Bundle();
					bu.putString("TITRE", titre.get(position));
					Fragment fr = new PhotosFragment();
					fr.setArguments(bu);
					FragmentTransaction ftr = getFragmentManager().beginTransaction();
					ftr.replace(R.id.contenu, fr);
					ftr.addToBackStack(null);
					ftr.commit();
					break;
				}
				
			}

		});
	}

	/**
	 * Both branches pass the trimmed filter, so "  abc " is searched as "abc", and each replaces
	 * the adapter with a fresh one over the new lists.
	 */
	private void setSearch() {
		if(activity){
			TreeMap<String, List<String>> tmp = MainActivity.db.searchByActivity(((EditText)main.findViewById(R.id.filtre)).getText().toString().trim());
			titre = tmp.get("tri");
			type = tmp.get("type");
			((ListView)main.findViewById(R.id.liste)).setAdapter(new SearchAdapter(getActivity(), titre, type));
		} else {
			TreeMap<String, List<String>> tmp = MainActivity.db.getRecherche(((EditText)main.findViewById(R.id.filtre)).getText().toString().trim());
			titre = tmp.get("tri");
			type = tmp.get("type");
			((ListView)main.findViewById(R.id.liste)).setAdapter(new SearchAdapter(getActivity(), titre, type));
		}
	}
}
