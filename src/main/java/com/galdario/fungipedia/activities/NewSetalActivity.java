/*
 * Creates a new setal or edits a saved one, chosen by the integer "setalId" extra: zero starts a
 * new record and at once opens MapActivity to capture coordinates, while any other value loads the
 * record through SetalesManager and hides the coordinate block. onCreate builds the toolbar and
 * the working Setal, and fillData then wires the form, whose dialog listeners write each choice
 * straight into that Setal. saveClick validates with checkSetal, then inserts at once or updates
 * only after a confirm dialog, and returns the outcome to the caller. onActivityResult fills in
 * the coordinates when the map returns, and the ad banner follows the activity's pause, resume and
 * destroy.
 */
package com.galdario.fungipedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.dialogs.ConfirmDialogNew;
import com.galdario.fungipedia.dialogs.ListDialog;
import com.galdario.fungipedia.dialogs.NewDataDialog;
import com.galdario.fungipedia.dialogs.SelectEspecieTypeDialog;
import com.galdario.fungipedia.dialogs.WarningDialog;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.managers.SetalesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class NewSetalActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches; both onCreate and newCaptureClick use it, so
     * either capture is handled the same way.
     */
    private static final int REQUEST_MAP = 1;
    private static final int ACTION_FAVORITE = 1;

    private SetalesManager manager;
    private ActionBar actionBar;

    private MenuItem favoriteMenu;

    /**
     * Kept as a field because it is reassigned inside nested click and dialog listeners, which
     * cannot assign a local.
     */
    private ListDialog eDialog;
    /**
     * Only looked up by fillData in new mode; in edit mode these stay null.
     */
    private TextView latView, lonView;
    private EditText setalName;
    private EditText comments;

    /**
     * Zero means a new setal; any other value is the id of a saved one to edit.
     */
    private int setalId;

    /**
     * The single working copy that every listener writes into and that saveClick inserts or
     * updates.
     */
    private Setal setal = null;

    /**
     * True only in new mode when the caller passed an especieId other than -1; it locks the
     * species buttons in fillData.
     */
    private boolean especieSet;

    /**
     * Stays null until setAds runs, which is why the lifecycle methods check it.
     */
    private AdView adView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setal);

        // A missing extra yields 0, so the screen then opens in new-setal mode.
        setalId = getIntent().getIntExtra("setalId", 0);

        // Default result, so leaving by back, up or cancel reports RESULT_CANCELED; only a
        // completed save replaces it.
        setResult(RESULT_CANCELED);

        setToolbar();
        manager = new SetalesManager(this);

        if (setalId == 0) {
            setal = new Setal();
            // fillData and saveClick test this id of 0 to choose the new-record path.
            setal.setId(setalId);

            // The map starts before the form is filled, so fillData first shows no_data and the
            // coordinates arrive later in onActivityResult.
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("mode", MapActivity.MODE_LOCATE);
            startActivityForResult(intent, REQUEST_MAP);

            actionBar.setTitle(R.string.menu_nuevo_setal);

            // -1 marks that the caller preselected no species; any other value ties the new setal
            // to that species and sets especieSet.
            setal.setEspecieId(getIntent().getIntExtra("especieId", -1));
            setal.setEspecieName(getIntent().getStringExtra("especieName"));

            if (setal.getEspecieId() == -1) {
                especieSet = false;
            } else {
                especieSet = true;
            }

        } else {
            // Coordinates are not edited here, so the block is hidden and its views are never
            // looked up.
            RelativeLayout cLayout = (RelativeLayout)findViewById(R.id.coordinatesLayout);
            cLayout.setVisibility(View.GONE);

            setal = manager.getSetal(setalId);
            actionBar.setTitle(R.string.edit_setal);
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run after setal is assigned in both branches, because it reads the setal's fields.
        fillData();

        setAds();
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // actionBar must be set here before onCreate calls setTitle on it.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setAds(){
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        adView.loadAd(adRequestBanner);
        // The banner is made visible only once an ad has loaded; on failure its visibility stays
        // as the layout set it.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_MAP:
                switch (resultCode) {
                    case RESULT_OK:
                        // The map returns the picked point as double extras named "latitude" and
                        // "longitude".
                        setal.setLatitude(data.getExtras().getDouble("latitude"));
                        setal.setLongitude(data.getExtras().getDouble("longitude"));

                        latView.setText(convertToDMS(setal.getLatitude(), true));
                        lonView.setText(convertToDMS(setal.getLongitude(), false));

                        break;

                    // Cancelling the first capture closes the whole screen. A cancelled recapture
                    // from newCaptureClick keeps the form and the coordinates already taken.
                    case RESULT_CANCELED:
                        // Latitude is still null only if no capture has ever succeeded.
                        if (setal.getLatitude() == null) {
                            finish();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The favorite item exists only in new mode. Its state is reset to false here so it
        // matches the off icon, which also means a recreated menu clears an earlier toggle.
        if (setalId == 0) {
            favoriteMenu = menu.add(Menu.NONE, ACTION_FAVORITE, Menu.NONE, R.string.favorites);
            favoriteMenu.setIcon(R.drawable.action_favorite_off_bw);
            MenuItemCompat.setShowAsAction(favoriteMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            setal.setFavorite(false);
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

            case ACTION_FAVORITE:
                // The toggle is held only in memory; it is stored when saveClick inserts the
                // setal.
                if (!setal.isFavorite()) {
                    favoriteMenu.setIcon(R.drawable.action_favorite_on_bw);
                    setal.setFavorite(true);

                } else {
                    favoriteMenu.setIcon(R.drawable.action_favorite_off_bw);
                    setal.setFavorite(false);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*
     * Mètode que carrega les dades del setal en els camps corresponents de l'activity
     */
    private void fillData() {
        // Coordinate views are bound only for a new setal, matching the block hidden in edit mode.
        if (setal.getId() == 0) {

            latView = (TextView) findViewById(R.id.latitude);
            lonView = (TextView) findViewById(R.id.longitude);

            // A new setal has no coordinates yet on the first pass, so no_data shows until the map
            // result arrives.
            if (setal.getLatitude() != null) {
                latView.setText(convertToDMS(setal.getLatitude(), true));
            } else {
                latView.setText(getString(R.string.no_data));
            }

            if (setal.getLongitude() != null) {
                lonView.setText(convertToDMS(setal.getLongitude(), false));
            } else {
                lonView.setText(getString(R.string.no_data));
            }
        }

        setalName = (EditText) findViewById(R.id.setalName);
        if (setal.getName() != null) {
            setalName.setText(setal.getName());
        }

        final Button listEspecies = (Button) findViewById(R.id.listEspecies);
        final Button newEspecieButton = (Button) findViewById(R.id.newEspecieButton);

        if (setal.getEspecieName() != null) {
            listEspecies.setText(setal.getEspecieName());
        }

        // Species can be chosen only when the caller did not fix it; in edit mode especieSet keeps
        // its default of false, so the species can be changed.
        if (!especieSet) {
            listEspecies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // When noUncatalogedEspecies is false, the user first picks a list type.
                    // Otherwise the catalogued list is shown directly.
                    if (!manager.noUncatalogedEspecies(getApplicationContext())) {

                        final SelectEspecieTypeDialog sDialog = new SelectEspecieTypeDialog();
                        sDialog.show(getSupportFragmentManager(), "especie_type");
                        sDialog.mListener = new SelectEspecieTypeDialog.SelectEspecieListener() {
                            @Override
                            public void onEspecieSelect(int listType) {
                                // Any list type other than the catalogued one opens the
                                // uncatalogued list.
                                if (listType == ListDialog.LIST_CATALOGED_ESPECIES) {
                                    eDialog = ListDialog.newInstance(ListDialog.LIST_CATALOGED_ESPECIES, null);
                                } else {
                                    eDialog = ListDialog.newInstance(ListDialog.LIST_UNCATALOGED_ESPECIES, null);
                                }

                                eDialog.show(getSupportFragmentManager(), "list_especies");
                                eDialog.mListener = new ListDialog.ListDialogListener() {
                                    @Override
                                    public void onItemSelected(DialogListItem listItem) {
                                        listEspecies.setText(listItem.getText());
                                        setal.setEspecieName(listItem.getText());
                                        // The item's value holds the species id as text;
                                        // Integer.parseInt throws NumberFormatException if it is
                                        // not a number.
                                        setal.setEspecieId(Integer.parseInt(listItem.getValue()));
                                    }
                                };
                            }
                        };

                    } else {

                        eDialog = ListDialog.newInstance(ListDialog.LIST_CATALOGED_ESPECIES, null);
                        eDialog.show(getSupportFragmentManager(), "list_especies");
                        eDialog.mListener = new ListDialog.ListDialogListener() {
                            @Override
                            public void onItemSelected(DialogListItem listItem) {
                                listEspecies.setText(listItem.getText());
                                setal.setEspecieName(listItem.getText());
                                setal.setEspecieId(Integer.parseInt(listItem.getValue()));
                            }
                        };
                    }
                }
            });
            newEspecieButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewDataDialog dialog = NewDataDialog.newInstance(getString(R.string.uncataloged_label), null);
                    dialog.show(getSupportFragmentManager(), "list");
                    dialog.mListener = new NewDataDialog.NewItemListener() {
                        @Override
                        public void onDialogAccept(String data) {
                            listEspecies.setText(data);
                            setal.setEspecieName(data);
                            //Este codigo siginifica que es una especie no catalogada introducida por el usuario
                            setal.setEspecieId(0);
                        }
                    };
                }
            });
        } else {
            // With the species fixed, the button stays as a disabled label showing its name and
            // the new-species button is hidden.
            listEspecies.setEnabled(false);
            newEspecieButton.setVisibility(View.GONE);
        }

        final Button listZones = (Button) findViewById(R.id.listZones);
        final Button newZoneButton = (Button) findViewById(R.id.newZoneButton);

        // When noSetales returns true there is no zone list to offer, so the list button is hidden
        // and disabled and a zone can come only from newZoneButton.
        if (manager.noSetales()) {
            listZones.setVisibility(View.GONE);
            listZones.setEnabled(false);

        } else {
            if (setal.getZone() != null) {
                listZones.setText(setal.getZone());
            }

            listZones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ListDialog zDialog = ListDialog.newInstance(ListDialog.LIST_ZONES, null);
                    zDialog.show(getSupportFragmentManager(), "list_zones");
                    zDialog.mListener = new ListDialog.ListDialogListener() {
                        @Override
                        public void onItemSelected(DialogListItem listItem) {
                            listZones.setText(listItem.getText());
                            setal.setZone(listItem.getText());
                        }
                    };
                }
            });
        }

        newZoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NewDataDialog dialog = NewDataDialog.newInstance(getString(R.string.new_zone_label), null);
                dialog.show(getSupportFragmentManager(), "list");

                dialog.mListener = new NewDataDialog.NewItemListener() {
                    @Override
                    public void onDialogAccept(String data) {
                        // Makes the zone button visible again to show the typed zone; if it was
                        // hidden above, it stays disabled and has no click listener.
                        listZones.setVisibility(View.VISIBLE);

                        listZones.setText(data);
                        setal.setZone(data);
                    }
                };
            }
        });

        comments = (EditText) findViewById(R.id.comments);
        // While the comments field is touched, the parent is asked not to intercept events, so
        // drags scroll the text rather than the surrounding container; ACTION_UP releases that.
        comments.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (view.getId()) {
                    case R.id.comments:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        break;
                }

                // Returning false lets the EditText still handle the touch normally.
                return false;
            }
        });

        if (setal.getComments() != null) {
            comments.setText(setal.getComments());
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one warning shows. For
     * example, with no coordinates and an empty name, only the coordinates warning appears.
     */
    private boolean checkSetal() {

        boolean setalOk = true;

        if (setal.getLatitude() == null || setal.getLongitude() == null) {
            WarningDialog dialog = WarningDialog.newInstance(getString(R.string.warning_no_coordinates));
            dialog.show(getSupportFragmentManager(), "warning");
            setalOk = false;

        } else {
            // The name is read from the field because it is copied into setal only on save;
            // whitespace alone passes this length test.
            if (setalName.getText().toString().length() == 0) {
                WarningDialog dialog = WarningDialog.newInstance(getString(R.string.warning_no_name));
                dialog.show(getSupportFragmentManager(), "warning");
                setalOk = false;

                setalName.requestFocus();

            } else if (setal.getEspecieName() == null) {
                WarningDialog dialog = WarningDialog.newInstance(getString(R.string.warning_no_especie));
                dialog.show(getSupportFragmentManager(), "warning");
                setalOk = false;

            } else if (setal.getZone() == null) {
                WarningDialog dialog = WarningDialog.newInstance(getString(R.string.warning_no_zone));
                dialog.show(getSupportFragmentManager(), "warning");
                setalOk = false;
            }
        }

        return setalOk;
    }

    public void cancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void saveClick(View view) {

        // The keyboard is hidden before any warning dialog or finish.
        InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (checkSetal()) {
            // Name and comments are copied only after validation; the other fields were already
            // written by the listeners.
            setal.setName(setalName.getText().toString());
            setal.setComments(comments.getText().toString());

            //Inserim a BBDD
            if (setal.getId() == 0) {
                // insertSetal returns a long that is cast to int, and the new id is returned to
                // the caller as "setalId".
                setal.setId((int)manager.insertSetal(setal));

                Intent resultIntent = new Intent();
                resultIntent.putExtra("setalId", setal.getId());
                setResult(RESULT_OK, resultIntent);

                Toast.makeText(this, getString(R.string.new_setal_added), Toast.LENGTH_SHORT).show();

                finish();

            } else {
                //Mostrar missatge confirmació que es modifiquin les dades
                ConfirmDialogNew dialog = ConfirmDialogNew.newInstance(getString(R.string.confirm_setal_update), null);
                // Nothing is saved in edit mode unless the dialog's onDialogAccept runs.
                dialog.show(getSupportFragmentManager(), "confirm");

                dialog.mListener = new ConfirmDialogNew.ConfirmDialogListener() {
                    @Override
                    public void onDialogAccept() {
                        manager.updateSetal(setal);

                        Intent resultIntent = new Intent();
                        // The edited fields are returned as extras; coordinates and favorite are
                        // not among them.
                        resultIntent.putExtra("name", setal.getName());
                        resultIntent.putExtra("especie_id", setal.getEspecieId());
                        resultIntent.putExtra("especie_name", setal.getEspecieName());
                        resultIntent.putExtra("zone", setal.getZone());
                        resultIntent.putExtra("comments", setal.getComments());
                        setResult(RESULT_OK, resultIntent);

                        Toast.makeText(getApplicationContext(), getString(R.string.setal_modified), Toast.LENGTH_SHORT).show();

                        finish();
                    }

                };
            }
        }
    }

    /**
     * Reopens the map with the same request code; if it is cancelled, onActivityResult keeps the
     * coordinates already taken, since latitude is no longer null.
     */
    public void newCaptureClick(View view) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("mode", MapActivity.MODE_LOCATE);
        startActivityForResult(intent, REQUEST_MAP);
    }

    /**
     * Splits a decimal coordinate into degrees, minutes and seconds. For example, -41.5 as a
     * latitude gives 41 degrees, 0.5*60 = 30 minutes and 0 seconds, formatted as 41º 30' 0.00 S.
     */
    private String convertToDMS(double value, Boolean isLat) {

        double decimal = Math.abs(value);

        int degrees = (int) decimal;
        decimal = (decimal - degrees) * 60;

        int minutes = (int) decimal;
        decimal = (decimal - minutes) * 60;

        // The sign chooses the hemisphere; a value of exactly 0 counts as S or W because the test
        // is strictly greater than zero.
        String pole = (isLat) ? (value > 0 ? "N" : "S") : (value > 0 ? "E" : "W");

        // Uses the default locale, so the seconds' decimal separator follows the device's
        // settings.
        return String.format(Locale.getDefault(), "%d\u00ba %d' %.2f %s", degrees, minutes, decimal, pole);
    }

    /**
     * The ad is paused before the activity pauses, resumed after it resumes, and destroyed before
     * it is destroyed.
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
