/*
 * Static helpers that format byte counts, inspect camera flash and facing, build a padded
 * TextView, render a view to a bitmap, and check whether the installed APK carries a native
 * library for the device's ABI. The native-library path runs from hasMediaEncodeSo through
 * hasFileSo, which asks getCpuType for an ABI directory name and scans the package's zip entries
 * under lib/<abi>/. The only shared state is the public CAMERA_FACING_OPPOSITE_MODELS set, which
 * both camera-facing lookups read.
 */
package com.im;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util
{
  private static final String X86 = "x86";
  private static final String X86_64 = "x86_64";
  private static final String ARMEABI = "armeabi";
  private static final String ARMEABI_V7A = "armeabi-v7a";
  private static final String ARM64_V8A = "arm64-v8a";
  private static String TAG = "Util";

  /**
   * Models in this set get the front and back facing constants swapped by getCameraFacingBack and
   * getCameraFacingFront. The set is public and mutable, so entries can be added at runtime.
   */
  public static HashSet<String> CAMERA_FACING_OPPOSITE_MODELS = new HashSet<>(
    Arrays.asList(new String[] { "MI 2S" }));

  /**
   * The rounding mode is BigDecimal.ROUND_DOWN, so values are truncated. With mbScale 1, 1572864
   * bytes gives "1.5MB". Anything below one MB falls back to KB: 512000 bytes with kbScale 1 gives
   * "500.0KB".
   */
  public static String bytes2KOrM(long bytes, int mbScale, int kbScale) {
    String resultStr = null;
    BigDecimal filesize = new BigDecimal(bytes);
    BigDecimal megabyte = new BigDecimal(1048576);
    float returnValue = filesize.divide(megabyte, mbScale, BigDecimal.ROUND_DOWN).floatValue();
    if (returnValue >= 1.0F)
      resultStr = returnValue + "MB";
    else {
      BigDecimal kilobyte = new BigDecimal(1024);
      returnValue = filesize.divide(kilobyte, kbScale, BigDecimal.ROUND_DOWN).floatValue();
      resultStr = returnValue + "KB";
    }
    return resultStr;
  }

  /**
   * Returns false in four cases: a null camera, a null current flash mode, a null or empty
   * supported-mode list, or a list whose only entry is FLASH_MODE_OFF. Any other list counts as
   * having a flash.
   */
  public static boolean hasFlash(Camera camera)
  {
    if (camera == null) {
      return false;
    }
    Camera.Parameters parameters = camera.getParameters();
    if (parameters.getFlashMode() == null) {
      return false;
    }
    List<String> supportedFlashModes = parameters.getSupportedFlashModes();
    return (supportedFlashModes != null) && (!supportedFlashModes.isEmpty()) && ((supportedFlashModes.size() != 1) || (
      !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)));
  }

  /**
   * For "MI 2S", which is in the set, this returns CAMERA_FACING_FRONT; any other model gets
   * CAMERA_FACING_BACK.
   */
  public static int getCameraFacingBack(String model) {
    return CAMERA_FACING_OPPOSITE_MODELS.contains(model) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  public static int getCameraFacingFront(String model) {
    return CAMERA_FACING_OPPOSITE_MODELS.contains(model) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
  }


  public static TextView createTextViewWithBackgroud(Context mContext, int layoutWidth,
                                                     int layoutHeight, int paddingLeftPixel, int paddingRightPixel,
                                                     int bgResId, int textSizeSp, int textColorId, int gravityId,
                                                     String text) {

    TextView titleTV = new TextView(mContext);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
    titleTV.setLayoutParams(lp);

    // A size of zero or less keeps the TextView's default text size.
    if (textSizeSp > 0) {
      titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }
    titleTV.setText(text);
    // setTextColor(int) treats the value as a packed color, not a resource id.
    titleTV.setTextColor(textColorId);
    titleTV.setBackgroundResource(bgResId);

    titleTV.setGravity(gravityId);
    // Padding is read after setBackgroundResource because setting a background applies the
    // drawable's own padding. The extra pixels are then added on top of it, on the left and right
    // only.
    int pl = titleTV.getPaddingLeft();
    int pt = titleTV.getPaddingTop();
    int pr = titleTV.getPaddingRight();
    int pb = titleTV.getPaddingBottom();
    titleTV.setPadding(pl + paddingLeftPixel, pt, pr + paddingRightPixel, pb);
    return titleTV;
  }

  public static Bitmap convertViewToBitmap(View view) {
    // UNSPECIFIED specs let the view take its preferred size, and laying it out at the origin
    // applies that size before the drawing cache is built.
    view.measure(
        View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED));
    view.layout(0, 0, view.getMeasuredWidth(),
        view.getMeasuredHeight());
    view.buildDrawingCache();
    return view.getDrawingCache();
  }

  /**
   * Returns an ABI directory name, or an empty string when nothing matches. On Lollipop and later
   * the 64-bit list is searched first for arm64-v8a or x86_64, then the 32-bit list. In the 32-bit
   * list any ABI containing "armeabi", including "armeabi-v7a", yields "armeabi".
   */
  private static String getCpuType() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
        for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
          if (abi.equals(ARM64_V8A)) {
            return ARM64_V8A;
          }
          if (abi.equals(X86_64)) {
            return X86_64;
          }
        }
      }
      if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
        for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
          if (abi.contains(ARMEABI)) {
            return ARMEABI;
          }
          if (abi.equals(X86))
            return X86;
        }
      }
    }
    else {
      // Older releases expose only CPU_ABI and CPU_ABI2, which are checked in this order; the
      // first two tests use contains and the rest use exact equality.
      if ((Build.CPU_ABI.contains(ARMEABI)) || (Build.CPU_ABI2.contains(ARMEABI)))
      {
        return ARMEABI;
      }if ((Build.CPU_ABI.contains(ARMEABI_V7A)) || (Build.CPU_ABI2.contains(ARMEABI_V7A)))
      {
        return ARMEABI_V7A;
      }if ((Build.CPU_ABI.equals(ARM64_V8A)) || (Build.CPU_ABI2.equals(ARM64_V8A)))
      {
        return ARM64_V8A;
      }if ((Build.CPU_ABI.equals(X86_64)) || (Build.CPU_ABI2.equals(X86_64)))
      {
        return X86_64;
      }if ((Build.CPU_ABI.equals(X86)) || (Build.CPU_ABI2.equals(X86))) {
        return X86;
      }
    }
    return "";
  }

  /**
   * Returns false on an IOException, or when lib/<abi>/ has entries but none for lib<name>.so. It
   * also returns false when the ABI is x86 or x86_64 and the library is absent; otherwise it
   * returns true, even with no lib/<abi>/ entries at all. For example, arm64-v8a with
   * "MediaEncode" looks for lib/arm64-v8a/libMediaEncode.so: an APK holding only
   * lib/arm64-v8a/libfoo.so gives false, while one with no lib/arm64-v8a/ entries gives true.
   */
  public static boolean hasFileSo(Context mContext, String mFileSoName)
  {
    String cpuType = getCpuType();
    String soLibDirPath = "lib/" + cpuType + "/";
    String soLibPath = "lib/" + cpuType + "/lib" + mFileSoName + ".so";

    boolean existMatchCpuTypeSoLib = false;
    boolean existMatchCpuTypeSo = false;
    try
    {
      ApplicationInfo aInfo = mContext.getApplicationInfo();

      String zipPath = aInfo.sourceDir;
      ZipFile zf = new ZipFile(zipPath);

      Enumeration<? extends ZipEntry> entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();

        if (entry.getName().startsWith(soLibDirPath)) {
          if (Config.IS_DEBUG)
            Log.d(TAG, "existMatchCpuTypeSoLib:" + entry.getName());
          existMatchCpuTypeSoLib = true;
        }

        if (entry.getName().startsWith(soLibPath)) {
          if (Config.IS_DEBUG)
            Log.d(TAG, "existMatchCpuTypeSo:" + entry.getName());
          existMatchCpuTypeSo = true;
          // An entry that matches the library path also matches the directory prefix, so both
          // flags are already set and the scan can stop.
          break;
        }
      }
      zf.close();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    if ((existMatchCpuTypeSoLib) && (!existMatchCpuTypeSo)) {
      return false;
    }

    if (((cpuType.equals(X86)) || (cpuType.equals(X86_64))) && 
      (!existMatchCpuTypeSo)) {
      return false;
    }
    return true;
  }

  public static boolean hasMediaEncodeSo(Context mContext)
  {
    boolean bSo = true;
    String strCpuType = getCpuType();

    // ARM ABIs count as having the library without opening the APK; every other result goes
    // through the zip scan.
    if ((strCpuType.equals(ARMEABI_V7A)) || (strCpuType.equals(ARMEABI))) {
      bSo = true;
    } else {
      bSo = hasFileSo(mContext, "MediaEncode");
    }
    return bSo;
  }
}
