/*
 * Shows one of two web pages in a WebView with JavaScript on: the about page built from head and
 * aboutUs when the intent's flag extra is 0 or absent, or a fixed privacy-policy page for any
 * other flag, with the title set to match. The back image closes the screen.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.elication.R;

public class AboutActivity extends Activity implements OnClickListener,Constant{

	private WebView wv_about;
	private ImageView iv_about_back;
	private TextView tv_title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		initView();
		WebSettings webSettings = wv_about.getSettings();
		webSettings.setJavaScriptEnabled(true);
		Intent intent = getIntent();
		// A missing extra defaults to 0, so callers that pass no flag get the about page.
		int flag = intent.getIntExtra("flag", 0);
		String url;
		if(flag==0){
			tv_title.setText("关于我们");
			url=head+aboutUs;
		}else {
			tv_title.setText("用户协议及隐私政策");
			url="http://privacy.cloudclass.example/User_Privacy_Protocol.html";
		}
		wv_about.loadUrl(url);
		wv_about.setWebViewClient(new HelloWebViewClient());
		webSettings.setSupportZoom(true); // 支持缩放
		// Stops the WebView from offering to store passwords typed into these pages.
		webSettings.setSavePassword(false);
		wv_about.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv_about.setWebChromeClient(new WebChromeClient());
		setClick();
	}

	private void initView() {
		iv_about_back = (ImageView) findViewById(R.id.iv_about_back);
		wv_about = (WebView) findViewById(R.id.wv_about);
		tv_title = (TextView)findViewById(R.id.tv_title);
	}

	/**
	 * Loading the link in the same WebView and returning true keeps every tapped link inside this
	 * screen instead of handing it to another app.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			wv_about.loadUrl(url);
			return true;
		}
	}

	private void setClick() {
		iv_about_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_about_back:
			finish();
			break;

		}
		
	}

}
