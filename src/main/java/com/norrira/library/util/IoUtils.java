/*
 * Closes any number of closeables, logging failures instead of throwing.
 */
package com.norrira.library.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    // closes each one that is there, going on past failures
    public static void closeAll(Closeable... closeables) {
        // Only IOException is caught; an unchecked exception from one close ends the loop and
        // skips the rest.
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    Logger.w("close failed " + e);
                }
            }
        }
    }
}
