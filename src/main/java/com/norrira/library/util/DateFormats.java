/*
 * Shared static formatters for compact dates and millisecond timestamps in the default locale,
 * plus one image-loader display setup that caches in memory and on disk and honours EXIF
 * orientation.
 */
package com.norrira.library.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /**
     * SimpleDateFormat keeps mutable state, so threads sharing these static instances need outside
     * synchronization.
     */
    public final static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    public final static DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

    public final static DisplayImageOptions config = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();


}
