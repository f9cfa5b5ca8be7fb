/*
 * Lists the species catalogue in one of three modes (all, favourites or recents), narrowed by text
 * typed into a collapsible search field in the toolbar. Every reload goes through loadData(int),
 * which records the mode, and then loadData(String), which cancels any running LoadEspeciesTask
 * and starts a new one with that mode and filter. The task asks EspeciesManager to fill the shared
 * adapter off the main thread. When nothing comes back, it swaps the list for the empty-state
 * text. Until the options menu exists, loads start directly; after that they run through the
 * search field's text watcher.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.EspeciesAdapter;
import com.galdario.fungipedia.entities.Especie;
import com.galdario.fungipedia.managers.EspeciesManager;

/**
 * The species catalogue: all, favourites or recents, filtered by the search action.
 */
public class CatalogActivity extends AppCompatActivity
{
    /**
     * Shared by the list and the manager's fill calls; its count after a load decides whether the
     * empty-state text is shown.
     */
    private EspeciesAdapter adapter;
    private EspeciesManager manager;
    private MenuItem searchItem;
    private TextView searchEditor;
    private TextView noData;
    private ListView list;
    /**
     * The load in flight, if any; it is cancelled before each new load is started.
     */
    private LoadEspeciesTask task;
    private ActionBar actionBar;
    /**
     * Mode of the last loadData(int) call, one of ACTION_ALL, ACTION_FAVORITES or ACTION_RECENTS;
     * filtered loads reuse it.
     */
    private int currentAction;

    private static final int REQUEST_ESPECIE = 1;

    /**
     * Load modes passed to the task; ACTION_SEARCH is instead the id of the search menu item and
     * matches no branch in doInBackground.
     */
    private static final int ACTION_ALL = 1;
    private static final int ACTION_FAVORITES = 2;
    private static final int ACTION_RECENTS = 3;
    private static final int ACTION_SEARCH = 4;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_catalog);

        list = (ListView) findViewById(R.id.list);
        noData = (TextView) findViewById(R.id.noData);
        adapter = new EspeciesAdapter(this);
        list.setAdapter(adapter);
        manager = new EspeciesManager(this);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Especie especie = (Especie) parent.getItemAtPosition(position);
                Intent intent = new Intent(CatalogActivity.this, EspecieActivity.class);
                // The detail screen receives the species id as an int extra under "id"; its result
                // comes back in onActivityResult.
                intent.putExtra("id", especie.getId().intValue());
                startActivityForResult(intent, REQUEST_ESPECIE);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Runs before onCreateOptionsMenu, so searchItem is still null and the load starts
        // directly with no filter.
        allClick(null);
    }

    /**
     * Reloading the current mode also collapses and clears the search, so the list again shows the
     * whole mode with the changed favourite.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // EspecieActivity returns RESULT_OK only when the favourite was changed.
        if (resultCode == RESULT_OK)
            loadData(currentAction);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // ACTION_SEARCH doubles as the menu item id; the item shows as an icon and expands into
        // the layout holding the text field.
        searchItem = menu.add(Menu.NONE, ACTION_SEARCH, Menu.NONE, R.string.search);
        searchItem.setIcon(R.drawable.action_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, R.layout.action_search);
        searchEditor = (TextView) ((RelativeLayout) MenuItemCompat.getActionView(searchItem)).findViewById(R.id.textSearch);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
        {
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditor.getWindowToken(), 0);
                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item)
            {
                // Focus and keyboard are requested in a posted runnable, so they act on the field
                // once the expansion now being handled is in place.
                searchEditor.post(new Runnable()
                {
                    public void run()
                    {
                        searchEditor.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchEditor, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                return true;
            }
        });
        searchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search key is handled; collapsing the view also hides the
                // keyboard through the collapse listener, and the filter applied while typing
                // stays.
                if (actionId != EditorInfo.IME_ACTION_SEARCH)
                    return false;
                MenuItemCompat.collapseActionView(searchItem);
                return true;
            }
        });
        searchEditor.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable arg0){}

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}

            // Fewer than 3 typed characters show the whole current view.
            public void onTextChanged(CharSequence value, int start, int before, int count)
            {
                // For example "bo" loads with an empty filter and "bol " loads with "bol"; the
                // length is checked before trim, so "  a" passes and filters on "a".
                loadData(value.length() >= 3 ? value.toString().trim() : "");
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each mode handler sets the mode and reloads, then changes the title; v is unused, which lets
     * onCreate pass null.
     */
    public void allClick(View v){
        loadData(ACTION_ALL);
        setTitle(R.string.catalog_title);
    }

    public void favoritesClick(View v){
        loadData(ACTION_FAVORITES);
        setTitle(R.string.favorites);
    }

    public void recentsClick(View v){
        loadData(ACTION_RECENTS);
        setTitle(R.string.catalog_recents);
    }

    private void loadData(String searchFilter){
        // A non-empty filter appears as the toolbar subtitle; null removes it.
        actionBar.setSubtitle(searchFilter.isEmpty() ? null : searchFilter);
        if (task != null)
            task.cancel(true);
        task = new LoadEspeciesTask();
        // The mode is read from currentAction here, so loadData(int) sets it before any load
        // starts.
        task.execute(currentAction, searchFilter);
    }

    /**
     * With the search item present, clearing its text fires the TextWatcher, which does the load.
     */
    private void loadData(int action){
        currentAction = action;
        if (searchItem != null){
            // An open search is closed so the new mode is not shown under an old filter.
            if (MenuItemCompat.isActionViewExpanded(searchItem))
                MenuItemCompat.collapseActionView(searchItem);
            searchEditor.setText("");
        }
        else
            loadData("");
    }

    private class LoadEspeciesTask extends AsyncTask<Object, Void, Void>
    {
        @Override
        protected void onPreExecute(){
            // Each load starts by showing the list and hiding the empty-state text, undoing the
            // outcome of an earlier empty load.
            setProgressBarIndeterminateVisibility(true);
            list.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            // Params arrive as (Integer mode, String filter), in the order given to execute.
            Integer action = (Integer) params[0];
            String searchFilter = (String) params[1];

            // Only the three load modes fill the adapter; any other value makes no call to the
            // manager.
            if (action == ACTION_ALL)
                manager.fillEspecies(adapter, this, searchFilter);
            else if (action == ACTION_FAVORITES)
                manager.fillFavorites(adapter, this, searchFilter);
            else if (action == ACTION_RECENTS)
                manager.fillRecents(adapter, this, searchFilter);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setProgressBarIndeterminateVisibility(false);
            // An empty adapter after the load swaps the list for the noData text.
            if (adapter.getCount() == 0){
                list.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }
    }
}
