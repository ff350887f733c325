/*
 * Sends JSON POST requests and hands their results back to the caller's Handler. requestData turns
 * the parameter map into a JSON body with JSON accept and content-type headers and adds it to the
 * shared queue. On success the listener checks resultNoLoginCode and either shows a blocking
 * dialog that leads back to LoginActivity or posts the whole response as a Message under the
 * caller's what code. Network errors are only logged, so the caller's Handler receives nothing
 * then.
 */
package com.gallalio.Interface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gallalio.activities.LoginActivity;
import com.pririlor.utils.LogTools;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All instances share one Volley queue, started by the first one, so a request costs no new
 * threads.
 */
public class MyInterfaceIml implements MyInterface, Constant {
	
	/**
	 * Used to build the expired-login dialog and to start LoginActivity, so it should be an
	 * Activity still showing when the response arrives.
	 */
	private Context mContext;
	/**
	 * Volley请求队列
	 */
	private static RequestQueue queue;

	public MyInterfaceIml(Context context) {
		this.mContext = context;
		if (queue == null) {
			// Built from the application context so the static queue does not keep the first
			// activity alive.
			queue = Volley.newRequestQueue(mContext.getApplicationContext());
		}
	}

	@Override
	public void requestData(Handler handler, int what, String url,Map<String, Object> map) {
		JSONObject jb = new JSONObject(map);
		JsonObjectRequest jsr = new JsonObjectRequest(Method.POST, url, jb,myRequestSuccessListener(handler, what),new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogTools.logWb("网络异常"+error.toString());
			}
		}) { @Override public Map<String, String>
			getHeaders(){ HashMap<String, String> headers = new
			HashMap<String, String>(); headers.put("Accept", "application/json");
			headers.put("Content-Type", "application/json; charset=UTF-8"); return
			headers; } };
		queue.add(jsr);
	 }	
	 
	private Response.Listener<JSONObject> myRequestSuccessListener(final Handler handler,final int what) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					// getString throws when the key is absent, and the response is then only
					// printed and never reaches the handler; "-99" is the code that triggers the
					// login dialog.
					String resultCode = jsonObject.getString("resultNoLoginCode");
					if (resultCode != null && resultCode.equals("-99")) {
						goLogin();
					} else {
						sendScuess(handler,response,what);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	protected void sendScuess(Handler handler, Object object, int what) {
		// The message is queued to the handler's looper, so the caller's handleMessage runs on
		// that thread with msg.what set to the caller's code.
		Message message = new Message();
		message.what = what;
		message.obj = object;
		handler.sendMessage(message);
	}
	
	private void goLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("用户信息已过期,请重新登录");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				// The stored token is blanked before the login screen opens.
				SharedPrefsUtil.putValue(mContext, "token", "");
				mContext.startActivity(intent);
			}
		}).create().show();
	}
}
