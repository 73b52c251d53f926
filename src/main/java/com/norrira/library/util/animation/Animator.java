/*
 * Cross-fades two views over 500 ms, telling a delegate when the change starts and when the
 * incoming fade ends.
 */
package com.norrira.library.util.animation;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Changes one view for another: the new one fades in over the old one, which fades out.
 */
public class Animator {

    public interface AnimationDelegate {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private static final long DURATION = 500;

    // from may be null (nothing shown yet)
    public void animate(View from, View to, final AnimationDelegate delegate) {
        delegate.onAnimationStart();
        if (from != null) {
            // A view's property animator keeps its listener, so clearing it stops the end callback
            // of an earlier cross-fade on this view from firing again; the old view stays in place
            // at alpha 0.
            from.animate().alpha(0f).setDuration(DURATION).setListener(null);
        }
        to.setAlpha(0f);
        to.animate().alpha(1f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Also runs when the fade is cancelled, since a cancelled animation reports its
                // end as well.
                delegate.onAnimationEnd();
            }
        });
    }
}
