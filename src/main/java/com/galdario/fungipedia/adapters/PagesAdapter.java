package com.galdario.fungipedia.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Paginas de un ViewPager, cada una un fragment de la clase y argumentos dados.
 * Se asigna como adaptador del ViewPager al crearse.
 *
 */

public class PagesAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
    private final ArrayList<Bundle> arguments = new ArrayList<Bundle>();

    public PagesAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());

        context = activity;
        pager.setAdapter(this);
    }

    /**
     * The tag is not used: pages are told apart by position.
     */
    public void addTab(String tag, Class<?> clss, Bundle args) {
        classes.add(clss);
        arguments.add(args);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, classes.get(position).getName(), arguments.get(position));
    }

    @Override
    public int getCount() {
        return classes.size();
    }
}
