/*
 * Does all its work in onCreate, in one pass on the main thread: decode, cut, write and finish, so
 * the result reaches the caller as soon as the activity opens. Any exception along the way, from a
 * missing or undecodable image to a failed write, becomes the error result instead.
 */
package com.ixvitec.icare.app.util.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by Crop: reads the image at the intent's data Uri, cuts the largest centred rectangle
 * of the asked aspect (the whole image when none is asked), writes it as a JPEG to the
 * MediaStore.EXTRA_OUTPUT Uri and finishes with RESULT_OK, or with Crop.RESULT_ERROR and the
 * error. It shows nothing.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Bitmap source = decode(intent.getData());
			int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
			int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
			int width = source.getWidth();
			int height = source.getHeight();
			if (aspectX > 0 && aspectY > 0) {
				// The cross products are compared in long so they cannot overflow. For a 4000x3000
				// image at 1:1, 4000 > 3000, so the width is cut to 3000 * 1 / 1 = 3000.
				if ((long) width * aspectY > (long) height * aspectX) {
					width = height * aspectX / aspectY;
				} else {
					// The other case: a 3000x4000 image at 1:1 keeps its width and cuts its height
					// to 3000.
					height = width * aspectY / aspectX;
				}
			}
			// Half of the leftover goes on each side to centre the cut: (4000 - 3000) / 2 = 500
			// pixels from the left.
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
					(source.getHeight() - height) / 2, width, height);
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (Exception e) {
			// The exception travels as a Serializable extra, which Crop.getError casts back.
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		}
		// finish runs on both paths, so the caller always gets exactly one result.
		finish();
	}

	private Bitmap decode(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode; throwing here sends that case
			// down the error path.
			if (bitmap == null) {
				throw new IOException("Not an image: " + uri);
			}
			return bitmap;
		} finally {
			// The input stream is closed even when decoding fails.
			in.close();
		}
	}
}
