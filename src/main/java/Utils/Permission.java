/*
 * Gates a Runnable behind runtime permissions. check either runs it at once or starts a system
 * request under requestCode, and the caller must route the later result to one of two callbacks:
 * one runs the job, the other shows a denial toast. The instance must be kept until that result
 * arrives, since it holds the job.
 */
package Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Runs a job once its permissions are granted. check asks for the missing ones; the activity's
 * onRequestPermissionsResult hands the answer to grantedPermission or notgrantedPermission.
 */
public class Permission {
    private final String[] permissions;
    private final Runnable job;
    private final int requestCode;

    public Permission(String[] permissions, Runnable job, int requestCode) {
        this.permissions = permissions;
        this.job = job;
        this.requestCode = requestCode;
    }

    /**
     * One missing permission is enough to request the whole array again, including those already
     * held; the job then waits for the result callback instead of running here.
     */
    public void check(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        job.run();
    }

    public void grantedPermission(Activity activity) {
        job.run();
    }

    public void notgrantedPermission(Activity activity) {
        Toast.makeText(activity, "Permission denied. please allow the storage permission to save files.", Toast.LENGTH_LONG).show();
    }
}
