/*
 * Loads a courseware preview page into a WebView. setData stores the page values and pid. initData
 * then requests the preview for that pid and page, so setData must be called first or both values
 * are sent as 0. The reply arrives on uiHandler with code 1007. parseJson then either loads the
 * returned URL or shows the server's message. Links followed inside the page stay in the same
 * WebView through HelloWebViewClient.
 */
package com.pririlor.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.bean.PreviewCourseware;
import com.gallalio.elication.R;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LookCoursewareFragment extends BaseFragment  implements Constant{

	
	private WebView webView;
	/**
	 * totalCount is stored but never sent. The request uses only pid and currentCount, the latter
	 * as imgNum.
	 */
	private int currentCount,totalCount,pid;


	/**
	 * Code 1007 must match the code getData passes to requestData.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1007) {
				parseJson((JSONObject) msg.obj);
			}
		};
	};

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_look_courseware, null);
		
		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);//显示放大、预览按钮
		// With overview mode, the page is laid out at its own viewport width and then zoomed out
		// to fit the view. The zoom settings let the user enlarge it again.
		webView.getSettings().setUseWideViewPort(true); //调整到适合webview的大小
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// Set before any page loads, so navigation from the first page is already kept in place.
		webView.setWebViewClient(new HelloWebViewClient());
		webView.getSettings().setSupportZoom(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setSavePassword(false);
		
		return view;
	}

	@Override
	public void initData() {
		getData();
	}
	
	public void setData(int currentCount, int totalCount, int pid){
		this.currentCount = currentCount;
		this.totalCount = totalCount;
		this.pid = pid;
	}
    private void getData(){
        Map<String, Object> parameter = new HashMap<String, Object>();
        String token = SharedPrefsUtil.getValue(getActivity(),"token","");
		String account = SharedPrefsUtil.getValue(getActivity(),"loginAccount","");
        parameter.put("userToken", token);
        parameter.put("loginAccount", account);
        parameter.put("pid", pid);
        parameter.put("imgNum", currentCount);
        // Logs the pid and page number that are about to be sent, for example "42----3".
        Log.e("tag", pid+"----"+currentCount);
        new MyInterfaceIml(getActivity()).requestData(uiHandler, 1007, "https://m.course-portal.example/service/student/course/previewCourseware/0", parameter);

    }

    public void parseJson(JSONObject response) {
    	PreviewCourseware mCourseWare = GsonUtil.GsonToBean(response, PreviewCourseware.class);
    	Log.e("tag", response.toString());
        // If the conversion gives null, nothing is loaded and no tip is shown.
        if (mCourseWare != null) {
            if (mCourseWare.getResultCode().equals("0")) {
            	if(mCourseWare.getResult() != null){
            		Log.e("--url", mCourseWare.getResult());
            		
            		// The result string is used directly as the address to load.
            		webView.loadUrl(mCourseWare.getResult());
            	}
			}else{
				// Any code other than "0" shows the server's resultMsg as a tip.
				showTip(mCourseWare.getResultMsg());
			}
        }

    }
    private class HelloWebViewClient extends WebViewClient{

    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		webView.loadUrl(url);
    		return true;
    	}
    }
}
