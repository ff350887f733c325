/*
 * Downloads a file whose address arrives as the "coursewareUrl" extra and shows it. PDFs render in
 * the embedded PDFView; other types go to FileOpen with their extension. initdata derives the file
 * name and extension and asks for the permissions in ConstastPermissonI.multiPermissionWRArr. The
 * download starts only from onSucceedBack, once those permissions are granted. On versions before
 * Android 6.0, initdata also launches CheckDataActivity with the same address.
 */
package com.gallalio.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.gallalio.base.ConstastPermissonI;
import com.gallalio.elication.R;
import com.pririlor.utils.FileOpen;
import com.github.barteksc.pdfviewer.PDFView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class PDFAct extends PermissonAct {
    private ImageView iv_detail_data_back;
    private PDFView pdfView;
    private String pdfUrl = "";
    private String pdfName = "";
    private String fileKey = "";


    @Override
    protected void onSucceedBack(int requestCode) {
        downFile();
    }

    @Override
    protected void onFailedBack(int requestCode) {
        ShowToast("请允许权限");
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_pdf);

    }

    @Override
    public void initView() {
        pdfView = (PDFView) findViewById(R.id.pdf);
        iv_detail_data_back = (ImageView) findViewById(R.id.iv_detail_data_back);
        iv_detail_data_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDFAct.this.finish();
            }
        });
    }

    @Override
    public void initdata() {
        pdfUrl = getIntent().getStringExtra("coursewareUrl");
        if (TextUtils.isEmpty(pdfUrl)) {
            pdfUrl = "";
            ShowToast("文件链接有问题");
        } else {
            // Query and fragment are cut off and the last path segment is kept, so an address
            // ending in /docs/report.pdf?v=2 gives the name "report.pdf".
            pdfName = pdfUrl.split("[?#]")[0];
            pdfName = pdfName.substring(pdfName.lastIndexOf("/") + 1);
            Log.d("tag", pdfUrl + "-----" + pdfName);
            String[] nameParts = pdfName.split("\\.");
            // The extension is the text after the last dot, "pdf" here; a name without a dot gives
            // an empty key.
            fileKey = nameParts.length > 1 ? nameParts[nameParts.length - 1] : "";
            Log.d("tag", pdfUrl + "-----" + pdfName + "----" + fileKey);
            // Permissions are requested only for a non-empty address, so an empty one downloads
            // nothing.
            setMultiPermission(ConstastPermissonI.multiPermissionWRArr);
            isBig22();
        }
    }

    @Override
    public void onClick(View v) {

    }


    private void downFile() {
        OkHttpUtils.get()
                .url(pdfUrl)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), pdfName) {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showProgress();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("tag", "下载失败");
                        cancleProgress();
                        ShowToast("文件下载失败");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        Log.d("tag", response.getPath());
                        cancleProgress();
                        // Only the exact lowercase "pdf" renders inline; "PDF" or any other
                        // extension goes to FileOpen.
                        if (fileKey.equals("pdf")) {
                            pdfView.fromFile(response).load();
                        } else {
                            FileOpen.openFileEx(response.getAbsolutePath(), fileKey, PDFAct.this);
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 10000 closes this screen.
        if (requestCode == 10000) {
            finish();
        }
    }

    private void isBig22() {  //兼容6.0 之前的版本
        // On API levels below 23 it opens CheckDataActivity with the same address; on 23 and above
        // it does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(PDFAct.this, CheckDataActivity.class);
            intent.putExtra("url", pdfUrl);
            startActivity(intent);
        }
    }
}
