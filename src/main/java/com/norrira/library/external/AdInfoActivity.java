/*
 * Exposes the library's web info activity under this package and adds nothing beyond the inherited
 * creation.
 */
package com.norrira.library.external;

import android.os.Bundle;

import com.norrira.library.ads.InfoWebActivity;

public class AdInfoActivity extends InfoWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
