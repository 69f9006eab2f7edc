/*
 * Requests Android runtime permissions one at a time and reports the outcome to one static
 * IPermission listener. onCreate passes the codes from the launching Intent to openPermission.
 * That method asks for the first recognised code and keeps the rest in remainingPermissions. Each
 * granted result re-enters openPermission with the remainder. The activity finishes on a denial or
 * when the list runs out, and it then calls permissionDenied or permissionGranted. setIPermission
 * must be called before the activity starts, because the result handler calls the listener without
 * a null check.
 */
package com.calsavio.matrutil;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity{

    public static final String REQUEST_PERMISSIONS = "permissions";
    public static final int REQUEST_PERMISSION_LOCATION = 100;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 101;
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 102;
    public static final int REQUEST_PERMISSION_CAMERA = 103;

    private static IPermission iPermission;

    /**
     * Codes still to be requested after the one in progress, or null when no request is in
     * progress.
     */
    private List<Integer> remainingPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent must carry extras holding an Integer list under REQUEST_PERMISSIONS. Without
        // extras, getExtras() returns null and this line throws.
        ArrayList<Integer> permissions = getIntent().getExtras()
                .getIntegerArrayList(REQUEST_PERMISSIONS);
        this.openPermission(permissions);
    }

    /**
     * Issues the request for the first known code and keeps the rest to be requested one at a
     * time as results arrive. Codes that match no case are skipped silently.
     */
    public void openPermission(List<Integer> avlPermissions) {
        // next is the index just past the current code, so each iteration stores only the codes
        // that follow it.
        int next = 0;
        for (Integer avlPermission : avlPermissions) {
            next++;
            // The sublist is copied, so reassigning the field does not disturb this loop, even
            // when avlPermissions is the previous remainingPermissions. Example: [100, 7, 103]
            // requests location and keeps [7, 103]. The next call skips 7, requests the camera and
            // keeps [].
            remainingPermissions = new ArrayList<>(avlPermissions.subList(next, avlPermissions.size()));
            switch (avlPermission) {
                case PermissionActivity.REQUEST_PERMISSION_LOCATION: {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
                    return;
                }
                case PermissionActivity.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE: {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
                    return;
                }
                case PermissionActivity.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
                    return;
                }
                case PermissionActivity.REQUEST_PERMISSION_CAMERA: {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                    return;
                }
            }
        }
        // Reached only when no code in the list matched a case. null tells the result handler that
        // no new request is pending.
        remainingPermissions = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only grantResults[0] is checked, since each request asks for a single permission. The
        // activity finishes on the first denial or once every requested permission is granted.
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
            case REQUEST_PERMISSION_READ_EXTERNAL_STORAGE:
            case REQUEST_PERMISSION_LOCATION:
            case REQUEST_PERMISSION_CAMERA:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    List<Integer> remaining = remainingPermissions;
                    if (remaining != null && !remaining.isEmpty()) {
                        openPermission(remaining);
                        // Non-null here means openPermission issued another request, so the
                        // activity stays open for that result. null means every remaining code was
                        // unknown, so the grant is reported now.
                        if (remainingPermissions != null) {
                            break;
                        }
                    }
                    finish();
                    PermissionActivity.getIPermission().permissionGranted();
                } else {
                    finish();
                    PermissionActivity.getIPermission().permissionDenied();
                }
                break;
            }
            // Any request code that openPermission did not issue is treated as a denial.
            default: {
                finish();
                PermissionActivity.getIPermission().permissionDenied();
                break;
            }
        }
    }

    public static IPermission getIPermission() {
        return iPermission;
    }

    public static void setIPermission(IPermission iPermission) {
        PermissionActivity.iPermission = iPermission;
    }
}
