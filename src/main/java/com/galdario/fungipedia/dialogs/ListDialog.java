/*
 * Shows a list of zones or species, filled from SetalesManager according to the list type given to
 * newInstance. A tap passes the chosen item to mListener and closes the dialog. A long press on a
 * zone, or on a species whose value is "0", opens NewDataDialog with the item's text. Its accept
 * renames the entry through the manager and refills the adapter.
 */
package com.galdario.fungipedia.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.ListDialogAdapter;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.managers.SetalesManager;

public class ListDialog extends DialogFragment {
  public interface ListDialogListener {
    void onItemSelected(DialogListItem item);
  }

  /**
   * List types passed to newInstance; each selects the title and the query used to fill the
   * adapter.
   */
  public static final int LIST_ZONES = 1;
  public static final int LIST_ESPECIES = 2;
  public static final int LIST_CATALOGED_ESPECIES = 3;
  public static final int LIST_ALL_ESPECIES = 4;
  public static final int LIST_UNCATALOGED_ESPECIES = 5;

  private int listType;
  /**
   * Used only by the zone and species lists, passed on to the column-based fill calls.
   */
  private String excluded;

  /**
   * Set by the caller; the tap handler calls it directly, so it must be assigned before the user
   * picks an item.
   */
  public ListDialogListener mListener;

  public static ListDialog newInstance(final int listType, final String excluded) {
    final ListDialog frag = new ListDialog();
    final Bundle args = new Bundle();
    args.putInt("listType", listType);
    args.putString("excluded", excluded);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);

    listType = getArguments().getInt("listType");
    excluded = getArguments().getString("excluded");
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_list, null);
    final ListView list = (ListView) view.findViewById(R.id.list);
    final TextView title = (TextView) view.findViewById(R.id.title);

    final ListDialogAdapter adapter = new ListDialogAdapter(getActivity());
    final SetalesManager manager = new SetalesManager(getActivity());
    list.setAdapter(adapter);

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final DialogListItem item = (DialogListItem) parent.getItemAtPosition(position);
        mListener.onItemSelected(item);
        ListDialog.this.dismiss();
      }
    });

    list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final DialogListItem oldItem = (DialogListItem) parent.getItemAtPosition(position);
        // Only zones, and species whose value is the string "0", can be edited; other long presses
        // return false.
        if (listType == LIST_ZONES || (listType == LIST_ESPECIES && oldItem.getValue().equals("0"))) {
          final NewDataDialog dialog = NewDataDialog.newInstance(getString(R.string.edit_data), oldItem.getText());
          dialog.show(getFragmentManager(), "edit");
          // Receives the text entered in NewDataDialog.
          dialog.mListener = new NewDataDialog.NewItemListener() {
            @Override
            public void onDialogAccept(final String data) {
              if (listType == LIST_ZONES) {
                // Renames by the old text, then reloads with the same columns and exclusion so the
                // list shows the new name.
                manager.updateZoneName(oldItem.getText(), data);
                manager.fillListDialogAdapter(adapter, new String[] { "zona" }, excluded);
                adapter.notifyDataSetChanged();
              } else {
                manager.updateUncatalogedEspecie(oldItem.getText(), data);
                manager.fillListDialogAdapter(adapter, new String[] { "nombre_especie",
                    "id_especie" }, excluded);
                adapter.notifyDataSetChanged();
              }
            }
          };
          // Consumed, so the long press does not also pick the item and close the list.
          return true;
        }
        // Items that are not editable fall through to the list's default long-press handling.
        return false;
      }
    });

    // The first two types fill by column names and apply excluded. The other three pass a
    // list-type constant to the manager and ignore excluded.
    switch (listType) {
      case LIST_ZONES:
        title.setText(R.string.dialog_zones);
        manager.fillListDialogAdapter(adapter, new String[] { "zona" }, excluded);
        break;
      case LIST_ESPECIES:
        title.setText(R.string.dialog_especies);
        manager.fillListDialogAdapter(adapter, new String[] { "nombre_especie",
            "id_especie" }, excluded);
        break;
      case LIST_CATALOGED_ESPECIES:
        title.setText(R.string.dialog_especies);
        manager.fillListDialogAdapter(adapter, LIST_CATALOGED_ESPECIES);
        break;
      case LIST_ALL_ESPECIES:
        title.setText(R.string.dialog_especies);
        // Passes LIST_ESPECIES (2), not LIST_ALL_ESPECIES (4), to the manager.
        manager.fillListDialogAdapter(adapter, LIST_ESPECIES);
        break;
      case LIST_UNCATALOGED_ESPECIES:
        title.setText(R.string.dialog_especies);
        manager.fillListDialogAdapter(adapter, LIST_UNCATALOGED_ESPECIES);
    }

    return view;
  }
}
