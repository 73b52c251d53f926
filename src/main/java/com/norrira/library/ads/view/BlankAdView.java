/*
 * Represents an ad in compact mode. It builds no layout, and all of its apply hooks are empty, so
 * it draws nothing itself. isAdContent instead decides whether a host's existing view tree already
 * shows this ad. It scans the tree recursively for a text view that matches the ad title or
 * content, or for an image or button whose drawable has the same intrinsic size as the loaded
 * bitmap.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.norrira.library.ads.AdLoader;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.StringUtils;

/**
 * 空白UI展示类
 */
public class BlankAdView extends AdView {

	private Context context;

	public BlankAdView(Context context, NorriraModels.Adobj adobj) {
		super(context, adobj);
		this.context = context;
	}

	@Override
	protected void applyVisibility(boolean isShow) {}

	@Override
	protected void applyBackgroundColor(int color) {}

	@Override
	protected void applyTextColors(int titleColor, int contentColor) {}

	@Override
	protected void applyImage(int resId, ScaleType scaleType) {}
	
	/**
	 * 判断view层次结构中是否包含广告的数据构成
	 * 
	 * @param view 判断的view
	 * @param loader 广告加载器
	 * @return 如果在view层次结构中找到广告的数据构成，则返回true，否则返回false
	 */
	public static boolean isAdContent(ViewGroup view, AdLoader loader) {
		// A one-element array lets every recursive call share a single result flag.
		boolean[] found = new boolean[] { false };
		scanViews(view, loader, found);
		return found[0];
	}
	
	/**
	 * 扫描view层次结构，注意是递归扫描
	 * 
	 * @param container view对象
	 * @param adLoader 广告加载器
	 * @param found 状态，是否在view层次结构中找到广告的数据构成
	 */
	private static void scanViews(ViewGroup container, AdLoader adLoader,
			boolean[] found) {
		// Once the flag is true, this check and the guard on each branch stop any further work, so
		// the first match wins.
		if (container != null && !found[0]) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				// Text views are compared with the loader's title, then its content, through
				// StringUtils.matches; a text view that shows neither goes on to the button test.
				if (child instanceof TextView && !found[0] && StringUtils.matches(
							((TextView) child).getText().toString(),
							adLoader.getTitle())) {
					found[0] = true;
				} else if (child instanceof TextView && !found[0] && StringUtils.matches(
							((TextView) child).getText().toString(),
							adLoader.getContent())) {
					found[0] = true;
				} else if (child instanceof ImageView && !found[0]
						&& adLoader.getBitmap() != null) {
					// Compared by size only, and only when a bitmap exists: a 320x50 drawable
					// matches a 320x50 bitmap, while a 320x100 one does not.
					Drawable drawable = ((ImageView) child).getDrawable();
					if (drawable != null) {
						found[0] = drawable.getIntrinsicWidth() == adLoader
								.getBitmap().getWidth()
								&& drawable.getIntrinsicHeight() == adLoader
										.getBitmap().getHeight();
					}
				} else if (child instanceof Button && !found[0]
						&& adLoader.getBitmap() != null) {
					// Button extends TextView, so a button reaches this test only after its text
					// matched neither title nor content; here its background is compared by size.
					Drawable drawable = child.getBackground();
					if (drawable != null) {
						found[0] = drawable.getIntrinsicWidth() == adLoader
								.getBitmap().getWidth()
								&& drawable.getIntrinsicHeight() == adLoader
										.getBitmap().getHeight();
					}
				} else if (child instanceof ViewGroup && !found[0]) {
					// Nested groups are searched depth first, in child order.
					scanViews((ViewGroup) child, adLoader, found);
				}
			}
		}
	}
}
