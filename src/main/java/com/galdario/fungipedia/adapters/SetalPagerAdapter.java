/*
 * Holds the tab pages of one setal record as ready-made fragments with a title each. They are kept
 * in two parallel lists that only addFragment fills.
 */
package com.galdario.fungipedia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pestañas de la ficha de un setal; los titulos se muestran en el TabLayout
 *
 */

public class SetalPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final ArrayList<String> titles = new ArrayList<String>();

    public SetalPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Appends to both lists together so one position gives a matching fragment and title; no
     * change notification is sent, so pages are added before the pager is given this adapter.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance; FragmentPagerAdapter calls this only for a position it
        // holds no fragment for yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
