/*
 * Shows one species, looked up by the integer id passed in the "id" extra: it loads the record,
 * stamps its access date, saves it, and builds a swipeable image gallery plus a text sheet. In
 * portrait it also sets up the toolbar, taxonomy fields, HTML description sections, the enabled
 * state of the action buttons and a banner ad; in landscape the window goes fullscreen and only
 * the gallery pages are built. The favorite toggle in the options menu saves the record and
 * returns RESULT_OK with a "favorite" extra to the caller; otherwise the result stays
 * RESULT_CANCELED. The page listener added in onResume and removed in onPause keeps the "n/total"
 * counter current.
 */
package com.galdario.fungipedia.activities;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.PagesAdapter;
import com.galdario.fungipedia.entities.Especie;
import com.galdario.fungipedia.fragments.ImageFragment;
import com.galdario.fungipedia.managers.ConfusionsManager;
import com.galdario.fungipedia.managers.EspeciesManager;
import com.galdario.fungipedia.managers.ImagesManager;
import com.galdario.fungipedia.managers.SetalesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class EspecieActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{

    private static final int ACTION_FAVORITE=1;
    public static final String ESPECIE="especieId";
    public static final String ESPECIE_NAME="especieName";

    /**
     * Species id from the launching intent; it is also used for the setal and confusion lookups.
     */
    private Integer id;
    private MenuItem favoriteMenu;
    private ActionBar actionBar;
    private Especie especie;
    private ViewPager viewPager;
    private PagesAdapter pagesAdapter;
    private EspeciesManager manager;
    private AdView adView = null;
    private int requestCode;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // getExtras() must not be null, so the activity needs to be launched with extras. getInt
        // returns 0 when the "id" key is missing.
        id=getIntent().getExtras().getInt("id");
        manager=new EspeciesManager(this);
        especie=manager.getEspecie(id);
        // The access date is set and saved on every onCreate.
        especie.setAccessDate(new Date());
        manager.saveEspecie(especie);

        // A species with no gallery images is locked to portrait, so the fullscreen gallery-only
        // layout is never used for it.
        if(especie.getGallery().length==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_especie);
        // Default result; only the favorite toggle replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagesAdapter=new PagesAdapter(this, viewPager);

        int width=0;
        int height=0;
        DisplayMetrics metrics=new DisplayMetrics();

        WindowManager windowManager=(WindowManager)getSystemService(Service.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Landscape takes the full screen height and derives a 4:3 width: height 720 gives 720*4/3
        // = 960, and multiplying before dividing keeps the fraction. None of the toolbar, data or
        // ad setup below runs in this branch, so actionBar and adView stay null.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            height=metrics.heightPixels;
            width=height * 4 /3;
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }else{
            // With no gallery, the gallery view is hidden and width and height stay 0.
            if(especie.getGallery().length==0) {
                findViewById(R.id.gallery).setVisibility(View.GONE);
            }else {
                // Portrait takes the full width and a 4:3 height. Dividing first truncates: width
                // 1082 gives 1082/4 = 270, times 3 = 810. The pager's layout height is set to
                // match.
                width=metrics.widthPixels;
                height=width / 4 * 3;
                viewPager.getLayoutParams().height = height;
            }

            // Buttons that would lead to empty screens are disabled when the species has no setals
            // or no confusions.
            Boolean hasSetals=SetalesManager.hasSetals(this, id);

            findViewById(R.id.nearbySetals).setEnabled(hasSetals);
            findViewById(R.id.savedSetals).setEnabled(hasSetals);

            Boolean hasConfusions=ConfusionsManager.hasConfusions(this,id);
            findViewById(R.id.confusions).setEnabled(hasConfusions);

            // While a finger is on the pager, its parent is told not to intercept touches, so
            // horizontal swipes reach the pager. The claim is dropped on ACTION_UP, and returning
            // false lets the pager still handle the event itself.
            findViewById(R.id.pager).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (v.getId() == R.id.pager)
                    {
                        // ViewPager event
                        v.getParent().requestDisallowInterceptTouchEvent(true);

                        // ACTION_MASK strips the pointer-index bits before comparing with
                        // ACTION_UP.
                        if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                        {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return false;
                }
            });

            // Order matters: fillData sets the title on the actionBar that setToolbar fetches.
            setToolbar();
            fillData();
            setAds();
        }

        Bundle bundle;
        // Builds one ImageFragment page per image; each page's arguments carry the image string
        // and the width and height computed above.
        String[] images=ImagesManager.getEspecieGallery(id);

        for(String image:images){
            bundle=new Bundle();
            bundle.putString("image", image);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            pagesAdapter.addTab(image, ImageFragment.class, bundle);
        }
    }

    private void setToolbar(){
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The ad view is made visible only in onAdLoaded; a failed load changes nothing.
     */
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
            public void onAdFailedToLoad(int i) {

            }
        });
    }

    protected void onResume(){
        super.onResume();
        // This listener is paired with its removal in onPause. The counter is refreshed here
        // because no page events arrive while the activity is paused.
        viewPager.addOnPageChangeListener(this);
        updateImageNumber();
        // adView is null in landscape, where setAds never runs.
        if(adView!=null){
            adView.resume();
        }
    }

    protected void onPause(){
        super.onPause();
        viewPager.removeOnPageChangeListener(this);
        if(adView!=null){
            adView.pause();
        }
    }

    @Override
    public void onDestroy(){
        // The ad is destroyed before the activity's own teardown.
        if(adView!=null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData){
        // Any RESULT_OK arriving here is treated as a new setal from NewSetalActivity. The setal
        // buttons are re-checked because one may now exist, then the returned "setalId" is opened,
        // so returnData must carry extras in this case.
        if(resultCode==RESULT_OK){
            Boolean hasSetals=SetalesManager.hasSetals(this, id);
            findViewById(R.id.nearbySetals).setEnabled(hasSetals);
            findViewById(R.id.savedSetals).setEnabled(hasSetals);

            Intent intent = new Intent(this, SetalActivity.class);
            intent.putExtra("setalId", returnData.getExtras().getInt("setalId"));
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, returnData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favorite item is added whenever the species loaded. It starts with the off icon,
        // which onPrepareOptionsMenu replaces with the matching on or off icon.
        if(especie!=null){
            favoriteMenu=menu.add(Menu.NONE, ACTION_FAVORITE, Menu.NONE, R.string.favorites);
            favoriteMenu.setIcon(R.drawable.action_favorite_off);
            MenuItemCompat.setShowAsAction(favoriteMenu, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(especie!=null) {
            if (especie.isFavorite()) {
                favoriteMenu.setIcon(R.drawable.action_favorite_on_bw);
            } else {
                favoriteMenu.setIcon(R.drawable.action_favorite_off_bw);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        // This local id shadows the species id field within this method.
        int id=item.getItemId();
        if(id==android.R.id.home) {
            finish();
            result=true;
        }else if(id==ACTION_FAVORITE) {
            // Toggles the favorite flag and saves it at once, then redraws the menu so
            // onPrepareOptionsMenu swaps the icon, and reports the new state to the caller.
            // Pressing twice still returns RESULT_OK, with "favorite" back at its starting value.
            especie.setFavorite(!especie.isFavorite());
            manager.saveEspecie(especie);
            supportInvalidateOptionsMenu();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("favorite",especie.isFavorite());
            setResult(RESULT_OK, returnIntent);
            result=true;
        }else{
            result=super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pageNumber) {
        updateImageNumber();
    }

    /**
     * Opens the map in species mode, passing this species' id and name.
     */
    public void nearbySetalsClick(View view){
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra( "mode", MapActivity.MODE_ESPECIE);
        intent.putExtra("idEspecie", especie.getId());
        intent.putExtra("nameEspecie", especie.getName());
        startActivity(intent);
    }

    /**
     * Passes only the species name, under the ESPECIE_NAME key.
     */
    public void savedSetalsClick(View view){
        Intent intent = new Intent(this, SetalesActivity.class);
        intent.putExtra(ESPECIE_NAME, especie.getName());
        startActivity(intent);
    }

    public void confusionsClick(View view){
        Intent intent = new Intent(this, ConfusionesActivity.class);
        Bundle b=new Bundle();
        b.putInt("especieId", especie.getId());
        b.putString("especieName", especie.getName());
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Started for a result so that onActivityResult can open the setal NewSetalActivity returns.
     * Mode 1 is passed as is.
     */
    public void newSetalClick(View view){
        Intent intent = new Intent(this, NewSetalActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("especieId", especie.getId());
        intent.putExtra("especieName",especie.getName());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the 1-based current page over the gallery size: page index 2 of 5 images gives "3/5".
     */
    private void updateImageNumber(){
        Integer images=especie.getGallery().length;
        TextView tvNumber=(TextView) findViewById(R.id.number);
        tvNumber.setText(String.format("%d/%d", viewPager.getCurrentItem() + 1, images));
    }

    /**
     * Each taxonomy line is a label in a fixed color and bold, followed by a space and the value
     * appended as plain text. Common names and synonyms are hidden when null or empty; the other
     * fields are always shown.
     */
    private void fillData(){
        ForegroundColorSpan colorStyle =new ForegroundColorSpan(0xFF54800C);
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        StyleSpan italicStyle = new StyleSpan(Typeface.ITALIC);

        actionBar.setTitle(especie.getName());
        actionBar.setSubtitle(especie.getAuthor());

        TextView edibility=(TextView) findViewById(R.id.edibility);
        edibility.setText(especie.getEdibilityText());

        Drawable img= ContextCompat.getDrawable(this, especie.getEdibilityIcon());
        edibility.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);

        TextView common_names=(TextView) findViewById(R.id.common_names);
        if(especie.getCommonNames()!=null && !especie.getCommonNames().equals("")) {
            Spannable span = new SpannableString(getString(R.string.common_names));
            span.setSpan(colorStyle, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(boldStyle, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            common_names.setText(span);
            common_names.append(" " + especie.getCommonNames());
        }else{
            common_names.setVisibility(View.GONE);
        }

        TextView synonyms=(TextView) findViewById(R.id.synonyms);
        if(especie.getSynonymous()!=null && !especie.getSynonymous().equals("")) {
            // Label, synonym and author are built as one string. Color and bold cover the label,
            // and italic covers as many final characters as the author has: a 4-character author
            // italicises the last 4.
            Spannable span = new SpannableString(getString(R.string.synonyms) + " " + especie.getSynonymous()+" "+especie.getSynonymousAuthor());
            span.setSpan(colorStyle, 0, getString(R.string.synonyms).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(boldStyle, 0, getString(R.string.synonyms).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(italicStyle, span.length()-especie.getSynonymousAuthor().length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            synonyms.setText(span);
        }else{
            synonyms.setVisibility(View.GONE);
        }

        TextView sub_division=(TextView) findViewById(R.id.sub_division);
        Spannable span = new SpannableString(getString(R.string.sub_division));
        span.setSpan(colorStyle, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(boldStyle, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sub_division.setText(span);
        sub_division.append(" " + especie.getSubDivision());

        TextView primary_class=(TextView) findViewById(R.id.primary_class);
        Spannable span1 = new SpannableString(getString(R.string.primary_class));
        span1.setSpan(colorStyle, 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(boldStyle, 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        primary_class.setText(span1);
        primary_class.append(" " + especie.getPrimaryClass());

        TextView sub_class=(TextView) findViewById(R.id.sub_class);
        Spannable span2 = new SpannableString(getString(R.string.sub_class));
        span2.setSpan(colorStyle, 0, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(boldStyle, 0, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sub_class.setText(span2);
        sub_class.append(" " + especie.getSubClass());

        TextView order=(TextView) findViewById(R.id.order);
        Spannable span3 = new SpannableString(getString(R.string.order));
        span3.setSpan(colorStyle, 0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span3.setSpan(boldStyle, 0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        order.setText(span3);
        order.append(" " + especie.getOrder());

        TextView family=(TextView) findViewById(R.id.family);
        Spannable span4 = new SpannableString(getString(R.string.family));
        span4.setSpan(colorStyle, 0, span4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span4.setSpan(boldStyle, 0, span4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        family.setText(span4);
        family.append(" "+especie.getFamily());

        // Starting at 1 and pre-incrementing puts the first section title at child position 2 of
        // the layout, its text at 3 and the next title at 4. Sections therefore land after the
        // layout's first two children and before any later ones.
        int index = 1;
        int end;

        LinearLayout layout=(LinearLayout) findViewById(R.id.layout);
        // Newlines are dropped before parsing, so line breaks come only from the HTML tags that
        // Html.fromHtml renders.
        String data = especie.getDescription().replace("\n", "");

        // Splits the description into sections that each start with "<h3". Each section's body
        // runs to the next "<h3" or to the end, and the loop stops once the remaining text no
        // longer starts with "<h3". A description that doesn't start with "<h3" adds no sections.
        while(data.startsWith("<h3")){
            end = data.indexOf("</h3>");
            // The title runs from the fixed index 46 up to "</h3>"; end+5 then skips past the five
            // characters of the closing tag.
            String title = data.substring(46, end);
            data = data.substring(end+5);
            end = data.indexOf("<h3");
            String string = "";
            if(end != -1){
                string = data.substring(0, end);
                data = data.substring(end);
            }else{
                string = data;
                data = "";
            }

            //Create Title
            TextView tvTitle=new TextView(this);
            tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvTitle.setText(title, TextView.BufferType.SPANNABLE);
            tvTitle.setBackgroundResource(R.drawable.line);
            tvTitle.setTextAppearance(this, R.style.Title);

            layout.addView(tvTitle, ++index);

            //Create Description
            TextView tvDescription=new TextView(this);
            tvDescription.setPadding(0, 20, 0, 0);
            tvDescription.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The body is rendered from HTML, so inline markup inside a section keeps its
            // formatting.
            tvDescription.setText(Html.fromHtml(string), TextView.BufferType.SPANNABLE);

            layout.addView(tvDescription, ++index);
        }
    }
}
