/*
 * Fills one TextView with the recipe's procedimento, read from the JSON stored in the fragment's
 * arguments.
 */
package it.misanor.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.misanor.cooktogether.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the recipe's procedimento text. newIstance keeps ricetta in the arguments too, so a
 * fragment that the system recreates has it. A missing key leaves the text empty.
 */
public class ProcedimentoRicettaFragment extends Fragment {
    public JSONObject ricetta;

    public static final ProcedimentoRicettaFragment newIstance(JSONObject ricetta) {
        ProcedimentoRicettaFragment procedimentoFragment = new ProcedimentoRicettaFragment();
        procedimentoFragment.ricetta = ricetta;
        Bundle argomenti = new Bundle();
        argomenti.putString("ricetta", ricetta.toString());
        procedimentoFragment.setArguments(argomenti);
        return procedimentoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_procedimentoricetta, container, false);
        TextView procedimento=(TextView)rootView.findViewById(R.id.procedimento);
        try {
            // Replaces the ricetta field assigned in newIstance with a new parse of the arguments.
            // A recreated fragment has only the arguments, so it ends up in the same state.
            ricetta = new JSONObject(getArguments().getString("ricetta"));
            procedimento.setText(ricetta.getString("procedimento"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
