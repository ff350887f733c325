package com.gallalio.activities;

import android.widget.Toast;

import com.gallalio.base.ConstastPermissonI;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Base for screens that need runtime permissions. setMultiPermission asks for the given
 * permissions through AndPermission and reports the outcome to the subclass, calling
 * onSucceedBack(200) when they are granted and onFailedBack(400) when they are denied. It also
 * offers short toast helpers.
 */
public abstract class PermissonAct extends BaseActivity implements ConstastPermissonI {
    protected abstract void onFailedBack(int requestCode);

    protected abstract void onSucceedBack(int requestCode);


    /**
     * Uses the context field inherited from BaseActivity; the codes passed back are fixed and not
     * tied to the permissions requested.
     */
    protected void setMultiPermission(String... permission) {
        AndPermission.with(context)
                .runtime()
                .permission(permission)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // Permissions are allowed.
                        onSucceedBack(200);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // Permissions are not allowed.
                        onFailedBack(400);
                    }
                }).start();
    }

    final private static int REQUEST_CODE_PERMISSION_SIGLE = 100;
    final private static int REQUEST_CODE_PERMISSION_Multi = 101;
    final private static int REQUEST_CODE_SETTING = 300;

    /**
     * Shows a short toast built from a string resource id.
     */
    protected void showToast(int resId) {
        Toast.makeText(this,resId,Toast.LENGTH_SHORT).show();
    }
    protected void showToast(String res) {
        Toast.makeText(this,res,Toast.LENGTH_SHORT).show();
    }

}
