/*
 * Shows a saved setal in three swipeable tabs (data, gallery and map) below a toolbar whose
 * subtitle is the setal's name. onCreate loads the record by the SETAL_ID extra through
 * SetalesManager, packs its fields into one argument Bundle per tab in setParameters, and only
 * then builds the pager, so that order must hold. The activity implements SetalChangeListener;
 * those callbacks, like the favorite toggle, switch the result from RESULT_CANCELED to RESULT_OK
 * so the caller learns something changed. The favorite is stored at once and its icon is redrawn
 * through onPrepareOptionsMenu.
 */
package com.galdario.fungipedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.SetalPagerAdapter;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.fragments.SetalDataFragment;
import com.galdario.fungipedia.fragments.SetalGaleryFragment;
import com.galdario.fungipedia.fragments.SetalMapFragment;
import com.galdario.fungipedia.interfaces.SetalChangeListener;
import com.galdario.fungipedia.managers.SetalesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SetalActivity extends AppCompatActivity implements SetalChangeListener{

    private static final int ACTION_FAVORITE = 1;
    /**
     * Extra key that onCreate reads to pick which setal to show.
     */
    public static final String  SETAL_ID = "setalId";

    private int setalId;

    /**
     * The adapter that provides the fragments for each of the sections.
     */
    private SetalPagerAdapter adapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /**
     * Argument bundles for the data, gallery and map tabs, filled by setParameters and handed to
     * the fragments in setupViewPager.
     */
    private Bundle tab1Bundle;
    private Bundle tab2Bundle;
    private Bundle tab3Bundle;

    private Setal setal;

    private SetalesManager manager;

    private MenuItem favoriteMenu;

    ActionBar actionBar;

    private AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setal);

        // Stays RESULT_CANCELED unless a favorite toggle or a SetalChangeListener callback reports
        // a change.
        setResult(RESULT_CANCELED);

        setalId = getIntent().getExtras().getInt(SETAL_ID);

        manager = new SetalesManager(this);
        setal = manager.getSetal(setalId);

        // Must come before initTab, because setupViewPager reads the bundles built here.
        setParameters();

        setToolbar();
        initTab();
        setAds();
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.setal);
        // Starts as the stored name; onDataChange replaces it when the data tab reports an edit.
        actionBar.setSubtitle(setal.getName());
    }

    private void setAds(){
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        adView.loadAd(adRequestBanner);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errCode) {

            }
        });
    }

    private void initTab(){
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        setupViewPager(mViewPager);

        TabLayout tabs = (TabLayout) findViewById(R.id.tab_layout);
        tabs.setupWithViewPager(mViewPager);

        // Selecting a tab moves the pager to the same position; the other two callbacks do
        // nothing.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new SetalPagerAdapter(getSupportFragmentManager());

        SetalDataFragment setalDataFrag = new SetalDataFragment();
        setalDataFrag.setArguments(tab1Bundle);

        SetalGaleryFragment setalGaleryFrag = new SetalGaleryFragment();
        setalGaleryFrag.setArguments(tab2Bundle);

        SetalMapFragment setalMapFrag = new SetalMapFragment();
        setalMapFrag.setArguments(tab3Bundle);

        // The order of addFragment calls sets the tab order: data, gallery, map.
        adapter.addFragment(setalDataFrag, getString(R.string.tab_setal_data));
        adapter.addFragment(setalGaleryFrag, getString(R.string.tab_setal_galery));
        adapter.addFragment(setalMapFrag, getString(R.string.tab_setal_map));

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        if (setal != null) {
            favoriteMenu = menu.add(Menu.NONE, ACTION_FAVORITE, Menu.NONE, R.string.favorites);
            // Placeholder icon; onPrepareOptionsMenu swaps in the on or off icon before the menu
            // shows.
            favoriteMenu.setIcon(R.drawable.action_favorite_off);
            MenuItemCompat.setShowAsAction(favoriteMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        if (setal != null) {
            if (setal.isFavorite()) {
                favoriteMenu.setIcon(R.drawable.action_favorite_on_bw);
            } else {
                favoriteMenu.setIcon(R.drawable.action_favorite_off_bw);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case ACTION_FAVORITE:
                // The toggled state is stored at once through the manager, unlike the new-setal
                // screen, which waits for save.
                setal.setFavorite(!setal.isFavorite());
                manager.setFavorite(setal);

                // Invalidating the menu makes onPrepareOptionsMenu run again and redraw the icon
                // for the new state.
                supportInvalidateOptionsMenu();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("favorite", setal.isFavorite());
                setResult(RESULT_OK);

                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void setParameters() {

        tab1Bundle = new Bundle();
        // The data tab gets the id, species, zone and comments; the name is not passed.
        tab1Bundle.putInt("id", setal.getId());
        tab1Bundle.putInt("especie_id", setal.getEspecieId());
        tab1Bundle.putString("especie_name", setal.getEspecieName());
        tab1Bundle.putString("zone", setal.getZone());
        tab1Bundle.putString("comments", setal.getComments());

        tab2Bundle = new Bundle();
        tab2Bundle.putInt("id", setal.getId());

        tab3Bundle = new Bundle();
        tab3Bundle.putInt("id", setal.getId());
        // The map tab gets the stored coordinates as doubles for placing the setal.
        tab3Bundle.putDouble("latitude", setal.getLatitude());
        tab3Bundle.putDouble("longitude", setal.getLongitude());
    }

    @Override
    public void onDataChange(String setalName) {
        // Keeps the toolbar subtitle in step with a renamed setal and marks the result as changed.
        actionBar.setSubtitle(setalName);
        setResult(RESULT_OK);
    }

    @Override
    public void onPhotosChange(){
        setResult(RESULT_OK);
    }

    /**
     * Ad pause and destroy run before the superclass call, and resume runs after it.
     */
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
