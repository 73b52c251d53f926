/*
 * Shows a fixed web page for health tracking. It passes the page address, the WebView and the
 * progress bar to the base class's loadStaticUrl. The back key first steps back through the
 * WebView's history and, when there is none, brings the home screen forward without finishing.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixvitec.icare.app.R;

/**
 * 
 * 功能简述 健康轨迹主界面 <br />
 * 
 */
public class HealthLocusActivity extends BaseWebActivity
{
	private WebView wb;
	private ProgressBar progressBar;
	
	@Override
	protected void beforeSetContentView()
	{
		
	}
	
	@Override
	protected int setLayoutId()
	{
		return R.layout.activity_health;
	}
	
	@Override
	protected void initViews()
	{
		wb = (WebView) findViewById(R.id.activity_health_wb);
		progressBar = (ProgressBar) findViewById(R.id.activity_health_progressBar);
	}
	
	@Override
	protected void initData()
	{
		// 加载链接
		String url = "http://www.health-server.example:8015/UserData/ActiveUser";
		loadStaticUrl(url, wb, progressBar);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key satisfies this test; every other key goes to the default handler.
		if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Web history is used up first, so each press goes back one page until none is left.
			if(wb.canGoBack())
			{
				wb.goBack();
			}
			else
			{
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
