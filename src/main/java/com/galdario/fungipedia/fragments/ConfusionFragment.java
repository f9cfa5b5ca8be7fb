/*
 * Shows one look-alike entry from values passed in its arguments Bundle: a 4:3 image sized to the
 * screen width, the name and author in two text styles, an HTML description, and the edibility
 * label with its icon. onCreateView copies the arguments into fields and fillData renders them
 * into the inflated view. The index and total fields later appear as a disabled "index / total"
 * item in the action bar.
 */
package com.galdario.fungipedia.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.managers.ImagesManager;

public class ConfusionFragment extends Fragment {

	public static final String INDEX = "index";
	public static final String TOTAL = "total";
	public static final String IMAGE_NAME = "imageName";
	public static final String DESCRIPTION = "description";
	public static final String CONFUSION_NAME = "confusionName";
	public static final String AUTHOR = "Author";
	public static final String EDIBILITY_ICON = "edibilityIcon";
	public static final String EDIBILITY_TEXT = "edibilityText";

	private Integer index;
	private Integer total;
	private String imageName;
	private String description;
	private String confusionName;
	private String author;
	private Integer edibilityIcon;
	private Integer edibilityText;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Arguments must be set before the view is created. A missing int key reads as 0, which
		// for the two edibility keys is not a usable resource id.
		index = getArguments().getInt(INDEX);
		total = getArguments().getInt(TOTAL);
		imageName = getArguments().getString(IMAGE_NAME);
		description = getArguments().getString(DESCRIPTION);
		confusionName = getArguments().getString(CONFUSION_NAME);
		author = getArguments().getString(AUTHOR);
		edibilityIcon = getArguments().getInt(EDIBILITY_ICON);
		edibilityText = getArguments().getInt(EDIBILITY_TEXT);

		view = inflater.inflate(R.layout.fragment_confusion, container, false);

		fillData();

		return view;
	}

	private void fillData(){

		//Image
		ImageView image = (ImageView) view.findViewById(R.id.image);
		if (imageName != null && !imageName.equals("")){
			int displayWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// Divides before multiplying, so the height is three quarters of the width rounded
			// down to a multiple of three: width 1080 gives 270 * 3 = 810, and width 1081 also
			// gives 810.
			int displayHeight = (displayWidth / 4) * 3;
			// Fixes the height on the layout params before setting the bitmap so the view keeps
			// the 4:3 box; the decoder gets the same size.
			image.getLayoutParams().height = displayHeight;
			image.setImageBitmap(ImagesManager.decodeSampledBitmapFromUri(imageName, displayWidth, displayHeight));
		}
		else
			image.setVisibility(View.GONE);

		//Name - Author
		TextView confusion_name_author = (TextView) view.findViewById(R.id.confusion_name_author);
		// The title style covers the name plus the separating space, and the subtitle style covers
		// the author. "Amanita" with "Pers." makes a 13-character string, with the title over 0 to
		// 8 and the subtitle over 8 to 13. The author must be non-null because its length is read.
		SpannableString spannable = new SpannableString(confusionName + " " + author);
		spannable.setSpan(
				new TextAppearanceSpan(getActivity(), R.style.Title),
				0, spannable.length() - author.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(
				new TextAppearanceSpan(getActivity(), R.style.SubTitle),
				spannable.length() - author.length(), spannable.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		confusion_name_author.setText(spannable);

		//Description
		TextView description_textview = (TextView) view.findViewById(R.id.description);
		description_textview.setText(Html.fromHtml(description), TextView.BufferType.SPANNABLE);

		//Edibility
		TextView edibility_textview = (TextView) view.findViewById(R.id.edibility);
		edibility_textview.setText(edibilityText);
		Drawable img = getResources().getDrawable(edibilityIcon);
		edibility_textview.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called, so the position item would not
		// appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A disabled item with group 0, id 1 and order 0 serves as a label. Index 2 and total 5
		// show as "2 / 5", and SHOW_AS_ACTION_ALWAYS keeps it in the action bar.
		MenuItem menuItem = menu.add(0, 1, 0, String.format("%d / %d", index, total)).setEnabled(false);
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

}
