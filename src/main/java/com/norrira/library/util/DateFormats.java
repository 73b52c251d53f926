package com.norrira.library.util;

import com.norrira.library.util.image.display.DisplayOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    public final static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    public final static DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

    public final static DisplayOptions config = new DisplayOptions.Builder()
            .a(true)
            .b(true)
            .c(true)
            .a();


}
