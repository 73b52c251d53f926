/*
 * Tests Util under Robolectric: size formatting, the camera-facing swap for listed phone models,
 * and finding a native library inside the APK.
 */
package com.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bytes2KOrMTruncatesAndFallsBackToKB() {
		// 1572864 is exactly 1.5 × 1048576, so the MB form is used.
		assertEquals("1.5MB", Util.bytes2KOrM(1572864, 1, 1));
		assertEquals("1.9MB", Util.bytes2KOrM(2086666, 1, 1)); // 1.99 MB, cut not rounded
		// 512000 / 1024 = 500 exactly, which is below a megabyte.
		assertEquals("500.0KB", Util.bytes2KOrM(512000, 1, 1));
		// 1048575 is one byte short of 1048576, so KB is used: 1048575 / 1024 = 1023.999, cut to
		// 1023.9.
		assertEquals("1023.9KB", Util.bytes2KOrM(1048575, 2, 1)); // 0.99 MB -> KB
	}

	@Test
	public void cameraFacingIsSwappedForListedModels() {
		ShadowBuild.setModel("MI 2S");
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, Util.getCameraFacingBack(Build.MODEL));
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, Util.getCameraFacingFront(Build.MODEL));
		// The model check is case-sensitive, so the lowercase name gets the usual facings.
		ShadowBuild.setModel("mi 2s");
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, Util.getCameraFacingBack(Build.MODEL));
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, Util.getCameraFacingFront(Build.MODEL));
	}

	@Test
	public void hasFileSoLooksInTheApkUnderTheCpuFolder() throws Exception {
		// With arm64-v8a as the supported 64-bit ABI, the lookup reads the lib/arm64-v8a folder.
		ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
		File apk = tmp.newFile("app.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libMediaEncode.so"));
			zip.write(new byte[] {0x7f, 'E', 'L', 'F'});
		}
		Context context = RuntimeEnvironment.getApplication();
		// Pointing sourceDir at the zip makes it the APK that hasFileSo reads.
		context.getApplicationInfo().sourceDir = apk.getPath();

		// The name MediaEncode is found as the entry libMediaEncode.so.
		assertTrue(Util.hasFileSo(context, "MediaEncode"));
		assertTrue(Util.hasMediaEncodeSo(context));
		assertFalse(Util.hasFileSo(context, "Other")); // folder there, library not

		context.getApplicationInfo().sourceDir = new File(tmp.getRoot(), "missing.apk").getPath();
		// A missing APK gives false rather than an exception.
		assertFalse(Util.hasFileSo(context, "MediaEncode"));
	}
}
