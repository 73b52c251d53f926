/*
 * Exposes the full-screen ad's nested activity as a final class here, and creation is handled
 * entirely by the parent.
 */
package com.norrira.library.external;

import android.os.Bundle;

import com.norrira.library.ads.view.FullScreenAd;

public final class InterstitialFullActivity extends FullScreenAd.AdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
