/*
 * Exposes the ad display manager's nested activity as a final class in this package, with creation
 * left entirely to the parent.
 */
package com.norrira.library.external;

import android.os.Bundle;

import com.norrira.library.ads.view.AdDisplayManager;

public final class InterstitialActivity extends AdDisplayManager.AdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
