/*
 * Shows, in a swipeable pager, each species that can be confused with the one given by the
 * "especieId" extra, with the "especieName" extra as the toolbar title. ConfusionsManager supplies
 * the confusions. Each one becomes a ConfusionFragment page whose arguments bundle carries its
 * image, description, name, author and edibility resources. An empty result leaves the pager with
 * no pages.
 */
package com.galdario.fungipedia.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.PagesAdapter;
import com.galdario.fungipedia.entities.Confusion;
import com.galdario.fungipedia.fragments.ConfusionFragment;
import com.galdario.fungipedia.managers.ConfusionsManager;

import java.util.ArrayList;

/**
 * One ConfusionFragment page for each species the given one may be confused with.
 */
public class ConfusionesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confusiones);

        Bundle extras = getIntent().getExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(extras.getString("especieName"));

        // The PagesAdapter constructor sets itself as the pager's adapter, so pages added below
        // appear without a separate setAdapter call.
        PagesAdapter pagesAdapter = new PagesAdapter(this, (ViewPager) findViewById(R.id.pager));
        ArrayList<Confusion> confusions = new ConfusionsManager(this).getConfusions(extras.getInt("especieId"));

        for (int i = 0; i < confusions.size(); i++) {
            Confusion confusion = confusions.get(i);
            Bundle bundle = new Bundle();
            // Pages get a 1-based position and the total, so with three confusions they receive 1
            // of 3, 2 of 3 and 3 of 3.
            bundle.putInt(ConfusionFragment.INDEX, i + 1);
            bundle.putInt(ConfusionFragment.TOTAL, confusions.size());
            bundle.putString(ConfusionFragment.IMAGE_NAME, confusion.getImage());
            bundle.putString(ConfusionFragment.DESCRIPTION, confusion.getDescription());
            bundle.putString(ConfusionFragment.CONFUSION_NAME, confusion.getConfusionName());
            bundle.putString(ConfusionFragment.AUTHOR, confusion.getAuthor());
            bundle.putInt(ConfusionFragment.EDIBILITY_ICON, confusion.getEdibilityIcon());
            bundle.putInt(ConfusionFragment.EDIBILITY_TEXT, confusion.getEdibilityText());
            // The confusion id is passed as the tab tag, which PagesAdapter ignores; pages are
            // told apart only by their order.
            pagesAdapter.addTab(confusion.getConfusionId().toString(), ConfusionFragment.class, bundle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
