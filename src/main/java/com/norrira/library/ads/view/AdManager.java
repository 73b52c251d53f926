/*
 * Turns ad records fetched by a loader into ad views and hands ready views out one at a time.
 * start configures the loader and calls requestAds, whose Handler receives the response, builds
 * one view per record through loadAds and reports status 2 or 1 to the listener. Each view is
 * registered with a LoadCounter, whose callback queues visible views in pendingAds. pollReadyAd
 * drains that queue and requests more once nothing is left or outstanding. setListener must be
 * called before start, because the callbacks use the listener without a null check.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.norrira.library.config.AdConfig;
import com.norrira.library.ads.AdLoadController;
import com.norrira.library.ads.AdLoader;
import com.norrira.library.ads.InfoWebActivity;
import com.norrira.library.ads.view.AdView.AdViewListener;
import com.norrira.library.ads.view.AdView.VisibilityListener;
import com.norrira.library.models.rest.NorriraModels.Adobj;
import com.norrira.library.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * AdView 管理器类
 * 
 * <li>负责协调调度AdLoader数据加载器和AdView对象
 */
public class AdManager implements AdLoadController, AdViewListener {

	private static final String TAG = AdManager.class.getName();
	
	private Context context;
	/**
	 * Created by the first start call and reused after that; its type is the images-package
	 * loader, not the AdLoader imported from the ads package.
	 */
	private com.norrira.library.images.AdLoader loader;
	private StatusListener listener;
	/**
	 * When true, showAd adds no view and only wires a click handler onto the host's existing
	 * views.
	 */
	private boolean compact;
	/**
	 * Set when a response has been handled and cleared when pollReadyAd issues a new request, so
	 * an empty queue triggers at most one request per response.
	 */
	private boolean contentLoaded;
	/**
	 * Views whose visibility callback reported true, oldest first; pollReadyAd takes from the
	 * front.
	 */
	private List<AdView> pendingAds = new ArrayList<AdView>();
	/**
	 * Replaced on every non-null response and null until the first one, which isLoadPending reads
	 * as nothing outstanding.
	 */
	private LoadCounter loadCounter = null;
	private AdConfig config;

	public AdManager(Context context, boolean compact, AdConfig adConfig) {
		this.compact = compact;
		this.context = context;
		config = adConfig;
	}

	/**
	 * 加载广告数据
	 * 
	 * @param adobjs 广告响应模型列表
	 */
	private void loadAds(List<Adobj> adobjs) {
		// A null list builds nothing and leaves the previous counter in place. Views are not
		// stored here; they reach pendingAds only through the LoadCounter registered on them.
		if (adobjs != null) {
			loadCounter = new LoadCounter(adobjs.size());
			for (Adobj adobj : adobjs) {
				if (compact) {
					BlankAdView view = new BlankAdView(context, adobj);
					view.setContentListener(this);
					view.setVisibilityListener(loadCounter);
				} else {
					if(AdLoader.isTypeOneAd(adobj)) {
						//纯图片广告
						ImageAdView view = new ImageAdView(context, adobj);
						view.setContentListener(this);
						view.setVisibilityListener(loadCounter);
					} else {
						//图文广告
						ImageTextAdView view = new ImageTextAdView(context, adobj);
						view.setContentListener(this);
						view.setVisibilityListener(loadCounter);
					}
				}
			}
		}
	}

	private void requestAds() {
		// The Handler is created without a looper argument, so it binds to the calling thread's
		// looper; start and pollReadyAd must therefore run on a thread that has one.
		loader.load(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				List<Adobj> adobjs = null;
				// Only what == 1 carries a list in obj; any other value is handled as an empty
				// result and reported as status 1.
				if (msg.what == 1) {
					@SuppressWarnings("unchecked")
					List<Adobj> loaded = (List<Adobj>) msg.obj;
					adobjs = loaded;
					Logger.log("handleMessage: load " + adobjs.size() + " NorriraModels.Adobj");
				}

				// Set before loadAds, so a later pollReadyAd may request again once this batch is
				// used up.
				contentLoaded = true;
				loadAds(adobjs);

				if (adobjs != null && adobjs.size() > 0) {
					//广告数据已加载
					listener.onStatusChanged(2, null);
				} else {
					//没有可用的广告信息
					listener.onStatusChanged(1, null);
				}
			}
		});
	}

	/**
	 * True while fewer callbacks than records of the latest batch have arrived: with 3 records and
	 * 2 callbacks it is true, and after the third it is false.
	 */
	private boolean isLoadPending() {
		return loadCounter != null && loadCounter.hasPending();
	}
	
	/**
	 * 展示广告在父容器中
	 * 
	 * <li>通过父容器和广告UI对象来展示广告
	 * 
	 * @param parent 广告容器
	 * @param view 广告UI对象
	 */
	public void showAd(ViewGroup parent, final AdView view) {
		if (parent != null && view != null) {
			if (!compact) {
				parent.addView(view.getView(), new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				// In compact mode nothing is added. The parent only becomes clickable if its
				// existing views match the ad's title, content or image size.
				if (BlankAdView.isAdContent(parent, view.getLoader())) {
					parent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AdManager.this.onAdContentSelected(view);
						}
					});
				}
			}

			// Runs in both modes; hideAd cancels it.
			view.getLoader().scheduleImpressionCheck(2000, parent);
		}
	}
	
	/**
	 * 关闭广告
	 * 
	 * <li>通过父容器和广告UI对象来隐藏广告
	 * 
	 * @param parent 广告容器
	 * @param view 广告UI对象
	 */
	public void hideAd(ViewGroup parent, AdView view) {
		if(parent != null && view != null) {
			if (!compact) {
				parent.removeView(view.getView());
			} else {
				parent.setOnClickListener(null);
			}
			view.getLoader().cancelImpression();
		}
	}

	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean stop() {
		return false;
	}

	/**
	 * 开启服务请求
	 * 
	 * @param appId 开发者APPID
	 */
	@Override
	public boolean start(String appId) {
		// Position id and max count are set only when the loader is first created, while version
		// and size are applied again on every call.
		if (loader == null) {
			loader = new com.norrira.library.images.AdLoader();
			loader.setAdMaxCount(1); //每次在服务端加载的广告条数
			loader.setPositionId(appId);
		}
		
		loader.setPversion("1.1");
		loader.setSize(config.width, config.height);
		
		requestAds();
		
		return true;
	}

	/**
	 * 获取准备好的广告UI对象
	 * 
	 * @return 准备好的广告UI对象
	 */
	public AdView pollReadyAd() {
		// The front ad is removed before its image is checked. Example: one queued ad with an
		// unloaded image and a fully reported batch gives null, the ad is discarded and a new
		// request goes out.
		AdView ad = null;
		if (pendingAds.size() > 0) { //取出列表中最前面的广告对象
			ad = pendingAds.get(0);
			pendingAds.remove(0);
		}
		//广告列表已取空，且没有正在加载的广告时，重新请求服务器
		if (pendingAds.size() == 0 && contentLoaded && !isLoadPending()) {
			requestAds();
			// Cleared so that polls made before the response arrives do not issue more requests.
			contentLoaded = false;
		}
		//如果没有取到广告对象，或者该广告图片未加载，则返回空
		return ad == null || !ad.getLoader().isImageLoaded() ? null : ad;
	}

	@Override
	public void onAdContentSelected(final AdView view) {
		// Reports status 5 and records the impression at once. When the loader supplies the click
		// URL, it opens that URL in InfoWebActivity with the ad title.
		listener.onStatusChanged(5, null);
		view.getLoader().scheduleImpressionNow();
		view.getLoader().requestClickUrl(new AdLoader.ClickUrlCallback() {
			@Override
			public void onClickUrlReady(String uri) {
				InfoWebActivity.displayInfo(context, uri, view.getLoader().getTitle());
			}
		});
	}

	/**
	 * Close taps from the closeable views end here and change nothing.
	 */
	@Override
	public void onAdContentClosed(AdView view) {
	}

	/**
	 * One counter per batch: it counts visibility callbacks against the number of records and
	 * feeds pendingAds.
	 */
	private class LoadCounter implements VisibilityListener {
		private int loadedCount = 0;
		private int expectedCount = 0;

		LoadCounter(int count) {
			expectedCount = count;
		}

		@Override
		public void onVisibilityChanged(AdView view, boolean visible) {
			// Every callback counts, visible or not, so a view that reports invisible still ends
			// the pending state.
			loadedCount++;
			if (visible) {
				pendingAds.add(view);
			}
			// Visible views are reported as status 4 with the view, and invisible ones as 3 with
			// null.
			listener.onStatusChanged(visible ? 4 : 3,
					visible == false ? null : view);
		}

		boolean hasPending() {
			return expectedCount > loadedCount;
		}
	}
}
