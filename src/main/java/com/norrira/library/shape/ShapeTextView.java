/*
 * A TextView whose background and pressed text color come from a ShapeDelegate, which callers
 * reach through getDelegate. The view re-applies the shape after every layout, and in pill mode it
 * first sets the corner radius to half the current height.
 */
package com.norrira.library.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShapeTextView extends TextView {
    private ShapeDelegate delegate;
    
    public ShapeTextView(Context context) {
        this(context, null);
    }
    
    public ShapeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ShapeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        delegate = new ShapeDelegate(this, context, attrs);
    }
    
    public ShapeDelegate getDelegate() {
        return delegate;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // The height is known only after layout, so pill radii are recomputed here, and both
        // branches end in a refresh.
        if (delegate.isPill()) {
            // setCornerRadius takes dp; rounded up so the ends stay fully round
            delegate.setCornerRadius((int) Math.ceil(getHeight() / 2f / getResources().getDisplayMetrics().density));
        } else {
            delegate.refresh();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square mode uses the size from the previous layout, so the first measure pass is
        // unaffected. For a view last laid out at 80x40, the side becomes max(80, 40) = 80, and
        // both dimensions are forced to exactly 80.
        if (delegate.isSquare() && getWidth() > 0 && getHeight() > 0) {
            int n = Math.max(getWidth(), getHeight());
            super.onMeasure(MeasureSpec.makeMeasureSpec(n, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(n, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
