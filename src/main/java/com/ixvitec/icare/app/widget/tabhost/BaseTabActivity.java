/*
 * Base activity that pairs a TabHost with a swipeable ViewPager, so that each tab shows one
 * fragment. Subclasses supply the layout, fragments, titles and optional icons through the
 * abstract hooks, which onCreate calls in a fixed order before the views are wired. A single
 * BaseTabHostAdapter is registered as the pager adapter, the pager's page-change listener and the
 * TabHost's tab-change listener. An optional underline indicator is attached to the same pager.
 */
package com.ixvitec.icare.app.widget.tabhost;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.util.Utils;
import com.ixvitec.icare.app.widget.pageindicator.UnderlinePageIndicatorEx;
import com.ixvitec.icare.app.widget.pageindicator.ViewPagerIsEnableSliding;

import java.util.List;

/**
 * <p>
 * 类描述：基本的tabActivity
 */
public abstract class BaseTabActivity extends AppCompatActivity {

	/** TAB_INDEX_DIAL. */
	private static final int TAB_INDEX_DIAL = 0;

	/** TAG_TABHOST. */
	private static final String TAG_TABHOST = "tab";

	/** The m layout inflater. */
	protected LayoutInflater mLayoutInflater;

	/** The m title. */
	private String[] mTitles;

	/** The m tab host. */
	protected TabHost mTabHost;

	/** The m tab widget. */
	protected TabWidget mTabWidget;

	/** The m tab host adapter. */
	private BaseTabHostAdapter mTabHostAdapter;

	/** The m current tab position. */
	private int mCurrentTabPosition = TAB_INDEX_DIAL;

	/** The m viewpager. */
	private ViewPagerIsEnableSliding mViewpager;

	/** The tv title. */
	private TextView tvTitle;

	/** The iv icon. */
	private ImageView ivIcon;

	/** The tv un read msg. */
	private TextView tvUnReadMsg;

	/** The m icons. */
	private int[] mIcons;

	/** The tab indicator. */
	private RelativeLayout tabIndicator;

	/** The m fragments. */
	private List<Fragment> mFragments;

	/** The m underline page indicator. */
	private UnderlinePageIndicatorEx mUnderlinePageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. Fragments must be fetched before initUI builds the adapter from
		// them, and titles and icons before initTabHost creates one tab per title; afterOnCreate
		// runs once the tabs exist.
		beforeSetContentView();
		setContentView(setLayoutId());
		mFragments = setTabFragments();
		mTitles = setTabHostTitles();
		mIcons = setTabHostIcons();
		initUI();
		initTabHost();
		afterOnCreate();
	}

	/**
	 * Inits the view.
	 */
	private final void initUI() {
		mUnderlinePageIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
		mViewpager = (ViewPagerIsEnableSliding) findViewById(R.id.base_tab_pager);
		// The layout must contain the pager, android.R.id.tabhost and android.R.id.tabs. setup()
		// must run before tabs are added to a TabHost that was found by id.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		if (Utils.hasHoneycomb()) {
			mTabWidget.setDividerDrawable(null);
		}
		mTabHostAdapter = new BaseTabHostAdapter(this, mTabHost, mFragments, mViewpager);
		mViewpager.setAdapter(mTabHostAdapter);
		mViewpager.addOnPageChangeListener(mTabHostAdapter);
		mTabHost.setOnTabChangedListener(mTabHostAdapter);
		// The underline indicator is optional; if the layout lacks it, this wiring is skipped.
		if (mUnderlinePageIndicator != null) {
			mUnderlinePageIndicator.setViewPager(mViewpager);
			mUnderlinePageIndicator.setFades(false);
			mUnderlinePageIndicator.setOnPageChangeListener(mTabHostAdapter);
		}
	}

	/**
	 * Sets the up tab host.
	 */
	private final void initTabHost() {
		// One fragment is required per title; a count mismatch aborts onCreate with this
		// exception.
		if (mFragments.size() != mTitles.length) {
			throw new IllegalStateException("Fragments and titles must be the same");
		}
		addTabs();
	}

	/**
	 * Adds the tabs.
	 */
	private final void addTabs() {
		mLayoutInflater = LayoutInflater.from(this);
		for (int i = 0; i < mTitles.length; i++) {
			// With a non-empty icon array, mIcons[i] is read for every title, so it needs at least
			// as many entries as there are titles. A null or empty array selects the text-only top
			// indicator layout.
			if (mIcons != null && mIcons.length > 0) {
				tabIndicator = (RelativeLayout) mLayoutInflater.inflate(R.layout.tab_indicator, mTabWidget, false);
				tvTitle = (TextView) tabIndicator.findViewById(R.id.tabbar_title_tv);
				ivIcon = (ImageView) tabIndicator.findViewById(R.id.tabbar_icon_iv);
				tvTitle.setText(mTitles[i]);
				ivIcon.setBackgroundResource(mIcons[i]);
				ivIcon.setVisibility(View.VISIBLE);
			} else {
				tabIndicator = (RelativeLayout) mLayoutInflater.inflate(R.layout.tab_indicator_top, mTabWidget, false);
				tvTitle = (TextView) tabIndicator.findViewById(R.id.tabbar_title_tv);
				tvTitle.setText(mTitles[i]);
			}
			// Tabs are tagged "tab0", "tab1" and so on by position. After the loop, tabIndicator,
			// tvTitle and ivIcon hold only the last tab's views.
			mTabHostAdapter.buildTabSpec(TAG_TABHOST + String.valueOf(i), tabIndicator);
		}
		mTabHostAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取viewPager.
	 */
	public ViewPagerIsEnableSliding getViewPager() {
		return mViewpager;
	}

	/**
	 * 设置 setCurrentTab.
	 * 
	 * @param position
	 *            tab索引
	 */
	protected void setCurrentTab(int position) {
		mCurrentTabPosition = position;
		// Changing the TabHost's tab fires the adapter's tab-change listener registered in initUI.
		mTabHost.setCurrentTab(position);
	}

	/**
	 * 预加载界面个数 setOffscreenPageLimit.
	 * 
	 * @param number
	 *            预加载个数
	 */
	protected void setOffScreenPageLimit(int number) {
		mViewpager.setOffscreenPageLimit(number);
	}

	/**
	 * tab是否可以滑动.
	 * 
	 * @param isSliding
	 *            是否可以滑动
	 */
	protected void setTabSlidingEnable(boolean isSliding) {
		mViewpager.setSlidingEnabled(isSliding);
	}

	/** 加载主Tab标题 需要在onCreate()方法内设置. */
	protected abstract String[] setTabHostTitles();

	/** 加载主Tab图标 需要在onCreate()方法内设置. */
	protected abstract int[] setTabHostIcons();

	/**
	 * Returns the layout passed to setContentView; it must hold every view that initUI looks up.
	 */
	protected abstract int setLayoutId();

	protected abstract List<Fragment> setTabFragments();

	/**
	 * Runs after super.onCreate and before setContentView.
	 */
	protected abstract void beforeSetContentView();

	protected abstract void afterOnCreate();
}
