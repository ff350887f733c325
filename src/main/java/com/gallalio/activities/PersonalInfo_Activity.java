/*
 * Shows and edits the signed-in student's profile: on every resume it posts the stored token and
 * login account to the user-info service and fills the rows and avatar when the reply's result
 * code is "0". Network replies arrive on uiHandler under a message code, which sends each reply to
 * its parser. Tapping the avatar row requests permissions, then a bottom popup offers camera or
 * album; the image is posted as a multipart upload and then previewed. The phone and email rows
 * open ChangeDataActivity with the cached value, while the logout and account-cancellation rows
 * clear stored credentials and go to LoginActivity.
 */
package com.gallalio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.BaseBean;
import com.gallalio.entity.LogOut;
import com.gallalio.entity.PersonEntity;
import com.gallalio.entity.StudentUserInfo;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.Constants;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.ImageloaderUtils;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfo_Activity extends PermissonAct implements Constant,View.OnClickListener {
    private TextView tvPhoneNumber,tvName,tvSex,tvBirthday,tvScoll,tvClassName;
    private ImageView iv_center_back;
    private RelativeLayout row_icon;
    private RelativeLayout rl_email;
    private ImageView iv_ps_user;
    /**
     * Album file path, set in onActivityResult before the album upload and decoded again by
     * handler case 1003 for the preview; it stays empty until an album pick succeeds.
     */
    private String path = "";
    private ProgressDialog progressDialog;//加载框
    private RelativeLayout row_contact_No;
    private TextView tv_email_no;
    private RelativeLayout rl_logout_acc;
    /**
     * email and tel_num cache the last non-blank values from the profile reply so onClick can pass
     * them to ChangeDataActivity; they stay empty if the server never sends them.
     */
    private String email = "";
    private String tel_num = "";
    TextView tv_logout;
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not just once in initView, makes edits saved in
        // ChangeDataActivity show up when the user comes back here.
        getUserData();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal_center);
        // Registering with AppManager lets that helper track this activity alongside the app's
        // other screens.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onSucceedBack(int requestCode) {
        // Permission-granted callback from the PermissonAct flow started by the avatar row; only
        // then is the camera/album chooser shown.
        showPopwindow();
    }

    @Override
    protected void onFailedBack(int requestCode) {
        ShowToast("请允许权限");
    }

    @Override
    public void initView() {
        //联系电话
        tvPhoneNumber = findViewById(R.id.unfinish);
        //姓名
        tvName = findViewById(R.id.tv_Myname);
        //性别
        tvSex = findViewById(R.id.tv_Woman);
        //生日
        tvBirthday = findViewById(R.id.tv_YMD);
        //学校
        tvScoll = findViewById(R.id.tv_Soft);
        //班级
        tvClassName = findViewById(R.id.tv_class);
        //返回
        iv_center_back = findViewById(R.id.iv_center_back);
        row_icon = findViewById(R.id.row_icon);
        iv_ps_user = (ImageView)findViewById(R.id.iv_ps_user);
        tv_email_no = (TextView)findViewById(R.id.tv_email_no);
        row_contact_No = (RelativeLayout)findViewById(R.id.row_contact_No);
        rl_email = (RelativeLayout)findViewById(R.id.rl_email);
        tv_logout = (TextView)findViewById(R.id.tv_logout);
        iv_center_back.setOnClickListener(this);
        row_contact_No.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        //初始化加载框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_iv_user));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        tv_logout.setOnClickListener(this);
        row_icon.setOnClickListener(this);
        rl_logout_acc = (RelativeLayout)findViewById(R.id.rl_logout_acc);
        rl_logout_acc.setOnClickListener(this);

    }
    /**
     * Created as a field on the main thread, so every reply posted here is handled on the UI
     * thread. Codes 1001, 1002 and 1008 carry a JSONObject in msg.obj; 1003 is an empty message
     * from the album upload.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    parseJson((JSONObject) msg.obj);
                    break;
                case 1002:
                    parseUserInfo((JSONObject) msg.obj);
                    break;
                case 1008:
                    parseLogoutAccJson((JSONObject) msg.obj);
                    break;
                case 1003:
                    BitmapFactory.Options opts =new BitmapFactory.Options();
                    // The first decode with inJustDecodeBounds only fills outWidth and outHeight,
                    // so the image's size is known before any pixels are loaded.
                    opts.inJustDecodeBounds = true;
                    opts.inPreferredConfig= Bitmap.Config.ARGB_8888;
                    BitmapFactory.decodeFile(path, opts);
                    int w = opts.outWidth;
                    int h = opts.outHeight;
                    float hh = 100f;// 设置高度
                    float ww = 100f;// 设置宽度
                    int scale = 1;// 初始化缩放比
                    float heightRatio = 0;
                    float widthRatio = 0;
                    if (w > ww || h > hh) {
                        widthRatio = w / ww;// 获取宽和目标宽的比例
                        heightRatio = h / hh;// 获取高和目标高的比例
                    }
                    opts.inJustDecodeBounds = false;// 设置为读取像素
                    // Example: a 400x300 photo gives ratios 4 and 3, so inSampleSize is 4 and
                    // about 100x75 pixels are decoded. An image within 100x100 leaves both ratios
                    // at 0, and BitmapFactory treats a sample size below 1 as 1.
                    scale = (int) Math.max(widthRatio, heightRatio);// 只取一个比例值
                    opts.inSampleSize = scale;
                    WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeFile(
                            path, opts));
                    Bitmap bitmap = weakBitmap.get();
                    // The result is always stretched to exactly 100x100, so the original aspect
                    // ratio is not kept.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);// 创建指定宽高的bitmap
                    iv_ps_user.setImageBitmap(bitmap);
                    break;
            }
        }
    };
    /**
     * Sends the token and login account from shared preferences; the reply comes back as message
     * 1002 and goes to parseUserInfo.
     */
    public void getUserData() {
        Map<String, Object> param = new HashMap<String, Object>();
        String token = SharedPrefsUtil.getValue(this,"token","");
        String loginAccount = SharedPrefsUtil.getValue(PersonalInfo_Activity.this,"loginAccount","");
        param.put(Normally.USERTOKEN,token );
        param.put(Normally.LOGINACCOUNT,loginAccount);
        MyInterfaceIml myInterfaceIml = new MyInterfaceIml(PersonalInfo_Activity.this);
        myInterfaceIml.requestData(uiHandler,1002,"https://m.campus-portal.example/service/student/info/getUserInfo/0",param);
    }
    void setViewForInfo(StudentUserInfo.Result obj){
        // Each field overwrites its view only when non-null and non-blank, so a missing value
        // leaves whatever the row already showed.
        if(null!=obj.getTel()&&!obj.getTel().trim().isEmpty()){
            tvPhoneNumber.setText(obj.getTel());
            tel_num = obj.getTel();
        }
        if(null!=obj.getName()&&!obj.getName().trim().isEmpty()){
            tvName.setText(obj.getName());
        }
        if(null!=obj.getSex()&&!obj.getSex().trim().isEmpty()){
            tvSex.setText(obj.getSex());
        }
        if(null!=obj.getBirthDate()&&!obj.getBirthDate().trim().isEmpty()){
            tvBirthday.setText(obj.getBirthDate());
        }
        if(null!=obj.getCollege()&&!obj.getCollege().trim().isEmpty()){
            tvScoll.setText(obj.getCollege());
        }
        if(null!=obj.getClassName()&&!obj.getClassName().trim().isEmpty()){
            tvClassName.setText(obj.getClassName());
        }
        if(null!=obj.getHeadPortrait()&&!obj.getHeadPortrait().trim().isEmpty()){
            ImageloaderUtils.showImgaeWithPh1(obj.getHeadPortrait(),iv_ps_user,R.drawable.icon01);
        }
        // Email is checked with TextUtils.isEmpty instead of trim, so a whitespace-only email is
        // still shown and cached.
        if(!TextUtils.isEmpty(obj.getEmail())){
            tv_email_no.setText(obj.getEmail());
            email = obj.getEmail();
        }
    }
    /**
     * Reply arrives as message 1001 and is handled by parseJson. It is called from the logout
     * dialog before the token is cleared.
     */
    public void requestLogout() {
        Map<String, Object> param = new HashMap<String, Object>();
        String token = SharedPrefsUtil.getValue(this,"token","");
        String loginAccount = SharedPrefsUtil.getValue(PersonalInfo_Activity.this,"loginAccount","");
        param.put(Normally.USERTOKEN,token );
        param.put(Normally.LOGINACCOUNT,loginAccount);
        MyInterfaceIml myInterfaceIml = new MyInterfaceIml(PersonalInfo_Activity.this);
        myInterfaceIml.requestData(uiHandler,1001,"https://m.campus-portal.example/service/user/logout/0",param);
    }
    private void parseLogoutAccJson(JSONObject jsonObject) {
        Log.d("van",jsonObject.toString());
        BaseBean baseBean = GsonUtil.GsonToBean(jsonObject, BaseBean.class);
        // Only resultCode "0" clears the token, saved password and remember flag and opens
        // LoginActivity; any other code just shows the failure toast and keeps the user here.
        if(baseBean.resultCode.equals("0")){
            showToast("注销成功");
            SharedPrefsUtil.putValue(this,"token","");
            SharedPrefsUtil.putValue(this,"PWD","");
            SharedPrefsUtil.putValue(this,"ISCHECK",false);
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            showToast("注销失败");
        }
    }
    private void parseJson(JSONObject jsonObject) {
        Log.d("van",jsonObject.toString());
        LogOut logOut = GsonUtil.GsonToBean(jsonObject, LogOut.class);
        if(logOut!=null){
            // The LogOut result is compared as a string: "1" shows the success toast and "0" is
            // only logged; other values do nothing.
            if(logOut.getResult().equals("1")){
                Toast.makeText(PersonalInfo_Activity.this,getString(R.string.logout_success),Toast.LENGTH_SHORT).show();
            }
            if(logOut.getResult().equals("0")){
                Log.d("tag",jsonObject.toString());
            }
        }
    }
    private void parseUserInfo(JSONObject jsonObject) {
        Log.d("van",jsonObject.toString());
        StudentUserInfo studentUserInfo = GsonUtil.GsonToBean(jsonObject, StudentUserInfo.class);
        // The view is updated only when the bean parsed, resultCode is "0" and a result object
        // exists; anything else is silently ignored.
        if(studentUserInfo!=null&&"0".equals(studentUserInfo.getResultCode())&&studentUserInfo.getResult()!=null){
            setViewForInfo(studentUserInfo.getResult());
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.row_icon://点击更换头像
                // The avatar change does not start directly; it waits for the permission result
                // delivered to onSucceedBack or onFailedBack.
                this.setMultiPermission(multiPermissionWRCArr);
                break;
            case R.id.iv_center_back:
                finish();
                break;
            case R.id.row_contact_No:
                // ChangeDataActivity gets the current value under "change" and a label for the row
                // under "hang".
                Intent intent = new Intent(this,ChangeDataActivity.class);
                intent.putExtra("change",tel_num);
                intent.putExtra("hang","手机号");
                startActivity(intent);
                break;
            case R.id.rl_email:
                Intent intent1 = new Intent(this,ChangeDataActivity.class);
                intent1.putExtra("change",email);
                intent1.putExtra("hang","邮箱");
                startActivity(intent1);
                break;
            case R.id.tv_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("您确定退出登录吗?");
                builder.setNegativeButton("取消",null);
                final AlertDialog dialog = builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // requestLogout reads the token from preferences before it is cleared on the
                        // next line. Reversing the two would send an empty token. The activity
                        // finishes without waiting for the reply.
                        requestLogout();
                        SharedPrefsUtil.putValue(PersonalInfo_Activity.this,"token","");
                        Intent intent = new Intent(PersonalInfo_Activity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }})
                        .create();
                dialog.show();
                break;
            case R.id.rl_logout_acc:
                // Account cancellation is sent at once; navigation happens only after the reply in
                // parseLogoutAccJson.
                logoutAcc();
                break;
        }
    }
    /**
     * <5> 注销账号
     */
    private void logoutAcc() {
        Map<String, Object> params = new HashMap<>();
        String token = SharedPrefsUtil.getValue(PersonalInfo_Activity.this, "token", "");
        String loginAccount = SharedPrefsUtil.getValue(PersonalInfo_Activity.this, "loginAccount", "");
        params.put(Normally.USERTOKEN, token);
        params.put(Normally.LOGINACCOUNT, loginAccount);
        // accStatus is sent as the integer 2 together with the usual token and account pair; the
        // reply is routed as message 1008.
        params.put("accStatus",2);
        MyInterfaceIml myInterfaceIml = new MyInterfaceIml(this);
        myInterfaceIml.requestData(uiHandler,1008,"https://m.campus-portal.example/service/user/setAccStatus/0",params);
    }
    private void showPopwindow() {
        LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popwindowlayout,null);
        // Full width, content height; being focusable with a background drawable lets it take
        // focus and close on an outside touch.
        final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        //设置窗口显示的位置
        window.showAtLocation((View) this.findViewById(R.id.iv_ps_user), Gravity.BOTTOM,0,0);
        TextView first = (TextView)view.findViewById(R.id.first);
        TextView second = (TextView)view.findViewById(R.id.second);
        TextView third = (TextView)view.findViewById(R.id.third);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCamare();
                window.dismiss();
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album pick uses request code 3, which onActivityResult resolves to a file path
                // before uploading.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,3);
                window.dismiss();
            }
        });
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }
    /**
     * The name is fixed when the activity object is built, so every camera shot in this instance
     * writes to the same file and the camera upload always reads it.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory(),
            getPhotoFileName());

    private void getCamare() {
        // From Android N on, handing a file Uri to another app is refused, so the capture target
        // goes through the FileProvider with a read grant; older versions pass the plain file Uri.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri= FileProvider.getUriForFile(PersonalInfo_Activity.this,
                    "com.gallalio.elication.fileprovider", tempFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        }else{
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // 下面这句指定调用相机拍照后的照片存储的路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempFile));
            startActivityForResult(intent, 1);
        }
    }
    /**
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName() {
        // The pattern quotes PNG as a literal prefix, followed by the date and time to the second
        // and a .png suffix.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'PNG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 camera, 3 album, 4 crop. For the camera, only the result code decides
        // whether to continue (a camera given an output file usually returns no data); the image
        // itself is read from tempFile.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                return;
            } else {
                Log.i("van",tempFile.getAbsolutePath()+"----"+tempFile.length());
                setPicToView(data);
            }

        } else if (requestCode == 3) {
            if (data == null)
                return;
            // 读取相册图片路径
            Uri uri = data.getData();
            // Resolves the picked content Uri to a file path through the DATA column. That path is
            // both uploaded and later decoded for the preview. A provider without that path fails
            // the change.
            Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA },
                    null, null, null);
            // A null cursor maps to index -1, so the check below stops before the cursor is
            // touched; the short-circuit order of the three tests matters.
            int actual_image_column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (actual_image_column_index < 0 || !cursor.moveToFirst() || cursor.getString(actual_image_column_index) == null) {
                Toast.makeText(PersonalInfo_Activity.this,"更改头像失败",Toast.LENGTH_SHORT).show();
                return;
            }
            path = cursor.getString(actual_image_column_index);
            // path is assigned before the upload because its success callback sends message 1003,
            // which decodes this same path for the preview.
            progressDialog.show();
            uploadAlbumAvatar(new File(path));
        } else if (requestCode == 4) {
            if (data != null)
                setPicToView(data);
        }
    }

    /**
     * <1> 调用系统裁剪功能
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 4);
    }
    private void setPicToView(Intent picData) {
        // The Intent argument is not read; the upload always takes the camera's output in
        // tempFile.
        progressDialog.show();
        File file = new File(tempFile.getAbsolutePath());
        uploadCameraAvatar(file);
    }

    /**
     * <3> 保存裁剪之后的图片数据，生成文件
     *
     * @param photo
     */
    private void saveCropPic(Bitmap photo) {
        // The bitmap is compressed as JPEG at full quality into memory and then written over
        // tempFile; write errors are only printed, and both streams are closed in finally.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(baos.toByteArray());
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <4> 通过网络访问传递头像给后台
     */
    private void uploadAlbumAvatar(File file){
        // Multipart POST with loginAccount, userToken and the file itself; failures dismiss the
        // dialog and show a toast, and exceptions while building the request are only printed.
        try {
            HttpUtils httpUtils = new HttpUtils();
            String token = SharedPrefsUtil.getValue(this,"token","");
            String loginAccount = SharedPrefsUtil.getValue(PersonalInfo_Activity.this,"loginAccount","");
            RequestParams params = new RequestParams();
            params.addBodyParameter("loginAccount",loginAccount);
            params.addBodyParameter("userToken",token);
            params.addBodyParameter("file",file);
            httpUtils.send(HttpRequest.HttpMethod.POST,"https://m.campus-portal.example/service/student/info/update/0",params,new RequestCallBack<String>(){
                @Override
                public void onFailure(HttpException e, String s) {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(PersonalInfo_Activity.this,"更改头像失败",Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.d("van", responseInfo.result);
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsObj = new JSONObject(responseInfo.result);
                        PersonEntity bean = GsonUtil.GsonToBean(jsObj,PersonEntity.class);
                        // Only resultCode "0" updates the shared head-portrait URL in
                        // Constants.img_url and Constants.vo so other screens can read it.
                        if(bean.getResultCode().equals("0")){
                            Constants.img_url = bean.getResult().getHeadPortrait();
                            Constants.vo.setHeadPortrait(bean.getResult().getHeadPortrait());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The preview is redrawn through uiHandler case 1003, which downsamples the
                    // local file at path rather than loading the server URL.
                    uiHandler.sendEmptyMessage(1003);
                    Toast.makeText(PersonalInfo_Activity.this,"更改头像成功",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same request as uploadAlbumAvatar, but the reply body is only logged; on success Glide shows
     * the local tempFile as the new avatar.
     */
    private void uploadCameraAvatar(File file){
        try {
            HttpUtils httpUtils = new HttpUtils();
            String token = SharedPrefsUtil.getValue(this,"token","");
            String loginAccount = SharedPrefsUtil.getValue(PersonalInfo_Activity.this,"loginAccount","");
            RequestParams params = new RequestParams();
            params.addBodyParameter("loginAccount",loginAccount);
            params.addBodyParameter("userToken",token);
            params.addBodyParameter("file",file);
            httpUtils.send(HttpRequest.HttpMethod.POST,"https://m.campus-portal.example/service/student/info/update/0",params,new RequestCallBack<String>(){
                @Override
                public void onFailure(HttpException e, String s) {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(PersonalInfo_Activity.this,"更改头像失败",Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.d("van", responseInfo.result);
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    Glide.with(PersonalInfo_Activity.this).load(tempFile).into(iv_ps_user);
                    Toast.makeText(PersonalInfo_Activity.this,"更改头像成功",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
