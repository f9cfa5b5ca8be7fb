/*
 * Supports a one-off image update. Default shared preferences record which image-set version has
 * been installed. A bundled XML asset lists the image names, and single images are opened over
 * HTTP. Callers check newImagesAvailable, read the list, download each name, then call
 * completeUpdate to record the current version. resetUpdate stores 0, so the next check reports
 * new images again.
 */
package com.galdario.fungipedia.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galdario.fungipedia.xml.ImagesParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Clase para realizar la descarga de imágenes
 */

public class DownloadManager
{
    private static final String IMAGES_ASSET = "images.xml";

    private static final String BASE_URL = "http://www.mushroom-catalog.example/appfungi28/";

    private static final String IMAGES_VERSION_PARAM = "IMAGES_VERSION_PARAM";

    /**
     * Any stored value other than this number counts as outdated.
     */
    private static final Integer IMAGES_VERSION = 4;

    // Methods
    public static Boolean newImagesAvailable(Context context)
    {
        Integer version = PreferenceManager.getDefaultSharedPreferences(context).getInt(IMAGES_VERSION_PARAM, 0);
        // A missing key reads as 0, so a first run or a reset gives 0 versus 4 and reports new
        // images.
        return version != IMAGES_VERSION;
    }

    public static void completeUpdate(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(IMAGES_VERSION_PARAM, IMAGES_VERSION);
        // commit writes synchronously, so the recorded version is on disk before this returns.
        editor.commit();
    }

    public static void resetUpdate(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(IMAGES_VERSION_PARAM, 0);
        editor.commit();
    }

    public static ArrayList<String> getImagesList(Context context)
        throws IOException, XmlPullParserException
    {
        InputStream stream = null;
        ImagesParser parser = new ImagesParser();
        try
        {
            stream = context.getAssets().open(IMAGES_ASSET);
            // The finally block closes the asset stream even when parsing throws, and the
            // exception still reaches the caller.
            return parser.parse(stream);
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }
    }

    public static InputStream downloadUrl(String imageName)
        throws IOException
    {
        // The image name is appended to the base URL as given, without encoding.
        URL url = new URL(BASE_URL + imageName);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Also available: HttpsURLConnection
        connection.setReadTimeout(10000 /* milliseconds */);
        connection.setConnectTimeout(15000 /* milliseconds */);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        // Starts the query
        connection.connect();
        // For error status codes getInputStream throws instead of returning, so the check below
        // only sees other non-200 codes.
        InputStream stream = connection.getInputStream();

        if (connection.getResponseCode() != 200)
        {
            stream.close();
            stream = null;
            Log.d("fungipedia", "Download error");
        }

        // Null means a non-200 response, so callers must test for it before reading.
        return stream;
    }
}
