package com.lorbelia.statussaver;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;

/**
 * Base activity for permission requests. Subclasses get onPermissionsGranted only when every
 * requested permission is granted. Otherwise the activity finishes.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    private SparseIntArray mErrorString;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorString = new SparseIntArray();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // sum of the elements of the grantResults = 0 when allowed otherwise not
        int count = 0;
        for (int i : grantResults) {
            count += i;
        }

        // An empty grantResults array means the request was cancelled, and it is treated as a
        // denial.
        if (grantResults.length > 0 && count == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            finish(); //because the permission is denied
        }
    }

    /**
     * Requests the Permissions.
     * If the permission has been denied previously (and the user selected "never ask again")
     * again thus it returns false
     *
     * @param requestedPermissions The requested permissions.
     * @param stringId         The string resource stored for the request code.
     * @param requestCode      The request code result, provided by the user to the
     *                         onRequestPermissionsResult result.
     */
    public void requestAppPermissions(@NonNull String[] requestedPermissions,
                                      @StringRes int stringId, int requestCode) {
        // mErrorString is created in onCreate, so this must be called only after super.onCreate.
        mErrorString.put(requestCode, stringId);

        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermissionRationale = false;

        for (String permission : requestedPermissions) {
            // Granted counts as 0 and denied as -1, so the sum stays at PERMISSION_GRANTED only
            // when every permission is already held.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        // When everything is already held, the callback runs immediately and no dialog is shown.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            // Both branches make the same request, so the rationale flag does not change
            // behaviour.
            if (shouldShowRequestPermissionRationale) {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        }
    }

    /**
     * Callback with the requested permissions.
     *
     * @param requestCode The request code passed in.
     */
    public abstract void onPermissionsGranted(int requestCode);
}
