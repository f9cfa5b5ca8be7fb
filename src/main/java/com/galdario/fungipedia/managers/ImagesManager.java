/*
 * Keeps the app's image files under its external files directory: species galleries and "setal"
 * photo folders, both named by a zero-padded id, plus images under "confusiones". Missing images
 * are fetched through DownloadManager and written to the same relative path. A small JPEG
 * thumbnail is built from the alphabetically first file in a folder and stored there as
 * thumbnail.jpg, which gallery listings leave out. init must receive a Context before the other
 * storage methods run, since getExternalFilesDir and createThumbnail both read it and the root
 * folder is cached in sd on first use.
 */
package com.galdario.fungipedia.managers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class ImagesManager {
	
	/**
	 * The id is zero-padded to four digits, so id 7 gives galerias/0007.
	 */
	private final static String FOLDER_ESPECIES = "galerias"+File.separator+"%04d";
	private final static String FOLDER_SETALS = "setales"+File.separator+"%04d";
	
	private final static String THUMBNAIL = "thumbnail.jpg";
	private static Context context;
	private static File sd;
	
	public static void init(Context value) {
		context = value;
		// Clearing sd makes the next call resolve the root folder again with the new context.
		sd = null;
	}
	
	/**
	 * Returns, in input order, the relative paths that have no file yet under the root, which are
	 * the ones still to download.
	 */
	public static ArrayList<String> checkImages(ArrayList<String> images) {
		ArrayList<String> list = new ArrayList<String>();
		for (String image : images) {
			File file = new File(getExternalFilesDir().getAbsolutePath() + File.separator + image);
			if (!file.exists()) {
				list.add(image);
			}
		}
		return list;
	}
	
	/**
	 * Returns true when the file already exists or was fully copied, and false when the stream is
	 * null or an IOException occurs.
	 */
	public static Boolean downloadImage(String image) {
		File file = new File(getExternalFilesDir().getAbsolutePath() + File.separator + image);
		if (!file.exists()) {
			File folder = file.getParentFile();
			// Parent folders must exist before FileOutputStream can create the file.
			folder.mkdirs();
			try {
				InputStream input = DownloadManager.downloadUrl(image);
				if (input == null) return false;
				OutputStream output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				int count;
				while ( (count = input.read(data)) != -1 ) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (IOException e) {
				// Removing the partial file lets a later checkImages report the image as missing
				// again.
				file.delete();
				e.printStackTrace();
				return false;
			}
			// Only gallery paths get a thumbnail, and only once, from whichever file sorts first
			// in the folder at that moment.
			if (image.startsWith("galerias")) {
				File thumbnail = new File(folder, THUMBNAIL);
				if (!thumbnail.exists()) {
					createThumbnail(folder, thumbnail);
				}
			}
		}
		return true;
	}
	
	private static String getEspecieFolder(Integer EspecieId) {
		return String.format(Locale.getDefault(), FOLDER_ESPECIES, EspecieId);
	}
	
	public static String getEspecieThumbnail(Integer EspecieId) {
		String result = "";
		File folder = new File(getExternalFilesDir()+File.separator+getEspecieFolder(EspecieId));
		File thumbnail = new File(folder, THUMBNAIL);
		// The thumbnail is built lazily on first request; an empty string means the folder is
		// missing or empty or decoding failed.
		if (thumbnail.exists() || createThumbnail(folder, thumbnail)) {
			result = thumbnail.getAbsolutePath();
		}
		return result;
	}
	
	public static String[] getEspecieGallery(Integer EspecieId) {
		String[] result = new String[0];
		String folderName = getExternalFilesDir()+File.separator+getEspecieFolder(EspecieId);
		File folder = new File(folderName);
		if (folder.exists()) {
			ArrayList<String> list = new ArrayList<String>();
			String [] files = folder.list();
			// Ascending sort gives a stable order; an absent folder yields an empty array.
			Arrays.sort(files);
			for (int i=0; i<files.length;i++) {
				if (!files[i].equals(THUMBNAIL)) {
					list.add(folderName+File.separator+files[i]);
				}
			}
			result = list.toArray(new String[list.size()]);
		}
		return result;
	}
	/**
	 * Returns the absolute path, or an empty string when no such file exists.
	 */
	public static String getConfusion(String especie) {
		String result = getExternalFilesDir()+File.separator+"confusiones"+File.separator+especie;
		File file = new File(result);
		if (!file.exists()) {
			result = "";
		}
		return result;
	}
	
	private static String getSetalFolder(Integer setalId) {
		return String.format(Locale.getDefault(), FOLDER_SETALS, setalId);
	}
	
	public static ArrayList<String> getSetalGallery(int setalId) {
		ArrayList<String> list = new ArrayList<String>();
		String folderName = getExternalFilesDir() + File.separator + getSetalFolder(setalId);
		File folder = new File(folderName);
		if (folder.exists()) {
			String [] files = folder.list();
			// Names from createNewSetalPicture start with SETAL_ and a yyyyMMdd_HHmmss stamp, so
			// reverse order lists the newest photos first.
			Arrays.sort(files, Collections.reverseOrder());
			for (int i=0; i<files.length;i++) {
				if (!files[i].equals(THUMBNAIL)) {
					list.add(folderName+File.separator+files[i]);
				}
			}
		}
		return list;
	}
	
	public static String getSetalThumbnail(Integer setalId) {
		String result = "";
		File folder = new File(getExternalFilesDir()+File.separator+getSetalFolder(setalId));
		File thumbnail = new File(folder, THUMBNAIL);
		if (thumbnail.exists() || createThumbnail(folder, thumbnail)) {
			result = thumbnail.getAbsolutePath();
		}
		return result;
	}
	
	public static File createNewSetalPicture(int setalId) throws IOException {
		File storageDir = new File(getExternalFilesDir(), getSetalFolder(setalId));
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
	    // createTempFile adds a unique part between prefix and suffix, so two pictures taken in
	    // the same second get different names; it returns a new empty file.
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
	    return File.createTempFile(
	        "SETAL_" + timeStamp,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );
	}
	
	public static void deleteSetalPhoto(String photoPath) throws IOException {
		File file = new File(photoPath);
		// The boolean from delete is ignored, so a missing file passes silently.
		file.delete();
	}
	
	public static void deleteSetalDirectory(int idSetal) throws IOException {
		File storageDir = new File(getExternalFilesDir(), getSetalFolder(idSetal));
		deleteRecursive(storageDir);
	}
	
	public static void deleteSetalThumbnail(int idSetal) throws IOException {
		// With the thumbnail gone, the next getSetalThumbnail rebuilds it from the folder's
		// current first file.
		String thumb = getExternalFilesDir() + File.separator + getSetalFolder(idSetal) + File.separator + THUMBNAIL;
		deleteSetalPhoto(thumb);
	}
	
	/**
	 * Children are deleted first because File.delete fails on a directory that still has entries.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	public static Bitmap decodeSampledBitmapFromUri(String pathFile, int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(pathFile, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(pathFile, options);
	}

	public static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // Example: a 4000x3000 photo with a 160x120 target is wider than tall, so the height ratio
	    // 3000/120 rounds to 25; sampling by the shorter side keeps that side near the requested
	    // size.
	    if (height > reqHeight || width > reqWidth) {
	    	// Sample by the ratio of the shorter side
	    	if (width > height) {
	    		inSampleSize = Math.round((float) height / (float) reqHeight);
	    	} else {
	    		inSampleSize = Math.round((float) width / (float) reqWidth);
	    	}
	    }
	    return inSampleSize;
	}
	
	public static Boolean createThumbnail(File folder, File thumbnail) {
		File file = null;
		if (folder.exists()) {
			String [] files = folder.list();
			// The first name in sorted order is the source image.
			if (files.length > 0) {
				Arrays.sort(files);
				file = new File(folder, files[0]);
			}
		}
		if (file == null) {
			return false;
		}
		try {
			Resources res = context.getResources();
			float density = res.getDisplayMetrics().density;
			// The 80x60 size is in density-independent units, so density 2 gives a 160x120 pixel
			// thumbnail.
			int width = (int) (80 * density);
			int height = (int) (60 * density);
			Bitmap bmFast = decodeSampledBitmapFromUri(file.getAbsolutePath(), width, height);
			// createScaledBitmap stretches to the exact size without keeping the source aspect
			// ratio.
			Bitmap bmExact = Bitmap.createScaledBitmap(bmFast, width, height, false);
			FileOutputStream out = new FileOutputStream(thumbnail);
			bmExact.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			bmFast.recycle();
			bmExact.recycle();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static File getExternalFilesDir() {
		if (sd == null) {
			// From API 9, Context.getExternalFilesDir is used directly; on older versions the path
			// is built from the storage root plus data/package/files, and an existing folder
			// reported by the context is moved there once.
			if (Build.VERSION.SDK_INT >= 9) {
				sd = context.getExternalFilesDir(null);
			} else {
				sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "data"+ File.separator + context.getPackageName() + File.separator + "files");
				if (!sd.exists()) {
					File dir = context.getExternalFilesDir(null);
					if (dir.exists()) {
						Log.d("Fungipedia", "Mueve carpeta " + dir.getAbsolutePath() + " -> " + sd.getAbsolutePath());
						Boolean result = sd.mkdirs();
						Log.d("Fungipedia", "Carpeta creada: "+result);
						result = dir.renameTo(sd);
						Log.d("Fungipedia", "Carpeta movida: "+result);
					}
				}
			}
		}
		return sd;
	}
}
