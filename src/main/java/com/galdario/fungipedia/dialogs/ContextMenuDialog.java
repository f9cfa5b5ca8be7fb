/*
 * Shows a titled list of actions for a setal and passes the chosen item's value to a listener
 * before closing. onCreate reads the title and especie id from the arguments, so arguments must be
 * set before the dialog is shown. The listener is the host activity when it implements the
 * interface, or one given through the setter. loadItems adds a delete option and, for especie id
 * 0, a move option.
 */
package com.galdario.fungipedia.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.SetalesActivity;
import com.galdario.fungipedia.adapters.ContextMenuAdapter;
import com.galdario.fungipedia.entities.DialogListItem;

/**
 * Menu contextual
 *
 */

public class ContextMenuDialog extends DialogFragment {

    /**
     * Argument keys; this class reads only the title and especie id keys.
     */
    public static final String PARAMETER_TITLE = "title";
    public static final String PARAMETER_ESPECIE = "especie_name";
    public static final String PARAMETER_ESPECIE_ID = "especie_id";
    public static final String PARAMETER_ZONE = "zone";
    public static final String PARAMETER_ZONES_NUMBER = "zones_number";

    private String title;
    private int especieId;
    private OnSelectItemListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);

        title = getArguments().getString(PARAMETER_TITLE);
        // Defaults to 0 when absent, so a missing id counts as uncataloged and adds the move
        // option.
        especieId = getArguments().getInt(PARAMETER_ESPECIE_ID, 0);

        Activity activity = getActivity();
        // An activity that implements the interface replaces any listener set through the setter
        // before onCreate runs.
        if (activity instanceof OnSelectItemListener) {
            listener = (OnSelectItemListener)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, null);

        TextView dialogTitle = (TextView)view.findViewById(R.id.title);
        dialogTitle.setText(title);

        ListView listView = (ListView)view.findViewById(R.id.list);
        ContextMenuAdapter adapter = new ContextMenuAdapter(getActivity());

        // Carga el listado del menu
        loadItems(adapter);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are the DialogListItem objects added in loadItems, so the cast matches.
                DialogListItem item = (DialogListItem)adapterView.getItemAtPosition(i);

                // Informa del item seleccionado
                if (listener != null) listener.onItemSelected(item.getValue());

                // Cierra el dialogo
                dismiss();
            }
        });

        return view;
    }


    /**
     * Values sent to the listener: DELETE_SETAL deletes the setal, and MOVE_SETALES_ESPECIE moves
     * it to another especie. The move option is added only when the especie id is 0.
     */
    private void loadItems(ContextMenuAdapter adapter) {
        // Borrado de setal seleccionado
        DialogListItem item = new DialogListItem();
        item.setText(getString(R.string.setal_delete_option));
        // Stored as text because the listener receives the value as a String.
        item.setValue(String.valueOf(SetalesActivity.DELETE_SETAL));
        adapter.add(item);

        // Mover a otra especie solo se muestra si es una setal sin catalogar
        if (especieId == 0) {
            item = new DialogListItem();
            item.setText(getString(R.string.setales_move_especie_option));
            item.setValue(String.valueOf(SetalesActivity.MOVE_SETALES_ESPECIE));
            adapter.add(item);
        }
    }


    /**
     * Callback that receives the value of the chosen item.
     */
    public interface OnSelectItemListener {
        void onItemSelected(String value);
    }


    /**
     * Sets the listener used when the host activity does not implement the interface.
     */
    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }
}
