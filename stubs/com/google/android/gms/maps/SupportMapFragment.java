// Stand-in for the Google Play services maps client class SupportMapFragment (plain stand-in: no renderer; an empty view holding a GoogleMap).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Needs the fragment's view, which a layout's fragment tag creates while the activity's
     * setContentView runs.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(getView());
        }
        return map;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }
}
