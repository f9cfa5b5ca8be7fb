/*
 * Shows a filterable list of "setales": all of them, those of one zone, those of one especie, or
 * the favorites, with a toolbar search on top of the chosen filter. Every filter change goes
 * through loadData(int). It stores the action and then either clears the search text, whose text
 * watcher calls loadData(String), or calls loadData("") directly. loadData(String) cancels the
 * running LoadSetalesTask and starts a new one with currentAction, mainFilter and the search text;
 * the task has SetalesManager fill the adapter in the background and shows the no-data label when
 * nothing came back. Row taps open SetalActivity, long presses open a delete/move menu, and a
 * banner ad follows the activity's pause, resume and destroy.
 */
package com.galdario.fungipedia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.SetalesAdapter;
import com.galdario.fungipedia.dialogs.ConfirmDialogNew;
import com.galdario.fungipedia.dialogs.ContextMenuDialog;
import com.galdario.fungipedia.dialogs.ListDialog;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.managers.SetalesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SetalesActivity
extends AppCompatActivity
{
    private SetalesAdapter adapter;
    private SetalesManager manager;
    /**
     * Row last tapped; set in the item click listener and read there only for its id.
     */
    private Setal selectedSetal;
    /**
     * Read once in onCreate. It decides whether the search menu item is created; reloadView
     * queries the manager again but does not update this field.
     */
    private boolean noSetales;
    /**
     * Null until onCreateOptionsMenu adds it. loadData(int) uses the null check to choose between
     * clearing the search text and loading directly.
     */
    private MenuItem searchItem;
    private TextView searchEditor;
    private TextView noData;
    private ListView list;
    private LinearLayout emptyList;
    private RelativeLayout setalesData;
    /**
     * Latest load task, kept so that the next load can cancel it.
     */
    private LoadSetalesTask task;
    private ActionBar actionBar;
    /**
     * One of the ACTION_ load constants, passed to every task so that a search narrows the current
     * filter instead of replacing it.
     */
    private int currentAction;
    /**
     * Zone or especie name, used only when the action is ACTION_SETALS_BY_ZONE or
     * ACTION_SETALS_BY_ESPECIE; doInBackground ignores it for the other actions.
     */
    private String mainFilter;

    private AdView adView = null;

    /**
     * onActivityResult treats any code other than REQUEST_SETAL as the result of creating a new
     * record.
     */
    private static final int REQUEST_SETAL = 1;
    private static final int REQUEST_NEW_SETAL = 2;

    private static final int ACTION_ALL = 1;
    private static final int ACTION_SETALS_BY_ZONE = 2;
    private static final int ACTION_SETALS_BY_ESPECIE = 3;
    private static final int ACTION_FAVORITE_SETALS = 4;
    /**
     * Used here only as the id of the search menu item; doInBackground has no branch for it.
     */
    private static final int ACTION_SEARCH = 5;

    /**
     * Codes matched against the parsed string that ContextMenuDialog reports. menuOptions handles
     * DELETE_SETAL and MOVE_SETALES_ESPECIE, and any other value falls through its switch with no
     * effect.
     */
    public static final int DELETE_SETAL = 1;
    public static final int DELETE_SETALES_ESPECIE = 2;
    public static final int MOVE_SETALES_ESPECIE = 3;
    public static final int DELETE_SETALES_ZONE = 4;
    public static final int MOVE_SETALES_ZONE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, or the platform throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);
        setContentView(R.layout.activity_setales);

        emptyList = (LinearLayout) findViewById(R.id.emptyList);
        setalesData = (RelativeLayout) findViewById(R.id.setalesData);
        list = (ListView)findViewById(R.id.list);
        adapter = new SetalesAdapter(this);
        list.setAdapter(adapter);
        setTitle(R.string.setales);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectedSetal = (Setal) parent.getItemAtPosition(position);
                Intent intent = new Intent(SetalesActivity.this, SetalActivity.class);
                Bundle b = new Bundle();
                b.putInt("setalId", selectedSetal.getId());
                intent.putExtras(b);
                startActivityForResult(intent, REQUEST_SETAL);
            }
        });

        // Returning true consumes the long press, so the normal item click does not also open the
        // detail screen.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
                menuOptions((Setal) parent.getAdapter().getItem(position));
                return true;
            }
        });

        manager = new SetalesManager(this);
        noSetales = manager.noSetales();
        noData = (TextView)findViewById(R.id.noData);

        // Must run before any loadData call, because loadData(String) writes the subtitle through
        // actionBar.
        setToolbar();

        if (noSetales){
            emptyList.setVisibility(View.VISIBLE);
            setalesData.setVisibility(View.INVISIBLE);
        }
        else{
            // When launched with an "especieName" extra, the screen opens already filtered to that
            // especie instead of showing everything.
            String especieName = getIntent().getStringExtra("especieName");
            setProgressBarIndeterminateVisibility(true);
            emptyList.setVisibility(View.INVISIBLE);
            setalesData.setVisibility(View.VISIBLE);

            if (especieName != null){
                mainFilter = especieName;
                loadData(ACTION_SETALS_BY_ESPECIE);
                setTitle(R.string.setales_by_especie);
            }
            else {
                loadData(ACTION_ALL);
                setTitle(R.string.setales);
            }
        }

        setAds();
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The banner keeps the visibility set by the layout until an ad loads; a failed load leaves it
     * unchanged.
     */
    private void setAds(){
        adView = (AdView) this.findViewById(R.id.adView);

        AdRequest adRequestBanner = new AdRequest.Builder().build();
        adView.loadAd(adRequestBanner);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {}
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelled returns leave the list as it is; only RESULT_OK triggers a reload.
        if (resultCode == RESULT_OK){
            // Coming back from the detail screen always resets to the full list and its title,
            // dropping any zone, especie or favorites filter.
            if (requestCode == REQUEST_SETAL){
                adapter.notifyDataSetChanged();
                loadData(ACTION_ALL);
                setTitle(R.string.setales);
            }
            else{
                // A record was just created, so the empty placeholder is replaced by the list
                // before the reload. The new record's detail screen then opens using the "setalId"
                // extra from the result.
                emptyList.setVisibility(View.GONE);
                setalesData.setVisibility(View.VISIBLE);
                loadData(ACTION_ALL);
                Intent intent = new Intent(this, SetalActivity.class);
                intent.putExtra("setalId", data.getExtras().getInt("setalId"));
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The search item exists only if there were records when the activity was created.
        if (!noSetales){
            searchItem = menu.add(Menu.NONE, ACTION_SEARCH, Menu.NONE, R.string.search);
            searchItem.setIcon(R.drawable.action_search);
            MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // The collapsible action view lets the icon expand into the search field layout, whose
            // text view is fetched next.
            MenuItemCompat.setActionView(searchItem, R.layout.action_search);
            searchEditor = (TextView) ((RelativeLayout) MenuItemCompat.getActionView(searchItem)).findViewById(R.id.textSearch);

            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
            {
                public boolean onMenuItemActionCollapse(MenuItem item)
                {
                    // Hides the keyboard when the search field collapses, for example after a
                    // search key press or loadData(int).
                    InputMethodManager imm = (InputMethodManager) SetalesActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SetalesActivity.this.getWindow().getCurrentFocus().getWindowToken(), 0);
                    return true;
                }

                public boolean onMenuItemActionExpand(MenuItem item)
                {
                    // Posting defers focus until the expanded view is attached, so the keyboard
                    // request has a focused view to target.
                    searchEditor.post(new Runnable()
                    {
                        public void run()
                        {
                            searchEditor.requestFocus();
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(SetalesActivity.this.searchEditor, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    return true;
                }
            });
            searchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        // The search key only collapses the field; results are already loaded by
                        // the text watcher as the user types.
                        MenuItemCompat.collapseActionView(searchItem);
                        handled = true;
                    }
                    return handled;
                }
            });

            searchEditor.addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(Editable arg0){}

                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}

                public void onTextChanged(CharSequence value, int start, int before, int count)
                {
                    // The search needs at least three characters: "ab" loads the current action
                    // unfiltered, while "abc " searches "abc". Length is checked before trimming,
                    // so "ab " searches "ab".
                    if (value.length() >= 3) {
                        loadData(value.toString().trim());
                    }
                    else
                        loadData("");
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void allClick(View v){
        loadData(ACTION_ALL);
        setTitle(R.string.setales);
    }

    public void especiesClick(View v){
        // The listener is assigned after show; the dialog reads mListener when an item is chosen,
        // and the chosen text becomes mainFilter.
        final ListDialog dialog = ListDialog.newInstance(ListDialog.LIST_ESPECIES, null);
        dialog.show(getSupportFragmentManager(), "list");

        dialog.mListener = new ListDialog.ListDialogListener() {
            public void onItemSelected(DialogListItem mainFilterItem){
                mainFilter = mainFilterItem.getText();
                loadData(ACTION_SETALS_BY_ESPECIE);
                setTitle(R.string.setales_by_especie);
            }
        };
    }

    public void zonesClick(View v){
        // Same flow as especiesClick, but over the zone list and the by-zone action.
        final ListDialog dialog = ListDialog.newInstance(ListDialog.LIST_ZONES, null);
        dialog.show(getSupportFragmentManager(), "list");

        dialog.mListener = new ListDialog.ListDialogListener() {
            public void onItemSelected(DialogListItem mainFilterItem){
                mainFilter = mainFilterItem.getText();
                loadData(ACTION_SETALS_BY_ZONE);
                setTitle(R.string.setales_by_zone);
            }
        };
    }

    public void favoritesClick(View v){
        loadData(ACTION_FAVORITE_SETALS);
        setTitle(R.string.favorites);
    }

    /**
     * Creation is started for result so that onActivityResult can reload the list and open the new
     * record.
     */
    public void newSetalClick(View v){
        Intent intent = new Intent(this, NewSetalActivity.class);
        startActivityForResult(intent, REQUEST_NEW_SETAL);
    }

    private void loadData(String searchFilter){
        // The subtitle shows the active search text, and it is removed when the text is empty.
        actionBar.setSubtitle(searchFilter.isEmpty() ? null : searchFilter);

        if (task != null) {
            // Cancelling with true may interrupt the old task's thread. Cancelled tasks skip
            // onPostExecute, so a stale load cannot toggle the no-data label.
            task.cancel(true);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        task = new LoadSetalesTask();
        // Parameter order (action, mainFilter, searchFilter) must match the casts in
        // doInBackground.
        task.execute(currentAction, mainFilter, searchFilter);
    }

    private void loadData(int action){
        // Stored first, because the load triggered below reads currentAction.
        currentAction = action;

        if (searchItem != null){
            if (MenuItemCompat.isActionViewExpanded(searchItem))
                MenuItemCompat.collapseActionView(searchItem);

            // setText("") fires the text watcher, whose onTextChanged calls loadData(""), so the
            // load happens there. Only when the menu does not exist does this method load
            // directly.
            searchEditor.setText("");
        }
        else
            loadData("");
    }

    private void menuOptions(final Setal setal) {
        ContextMenuDialog dialog = new ContextMenuDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.setal_options));
        // The dialog receives the record's especie name and id.
        bundle.putString("especie_name", setal.getEspecieName());
        bundle.putInt("especie_id", setal.getEspecieId());
        dialog.setArguments(bundle);

        dialog.show(getSupportFragmentManager(), "setal_options");
        dialog.setOnSelectItemListener(new ContextMenuDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(String value) {
                // The dialog's value must be a numeric string, because parseInt throws on anything
                // else.
                int option = Integer.parseInt(value);
                switch(option) {
                    case DELETE_SETAL:
                        final ConfirmDialogNew deleteDialog = ConfirmDialogNew.newInstance(String.format(getString(R.string.confirm_setal_delete), setal.getName()), null);
                        deleteDialog.show(getSupportFragmentManager(), "confirm");

                        deleteDialog.mListener = new ConfirmDialogNew.ConfirmDialogListener() {
                            public void onDialogAccept(){
                                // Deletion goes through reloadView, so removing the last record
                                // shows the empty placeholder instead of an empty list.
                                manager.deleteSetal(setal.getId());
                                reloadView();

                                Toast.makeText(getApplicationContext(), getString(R.string.setal_deleted), Toast.LENGTH_SHORT).show();
                            }
                        };
                        break;
                    case MOVE_SETALES_ESPECIE:
                        // Moving takes two steps: a confirmation, then a list of cataloged
                        // especies limited to the record's zone.
                        final ConfirmDialogNew moveDialog = ConfirmDialogNew.newInstance(getString(R.string.confirm_setales_move), getString(R.string.select_especie_btn));
                        moveDialog.show(getSupportFragmentManager(), "confirm");

                        moveDialog.mListener = new ConfirmDialogNew.ConfirmDialogListener() {
                            public void onDialogAccept(){
                                final ListDialog especiesList = ListDialog.newInstance(ListDialog.LIST_CATALOGED_ESPECIES, setal.getZone());
                                especiesList.show(getSupportFragmentManager(), "list");

                                especiesList.mListener = new ListDialog.ListDialogListener() {
                                    public void onItemSelected(DialogListItem mainFilterItem){
                                        // The update is keyed by the record's especie name rather
                                        // than by its id.
                                        manager.updateSetalesEspecie(setal.getEspecieName(), mainFilterItem);
                                        reloadView();

                                        Toast.makeText(getApplicationContext(), getString(R.string.setales_moved), Toast.LENGTH_SHORT).show();
                                    }
                                };
                            }
                        };
                        break;
                }
            }
        });
    }

    /**
     * Queries the manager again, so emptiness reflects the latest change; the title resets to the
     * full list in both branches.
     */
    private void reloadView(){
        if (manager.noSetales()){
            emptyList.setVisibility(View.VISIBLE);
            setalesData.setVisibility(View.INVISIBLE);
        }
        else
            loadData(ACTION_ALL);

        setTitle(R.string.setales);
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, resumed after super.onResume and destroyed before
        // super.onDestroy, so it only runs while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Background loader. Its parameters are an Integer action, a String mainFilter and a String
     * search filter, in that order.
     */
    private class LoadSetalesTask extends AsyncTask<Object, Void, Void>
    {

        @Override
        protected void onPreExecute(){
            // Makes the list visible again in case an earlier empty result hid it behind the
            // no-data label.
            setProgressBarIndeterminateVisibility(true);
            list.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            Integer action = (Integer) params[0];
            String mainFilter = (String) params[1];
            String searchFilter = (String) params[2];

            // The task itself is handed to each fill method along with the adapter. An action with
            // no branch leaves the adapter untouched.
            if (action == ACTION_ALL) 
                manager.fillSetales(adapter, this, searchFilter);
            else if (action == ACTION_SETALS_BY_ZONE) 
                manager.fillByZone(adapter, this, mainFilter, searchFilter);
            else if (action == ACTION_SETALS_BY_ESPECIE) 
                manager.fillByEspecie(adapter, this, mainFilter, searchFilter);
            else if (action == ACTION_FAVORITE_SETALS) 
                manager.fillFavorites(adapter, this, searchFilter);

            return null;
        }
    	
		@Override
		protected void onPostExecute(Void result) {
            setProgressBarIndeterminateVisibility(false);

    		// Only an empty adapter changes the views here; a non-empty result keeps the list that
    		// onPreExecute made visible.
    		if (adapter.getCount() == 0){
    			list.setVisibility(View.GONE);
    			noData.setVisibility(View.VISIBLE);
    		}
		}    	
    }
}
