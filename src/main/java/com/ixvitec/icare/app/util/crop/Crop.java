/*
 * Builds the intent that starts CropImageActivity and reads its reply. of stores the source as the
 * intent's data and the output Uri as MediaStore.EXTRA_OUTPUT, asSquare adds a 1:1 aspect, and
 * start sends the intent under REQUEST_CROP.
 */
package com.ixvitec.icare.app.util.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Asks CropImageActivity to crop an image: Crop.of(source, output).asSquare().start(activity).
 * The result comes back to onActivityResult under REQUEST_CROP: RESULT_OK with getOutput, or
 * RESULT_ERROR with getError.
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	/**
	 * Differs from Activity's RESULT_OK and RESULT_CANCELED, so a failed crop can be told apart
	 * from both.
	 */
	public static final int RESULT_ERROR = 404;

	/**
	 * CropImageActivity reads these keys with a default of 0; when they are missing, the whole
	 * image is kept.
	 */
	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_ERROR = "error";

	private final Intent mCropIntent = new Intent();

	private Crop(Uri source, Uri output) {
		mCropIntent.setData(source);
		mCropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	}

	/** A crop of source, written to output. */
	public static Crop of(Uri source, Uri output) {
		return new Crop(source, output);
	}

	/** Crops the largest centred square. */
	public Crop asSquare() {
		mCropIntent.putExtra(EXTRA_ASPECT_X, 1);
		mCropIntent.putExtra(EXTRA_ASPECT_Y, 1);
		return this;
	}

	public void start(Activity activity) {
		// The class is set only at start, because it needs the activity as its context.
		mCropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(mCropIntent, REQUEST_CROP);
	}

	/** The Uri the cropped image was written to. */
	public static Uri getOutput(Intent result) {
		// Meant for a RESULT_OK reply; on an error reply there is no output extra.
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/** Why the crop failed. */
	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}
}
