/*
 * Shows the photo gallery of one setal (its id comes from the fragment arguments), takes new
 * photos with the device camera and deletes the selected one. The ImagesManager calls read, write
 * and delete the photo files. loadGallery rebuilds the thumbnail strip and the full-size view from
 * those files after each change. The camera click stores the target file in imageFile, and
 * onActivityResult later shrinks that file in place or removes it on cancel. The selectedPhoto and
 * thumbnailImage fields track which photo is shown large and which thumbnail stands in for it, and
 * both the add and delete paths notify the host activity through SetalChangeListener.
 */
package com.galdario.fungipedia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.dialogs.ConfirmDialogNew;
import com.galdario.fungipedia.interfaces.SetalChangeListener;
import com.galdario.fungipedia.managers.ImagesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SetalGaleryFragment extends Fragment {
    public static final String PARAMETER_SETAL_ID = "id";
    /**
     * Request code matched in onActivityResult to tell the camera result apart from other results
     * delivered to this fragment.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    private SetalChangeListener listener;

    private View layoutView;

    private TextView noImages;
    private RelativeLayout gallery;
    private LinearLayout galleryItems;

    private ImageView fullImage;
    private ImageView thumbnailImage;

    private Button addPhoto;

    private Button deletePhoto;

    /**
     * Path of the photo currently shown large; the delete button removes this file.
     */
    private String selectedPhoto;

    private int setalId;

    /**
     * File created before launching the camera; it must survive until onActivityResult, where it
     * is either shrunk and rewritten or deleted.
     */
    private File imageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setalId = getArguments().getInt(PARAMETER_SETAL_ID);

        Activity activity = getActivity();
        // The listener stays null when the host activity does not implement the interface, so
        // every call to it is guarded.
        if (activity instanceof SetalChangeListener) {
            listener = (SetalChangeListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_setal_galery, container, false);

        initViews();

        // Without a camera, the gallery is not loaded at all and both buttons are disabled, so
        // existing photos are not shown either.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            addPhoto.setEnabled(true);

            loadGallery(setalId);
        } else {
            deletePhoto.setEnabled(false);
            addPhoto.setEnabled(false);

            noImages.setText(getString(R.string.no_camera));
            gallery.setVisibility(View.GONE);
        }

        return layoutView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK counts as a cancel and only triggers cleanup.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                try {
                    // The camera has written its full-size picture into imageFile via
                    // EXTRA_OUTPUT; it is decoded subsampled toward 800x600 and written back over
                    // the same file.
                    if (imageFile != null) {
                        //Resize image to fit 800x600
                        Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(imageFile.getAbsolutePath(), 800, 600);

                        // Opening the stream truncates the original file, which is safe because
                        // the bitmap is already in memory.
                        FileOutputStream out = new FileOutputStream(imageFile);
                        try {
                            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                        } finally {
                            out.close();
                        }

                        loadGallery(setalId);

                        if (listener != null) {
                            listener.onPhotosChange();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.photo_error), Toast.LENGTH_LONG).show();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The empty file created before launching the camera is removed so a cancelled capture
            // leaves no orphan.
            if (requestCode == REQUEST_TAKE_PHOTO && imageFile != null) {
                imageFile.delete();
            }
        }
    }

    private void loadGallery(final Integer setalId) {
        ArrayList<String> images = ImagesManager.getSetalGallery(setalId);

        // With no photos, hideGallery also disables deletion, because selectedPhoto would not
        // point to any remaining file.
        if (images.size() == 0) {
            hideGallery();
        } else {
            showGalery();

            Boolean first = true;

            //Change topCarrete and bottomCarrete background properties
            BitmapDrawable topCarrete = (BitmapDrawable) layoutView.findViewById(R.id.topCarrete).getBackground();
            // Makes the strip backgrounds repeat vertically so they fill the view's height.
            topCarrete.setTileModeY(Shader.TileMode.REPEAT);
            BitmapDrawable bottomCarrete = (BitmapDrawable) layoutView.findViewById(R.id.bottomCarrete).getBackground();
            bottomCarrete.setTileModeY(Shader.TileMode.REPEAT);

            // Sentinel tag so the first loop iteration recognises itself and becomes the photo
            // shown large.
            fullImage.setTag("first");

            // Clears the thumbnails from any earlier call, because this method runs again after
            // every add or delete.
            galleryItems.removeAllViews();

            //TODO change for real widths and heights
            final float density = getResources().getDisplayMetrics().density;
            // Thumbnail size in pixels from dp; for example, with density 2.0 each thumbnail is
            // 156x116 px and the gap between them is 4 px.
            final int width = (int)(78*density);
            final int height = (int)(58*density);

            for (String image : images) {
                final ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageView.getLayoutParams());
                // Only the first thumbnail has no left margin, so gaps appear between thumbnails
                // and not before the first one.
                lp.setMargins(first ? 0 : (int)(2*density), 0, 0, 0);

                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The tag holds the file path; click handlers read the path from here instead of
                // from the loop variable.
                imageView.setTag(image);

                // The first photo goes to the large view and its thumbnail shows the placeholder
                // drawable, marking it as the one selected.
                if (fullImage.getTag().equals("first")) {
                    selectedPhoto = image;
                    imageView.setImageResource(R.drawable.transparencia);
                    thumbnailImage = imageView;

                    fullImage.setTag(image);
                    // post defers decoding until layout has run, so getWidth and getHeight return
                    // the real view size instead of zero.
                    fullImage.post(new Runnable() {
                        public void run() {
                            Bitmap bm = ImagesManager.decodeSampledBitmapFromUri((String) imageView.getTag(), fullImage.getWidth(), fullImage.getHeight());
                            fullImage.setImageBitmap(bm);
                        }
                    });
                } else {
                    //Load and resize bitmap
                    Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(image, width, height);
                    imageView.setImageBitmap(bm);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The clicked photo's path, and the path of the photo shown large until
                        // now.
                        final String image = (String) view.getTag();
                        final String tag = (String) fullImage.getTag();

                        selectedPhoto = image;

                        // Restores the real image on the previously selected thumbnail, using the
                        // path still held in fullImage's tag, before that tag is overwritten.
                        if (thumbnailImage != null) {
                            Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(tag, width, height);
                            thumbnailImage.setImageBitmap(bm);
                        }

                        // The tag is set right away, so a quick second click restores the right
                        // thumbnail even before the posted decode has run.
                        fullImage.setTag(image);
                        fullImage.post(new Runnable() {
                            public void run() {
                                Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(image, fullImage.getWidth(), fullImage.getHeight());
                                fullImage.setImageBitmap(bm);
                            }
                        });

                        // The clicked thumbnail now shows the placeholder and becomes the one
                        // restored on the next click.
                        thumbnailImage = (ImageView) view;
                        thumbnailImage.setImageResource(R.drawable.transparencia);
                    }
                });

                galleryItems.addView(imageView);

                first = false;
            }
        }
    }

    private void hideGallery() {
        gallery.setVisibility(View.GONE);
        noImages.setVisibility(View.VISIBLE);
        // Drops thumbnails whose files no longer exist, for example after the last photo is
        // deleted.
        galleryItems.removeAllViews();

        deletePhoto.setEnabled(false);
    }

    private void showGalery() {
        gallery.setVisibility(View.VISIBLE);
        noImages.setVisibility(View.GONE);

        deletePhoto.setEnabled(true);
    }

    private void initViews() {
        noImages = (TextView) layoutView.findViewById(R.id.noImages);

        gallery = (RelativeLayout) layoutView.findViewById(R.id.gallery);
        galleryItems = (LinearLayout) layoutView.findViewById(R.id.gallery_items);

        fullImage = (ImageView) layoutView.findViewById(R.id.image);

        addPhoto = (Button) layoutView.findViewById(R.id.addPhoto);
        addPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    // Creates the destination file first so the camera app can write into it; any
                    // failure here or in starting the intent shows the error toast.
                    imageFile = ImagesManager.createNewSetalPicture(setalId);
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.photo_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        deletePhoto = (Button) layoutView.findViewById(R.id.deletePhoto);
        deletePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletion happens only if the user accepts; on dismissal nothing changes.
                ConfirmDialogNew dialog = ConfirmDialogNew.newInstance(getString(R.string.confirm_photo_delete), null);
                dialog.show(getFragmentManager(), "confirm");
                // The listener is assigned after show, so it is only in place if the dialog reads
                // mListener no earlier than when the user accepts.
                dialog.mListener = new ConfirmDialogNew.ConfirmDialogListener() {
                    public void onDialogAccept() {
                        try {
                            ImagesManager.deleteSetalPhoto(selectedPhoto);
                            // The setal's thumbnail is also removed, since it may come from the
                            // deleted photo; only after that is the gallery reloaded and the host
                            // notified.
                            ImagesManager.deleteSetalThumbnail(setalId);

                            loadGallery(setalId);

                            if (listener != null) {
                                listener.onPhotosChange();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        });
    }
}
