/*
 * Turns raw camera preview frames into the numbers the measurement works with. The frame decoders
 * share the fixed-point helpers: luma scales the Y sample, and clamp limits the summed value and
 * scales it back. The per-frame averages fill fixed-length sample windows, which leftShift slides
 * forward and dRedDivideDBlue differentiates.
 */
package com.ixvitec.icare.app.util.physicalexamination;

/**
 * Reads camera preview frames (YUV420SP, as the camera gives them: a Y plane, then one V,U pair
 * per 2x2 block) for the pulse and blood-oxygen measurement: colour averages of a frame and the
 * sample windows built from them.
 */
public final class ImageProcessing {

	/**
	 * The mean red value (0-255) of a frame.
	 */
	public static int decodeYUV420SPtoRedAvg(byte[] yuv420sp, int height, int width) {
		int frameSize = width * height;
		long sum = 0;
		for (int j = 0, yp = 0; j < height; j++) {
			// Each chroma row serves two pixel rows, so rows 0 and 1 both read the chroma row that
			// starts at frameSize.
			int uvp = frameSize + (j >> 1) * width;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				// One chroma pair covers two neighbouring pixels, so it is read on even columns
				// only and reused on the odd ones.
				if ((i & 1) == 0) {
					// red needs only V; U, the pair's second byte, is skipped
					v = (0xff & yuv420sp[uvp]) - 128;
					uvp += 2;
				}
				// 1634 is 1.596 * 1024, the V weight of red in the same fixed point.
				sum += clamp(luma(yuv420sp[yp]) + 1634 * v);
			}
		}
		// The long sum divided by the pixel count gives the mean; a 320x240 frame is divided by
		// 76800.
		return (int) (sum / frameSize);
	}

	/**
	 * Decodes a frame into rgb, three bytes per pixel in the order R, G, B, and returns rgb.
	 */
	public static byte[] decodeYUV420SP(byte[] rgb, byte[] yuv420sp, int width, int height) {
		int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				if ((i & 1) == 0) {
					// The pair is stored V first, then U, and each is centred on 128.
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}
				int y = luma(yuv420sp[yp]);
				// R, G and B sit at 3 * the pixel index, so rgb must hold at least 3 * width *
				// height bytes.
				rgb[yp * 3] = (byte) clamp(y + 1634 * v);
				rgb[yp * 3 + 1] = (byte) clamp(y - 833 * v - 400 * u);
				rgb[yp * 3 + 2] = (byte) clamp(y + 2066 * u);
			}
		}
		return rgb;
	}

	/**
	 * The mean of the first width * height values, each read as 0-255.
	 */
	public static double average(byte[] values, int width, int height) {
		int size = width * height;
		long sum = 0;
		for (int i = 0; i < size; i++) {
			// & 0xff reads each byte as 0-255, so 0xff counts as 255 and not as -1.
			sum += values[i] & 0xff;
		}
		// A width or height of 0 gives 0.0 / 0, which is NaN.
		return (double) sum / size;
	}

	/**
	 * Drops the first n samples of the window: the rest move to the front and the freed end
	 * becomes 0. Shifting by the window's length empties it.
	 */
	public static double[] leftShift(double[] values, int n) {
		// kept never drops below 0, so an n larger than the window also empties it. For example, a
		// window of length 5 shifted by 2 moves its last 3 values to positions 0-2 and zeroes
		// positions 3-4.
		int kept = Math.max(values.length - n, 0);
		System.arraycopy(values, values.length - kept, values, 0, kept);
		java.util.Arrays.fill(values, kept, values.length, 0);
		return values;
	}

	/**
	 * For each pair of neighbouring samples, the change of red divided by the change of blue.
	 */
	public static double[] dRedDivideDBlue(double[] red, double[] blue) {
		// The result is one shorter than red, and blue must be at least as long as red. Two equal
		// neighbouring blue samples divide by zero and give infinity or NaN.
		double[] result = new double[red.length - 1];
		for (int i = 0; i < result.length; i++) {
			result[i] = (red[i + 1] - red[i]) / (blue[i + 1] - blue[i]);
		}
		return result;
	}

	/*
	 * YUV to RGB after ITU-R BT.601 (video range), in fixed point scaled by 1024: luma gives
	 * 1.164 * (Y - 16), the callers add the V and U terms, clamp brings the sum back to 0-255.
	 */
	private static int luma(byte y) {
		// 1192 is 1.164 * 1024; a Y below 16 counts as 16, which is black.
		return 1192 * Math.max((0xff & y) - 16, 0);
	}

	private static int clamp(int value) {
		// 262143 is 2^18 - 1, the largest value that still shifts down to 255. A sum of 300000 is
		// held at 262143 and gives 255; a negative sum gives 0.
		return Math.max(0, Math.min(262143, value)) >> 10;
	}
}
