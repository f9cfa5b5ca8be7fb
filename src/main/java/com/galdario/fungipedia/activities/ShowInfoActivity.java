/*
 * Displays a single information text with its title, picked from four pairs of string resources by
 * the int "info" extra. A missing extra, ACTION_OUR_PROJECT or any unmatched value falls through
 * to the project pair.
 */
package com.galdario.fungipedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.galdario.fungipedia.R;

/**
 * Shows one information section, chosen by the "info" extra (InfoActivity.ACTION_*).
 */
public class ShowInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_info);

        int title;
        int text;
        // For example an intent with info set to InfoActivity.ACTION_CREDITS shows the credits
        // title and text.
        switch (getIntent().getIntExtra("info", InfoActivity.ACTION_OUR_PROJECT)) {
            case InfoActivity.ACTION_GOOD_PRACTICES:
                title = R.string.info_good_practices_title;
                text = R.string.info_good_practices_text;
                break;
            case InfoActivity.ACTION_CREDITS:
                title = R.string.info_credits_title;
                text = R.string.info_credits_text;
                break;
            case InfoActivity.ACTION_COPYRIGHT:
                title = R.string.info_copyright_title;
                text = R.string.info_copyright_text;
                break;
            default:
                title = R.string.info_our_project_title;
                text = R.string.info_our_project_text;
        }

        // The title is set only after setSupportActionBar, so it lands on this toolbar, which now
        // acts as the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        ((TextView) findViewById(R.id.text)).setText(text);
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
