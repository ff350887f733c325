/*
 * Downloads the file named by the intent's URL extra to external storage on a background thread
 * and lets the user open it when done. down_file streams the response into a file and reports
 * through handler with codes 0, 2 and 1; the handler toggles the spinner and reveals the view
 * button. fileName is set by the download thread and read by the button, so the button only has a
 * file to open after code 2.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallalio.elication.R;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.FileOpen;
import com.pririlor.utils.FileUtils;
import com.pririlor.utils.Normally;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckDataActivity extends Activity {

	private ImageView iv_back;
	private Button bt_chakan;
	private String fileName,fileUrl,dir,localTempImgDir;
	private ProgressDialog pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_data);
		AppManager.getAppManager().addActivity(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_chakan = (Button) findViewById(R.id.bt_chakan);
		fileUrl=getIntent().getStringExtra(Normally.URL);
		// Root of external storage with a trailing slash; the view button joins it with fileName.
		localTempImgDir= Environment.getExternalStorageDirectory()+"/";

		// Network calls may not run on Android's main thread, so the download runs here; it can
		// report before pb is assigned, which is why the handler checks pb for null.
		new Thread() {//下载线程
			@Override
			public void run() {
				down_file(fileUrl, localTempImgDir);
			}
		}.start();

//进度条
		pb = new ProgressDialog(this);
		// 设置 ProgressDialog 的提示框信息
		pb.setMessage("正在加载，请稍后...");
		// 设置对话框可取消
		pb.setCancelable(true);
		// 设置对话框样式为圆形进度
		pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置对话框样式为不明确的进度  个数无法确定
		pb.setIndeterminate(true);

		bt_chakan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the fixed string "ppt" whatever the downloaded file's extension.
				FileOpen.openFileEx(localTempImgDir+fileName, "ppt", CheckDataActivity.this);
			}
		});
		
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 0 means the body is about to be read and shows the spinner. 2 means the download is done and
	 * reveals the view button. 1 means an IOException: the spinner goes and a toast tells. Nothing
	 * is shown once the screen is closing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			switch (msg.what) {
			case 2:
				bt_chakan.setVisibility(View.VISIBLE);
				if(pb!=null)
					pb.dismiss();
				break;
			case 0:
				Toast.makeText(CheckDataActivity.this, getString(R.string.file_download), Toast.LENGTH_SHORT).show();
				if(pb!=null)
					pb.show();
				break;
			case 1:
				if(pb!=null)
					pb.dismiss();
				Toast.makeText(CheckDataActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	private void down_file(String url, String path) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL myURL = new URL(url);
			// Keeps the leading slash: a URL ending in /docs/a.ppt gives "/a.ppt".
			fileName=url.substring(url.lastIndexOf("/"));
			conn = (HttpURLConnection) myURL.openConnection();
			is = conn.getInputStream();
			FileUtils fileUtils = new FileUtils();
			fileUtils.creatSDDir("");
			File file = fileUtils.creatSDFile(fileName);
			fos = new FileOutputStream(file);
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			byte[] buf = new byte[1024];
			conn.connect();
			handler.sendEmptyMessage(0);
			while (true) {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
			}
			handler.sendEmptyMessage(2);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} finally {
			// Both streams are closed whether the copy finished or failed, and the connection is
			// released after them.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
	}

}
