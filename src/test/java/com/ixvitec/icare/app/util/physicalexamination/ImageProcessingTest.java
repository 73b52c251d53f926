/*
 * Checks ImageProcessing's NV21 decoding against one uniform frame whose colour is known. It then
 * checks how the sliding sample window shifts left.
 */
package com.ixvitec.icare.app.util.physicalexamination;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class ImageProcessingTest {

	@Test
	public void readsAFramesColoursAndShiftsTheSampleWindow() {
		// a 4x2 NV21 frame of one colour: Y 120, V 160, U 128 is R 172, G 95, B 121
		int width = 4, height = 2;
		// NV21 holds width*height Y bytes, then one interleaved V,U pair for each 2x2 block: 4x2
		// gives 8 + 4 = 12 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 120);
		// V goes at the even offsets and U at the odd ones, the order NV21 uses.
		for (int i = width * height; i < frame.length; i += 2) {
			frame[i] = (byte) 160;
			frame[i + 1] = (byte) 128;
		}
		// Height comes before width in this call, but width comes first in decodeYUV420SP.
		assertEquals(172, ImageProcessing.decodeYUV420SPtoRedAvg(frame, height, width));
		byte[] rgb = ImageProcessing.decodeYUV420SP(new byte[width * height * 3], frame, width, height);
		assertEquals(172, rgb[0] & 0xff);
		assertEquals(95, rgb[1] & 0xff);
		assertEquals(121, rgb[2] & 0xff);
		// The average of two 121s over width 2 and height 1 is 121.
		assertEquals(121.0, ImageProcessing.average(new byte[]{(byte) 121, (byte) 121}, 2, 1), 0);

		// the oldest samples leave the window; shifting by its length empties it
		assertArrayEquals(new double[]{2, 3, 0}, ImageProcessing.leftShift(new double[]{1, 2, 3}, 1), 0);
		assertArrayEquals(new double[]{0, 0, 0}, ImageProcessing.leftShift(new double[]{1, 2, 3}, 3), 0);
	}
}
