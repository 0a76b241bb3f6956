/*
 * Shows the detail card for one ranked company: the name comes from the "raison" argument, and the
 * other fields come from the first row that MainActivity.db.getTopData returns for that name.
 * onCreateView runs setListeners, setFont, getData and setViews in that order. getData fills the
 * string fields that setViews then writes into the layout and reuses in the map, dial and web
 * click handlers. The Twitter and Facebook buttons both go through share. Activity results are
 * handed on to mng when one is set.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;
import com.dorrivia.voixdunord.entreprises2013.tools.ShareTool;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class FicheTopFragment extends Fragment {

    private View main;
    /**
     * Public and never assigned in this class; while it is null, onActivityResult forwards
     * nothing.
     */
    public CallbackManager mng;
    /**
     * Values for one company: raison comes from the arguments and the rest from getData, and they
     * stay null if getData finds no row.
     */
    private String raison, rang, activite, ville, effectif, dirigeant, tel, web;

    /**
     * Forwards every result to mng when it is set, so callbacks registered on that manager for a
     * share started here receive the outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mng != null) {
            mng.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_fiche_top_new, container,
                false);
        // Without arguments there is no company to show, so the screen pops itself at once; the
        // share buttons below are still wired and the inflated view is still returned.
        if (getArguments() == null) {
            getFragmentManager().popBackStackImmediate();
        } else {
            // Read before getData, which queries the database by this name.
            raison = getArguments().getString("raison");
            setListeners();
            setFont();
            // Must run before setViews, which reads the fields this fills.
            getData();
            setViews();
        }
        main.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share("T");
            }
        });
        main.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share("F");
            }
        });
        return main;
    }

    /**
     * "T" builds a tweet; any other value goes to Facebook sharing through ShareTool.
     */
    private void share(String type) {
        if (type.equals("T")) {
            // The company name is taken from the title view, which setViews filled with raison.
            TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                    .text("Grâce à l'application « " + getString(R.string.app_name) + " », j'ai découvert plus d'informations sur l’entreprise " + ((TextView) main.findViewById(R.id.titre)).getText().toString());
            try {
                // The URL is a constant, so the catch only logs; had it failed, the tweet would go
                // out without a link.
                builder.url(new URL("https://play.google.com/store/apps/details?id=com.dorrivia.voixdunord.entreprises2013"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.image(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.drawable.ic_icon));
            builder.show();
        } else {
            ShareTool.shareToFacebook(getActivity());
        }
    }

    /**
     * The back button pops this card off the back stack synchronously.
     */
    private void setListeners() {
        main.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
    }

    /**
     * Every field uses FONT_AGENDMED except the rank, which uses FONT_COCON.
     */
    private void setFont() {
        MainActivity.setTypeface(getActivity(),
                (TextView) main.findViewById(R.id.titre), MainActivity.FONT_AGENDMED);
        MainActivity.setTypeface(getActivity(),
                (TextView) main.findViewById(R.id.rang), MainActivity.FONT_COCON);
        MainActivity.setTypeface(getActivity(),
                (TextView) main.findViewById(R.id.activite), MainActivity.FONT_AGENDMED);
        MainActivity.setTypeface(getActivity(),
                (TextView) main.findViewById(R.id.ville), MainActivity.FONT_AGENDMED);
        MainActivity.setTypeface(getActivity(),
                (TextView) main.findViewById(R.id.dirigeant), MainActivity.FONT_AGENDMED);
        MainActivity.setTypeface(getActivity(),
                (TextView) main.findViewById(R.id.effectif), MainActivity.FONT_AGENDMED);
        MainActivity.setTypeface(getActivity(),
                (TextView) main.findViewById(R.id.tel), MainActivity.FONT_AGENDMED);
        MainActivity.setTypeface(getActivity(),
                (TextView) main.findViewById(R.id.web), MainActivity.FONT_AGENDMED);
    }

    /**
     * Only the first row is read, and moveToFirst positions the cursor on it before any getString.
     */
    private void getData() {
        Cursor c = MainActivity.db.getTopData(raison);
        c.moveToFirst();
        // With no match the fields keep their current values, which are null on a fresh fragment.
        if (c.getCount() > 0) {
            rang = c.getString(c.getColumnIndex("rang"));
            activite = c.getString(c.getColumnIndex("activite"));
            ville = c.getString(c.getColumnIndex("ville"));
            effectif = c.getString(c.getColumnIndex("effectif"));
            dirigeant = c.getString(c.getColumnIndex("dirigeant"));
            tel = c.getString(c.getColumnIndex("tel"));
            web = c.getString(c.getColumnIndex("web"));
        }
        // Closed whether or not a row was found.
        c.close();
    }

    private void setViews() {
        NavFragment.performClickOnEntreprises(getActivity(), false);
        ((TextView) main.findViewById(R.id.titre)).setText(raison);
        ((TextView) main.findViewById(R.id.rang)).setText("Rang : " + rang);
        // The whole activity text is bolded, from index 0 to its length.
        SpannableString activite_str = new SpannableString(activite);
        activite_str
                .setSpan(new StyleSpan(Typeface.BOLD), 0, activite.length(), 0);
        ((TextView) main.findViewById(R.id.activite)).setText(activite_str);
        ((TextView) main.findViewById(R.id.ville)).setText(ville.toUpperCase());
        // Tapping the town opens a Google Maps search on the town name as stored, not the
        // upper-cased text shown.
        main.findViewById(R.id.ville).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://maps.google.fr/maps?q=" + ville));
                        startActivity(i);

                    }
                });
        // The label is italic and the value bold: "Dirigeant : " is 12 characters, so for a value
        // "ABC" the italic span covers 0–12 and the bold span 12–15.
        String text = "Dirigeant : ";
        String value = dirigeant;
        String all = text + value;
        SpannableString text_span = new SpannableString(all);
        text_span.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
        text_span.setSpan(new StyleSpan(Typeface.BOLD), text.length(),
                all.length(), 0);
        ((TextView) main.findViewById(R.id.dirigeant)).setText(text_span);
        // Built the same way as the manager line; "Effectifs : " is also 12 characters, so a value
        // "250" gets italic 0–12 and bold 12–15.
        text = "Effectifs : ";
        value = effectif;
        all = text + value;
        SpannableString text_span1 = new SpannableString(all);
        text_span1.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
        text_span1.setSpan(new StyleSpan(Typeface.BOLD), text.length(),
                all.length(), 0);
        ((TextView) main.findViewById(R.id.effectif)).setText(text_span1);
        ((TextView) main.findViewById(R.id.tel)).setText(tel);
        main.findViewById(R.id.tel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to place the call.
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + tel));
                        startActivity(i);
                    }
                });
        ((TextView) main.findViewById(R.id.web)).setText(web);
        main.findViewById(R.id.web).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An entry without a site has nothing to open.
                        if (web == null)
                            return;
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(web.startsWith("http") ? web : "http://" + web));
                        startActivity(i);
                    }
                });
    }
}
