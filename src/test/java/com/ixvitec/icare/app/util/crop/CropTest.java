/*
 * Runs Crop end to end: the caller asks for a square crop, the recorded start-for-result intent is
 * handed to CropImageActivity, and the finished screen's result code and intent are checked. A 60
 * x 20 striped PNG checks that the crop picks the centred square and writes it to the output file,
 * and a text file checks the error result. Native graphics mode makes bitmaps hold real pixels,
 * which the colour check needs.
 */
package com.ixvitec.icare.app.util.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

	/** Starts the crop of source from an activity and runs the crop screen it asks for. */
	private static ShadowActivity crop(Activity caller, File source, File output) {
		Crop.of(Uri.fromFile(source), Uri.fromFile(output)).asSquare().start(caller);
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		// The request code that Crop starts the crop screen with; a caller's onActivityResult
		// would match on it.
		assertEquals(6709, started.requestCode);
		// Only create() runs, yet the screen is already finishing, so the crop and its result are
		// done during creation.
		CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, started.intent).create().get();
		assertTrue(screen.isFinishing());
		return shadowOf(screen);
	}

	@Test
	public void cropsTheCentredSquareOrReportsTheError() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// 60 x 20: red, green and blue thirds; the centred square is the green one
		Bitmap image = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 20; y++) {
				image.setPixel(x, y, x < 20 ? Color.RED : x < 40 ? Color.GREEN : Color.BLUE);
			}
		}
		File source = new File(caller.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(source);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File output = new File(caller.getCacheDir(), "cropped");

		// The first crop uses the striped PNG.
		ShadowActivity result = crop(caller, source, output);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Uri uri = Crop.getOutput(result.getResultIntent());
		assertEquals(Uri.fromFile(output), uri);
		Bitmap cropped = BitmapFactory.decodeFile(uri.getPath());
		assertEquals(20, cropped.getWidth());
		assertEquals(20, cropped.getHeight());
		// The 20 x 20 square spans x 20 to 39 of the source, so cropped pixel (10, 10) comes from
		// source (30, 10), in the green third. The bounds accept any strongly green pixel rather
		// than exactly Color.GREEN.
		int pixel = cropped.getPixel(10, 10);
		assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);

		// a file that is no image: error result 404 with the reason
		File text = new File(caller.getCacheDir(), "notes.txt");
		FileOutputStream textOut = new FileOutputStream(text);
		textOut.write("not an image".getBytes("UTF-8"));
		textOut.close();
		// The same output file is reused; the failed crop is judged only by its result code and
		// error.
		result = crop(caller, text, output);
		assertEquals(404, result.getResultCode());
		assertNotNull(Crop.getError(result.getResultIntent()).getMessage());
	}
}
