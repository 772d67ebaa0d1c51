package com.brirodor.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.brirodor.base.util.PermissionUtils;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Base of every screen: asks for the permissions the screen declares and reports when they are
 * all granted.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The permissions this screen needs; null or empty for none.
     */
    protected String[] getRequiredPermissions() {
        return null;
    }

    /**
     * Called once every permission of getRequiredPermissions() is granted.
     */
    protected void onPermissionsGranted() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getRequiredPermissions();
        if (PermissionUtils.hasAllPermissions(this, permissions)) {
            onPermissionsGranted();
            return;
        }
        PermissionUtils.requestPermissions(this, new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    onPermissionsGranted();
                } else {
                    Toast.makeText(BaseActivity.this, AppResourceIds.StringIds.permission_denied, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> requests, PermissionToken token) {
                Toast.makeText(BaseActivity.this, AppResourceIds.StringIds.permission_required, Toast.LENGTH_LONG).show();
                token.continuePermissionRequest();
            }
        }, permissions);
    }
}
