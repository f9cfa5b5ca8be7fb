/*
 * Shows a single image, decoded through ImagesManager at the width and height given in its
 * arguments, inside the inflated fragment_image layout.
 */
package com.galdario.fungipedia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.managers.ImagesManager;

public class ImageFragment extends Fragment {

	public static final String IMAGE = "image";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String imageName = getArguments().getString(IMAGE);
		int width = getArguments().getInt(WIDTH);
		int height = getArguments().getInt(HEIGHT);
		View view = inflater.inflate(R.layout.fragment_image, container, false);
		// An empty name skips decoding and leaves the ImageView as the layout defines it;
		// Especie.getGallery uses "" for a species with no gallery images.
		if (!"".equals(imageName)){
			ImageView image = (ImageView) view.findViewById(R.id.image);		
			image.setImageBitmap(ImagesManager.decodeSampledBitmapFromUri(imageName, width, height));
		}
		return view;
	} 

}
