/*
 * Gates entry to the Unity AR experience. onCreate first asks ARCore whether the device can run
 * AR, polling while the answer is pending, and then launchARFeature checks camera and storage
 * permissions. With both granted it starts UnityDispatcherActivity and finishes. Otherwise it
 * requests them, sometimes after an explanation dialog, and onRequestPermissionsResult either
 * launches Unity or closes the gate after a dialog. An unsupported device gets a dialog whose OK
 * button finishes the activity.
 */
package com.belravel.nfllacar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ar.core.ArCoreApk;

public class PermissionGateActivity extends Activity {
    /**
     * Request code shared by both requestPermissions calls and matched in
     * onRequestPermissionsResult; results with any other code are ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST_AR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maybeEnableAr();
    }

    // Starts the Unity host activity once camera and storage permissions are granted, asking for them otherwise
    public void launchARFeature() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, UnityDispatcherActivity.class));
            // Finishing removes the gate from the back stack, so Back from Unity does not land on
            // this screen.
            finish();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // When both rationale flags are false, as on a first request, this goes straight to
            // the system permission prompt.
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    MY_PERMISSIONS_REQUEST_AR);
        } else {
            // When either permission needs a rationale, the dialog explains first and its OK
            // button issues the same request.
            new AlertDialog.Builder(this).setTitle("Permissions Required")
                    .setMessage("This feature requires both permissions be granted to start.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(PermissionGateActivity.this,
                            new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                            MY_PERMISSIONS_REQUEST_AR);
                    dialog.cancel();
                }
            }).create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_AR) {
            // The length check covers an interrupted request that returns an empty result array.
            // Indexes 0 and 1 follow the order of the requested array: camera, then storage.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, UnityDispatcherActivity.class));
                finish();
            } else {
                // Any denial ends the flow: OK finishes the gate without asking again.
                new AlertDialog.Builder(this).setTitle("Permissions Required")
                        .setMessage("This feature requires both permissions be granted to start.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionGateActivity.this.finish();
                    }
                }).create().show();
            }
        }
    }

    // Checks ARCore support, retrying while the check is still in progress
    void maybeEnableAr() {
        // checkAvailability can report a transient state while ARCore is still being queried.
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(this);
        Log.d("ARCORE-comp", ":1:" + availability.toString());
        if (availability.isTransient()) {
            // Each retry re-enters this method after 200 ms on the thread that created the
            // Handler, so polling continues until the result is no longer transient.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionGateActivity.this.maybeEnableAr();
                }
            }, 200L);
            return;
        }
        if (availability.isSupported()) {
            Log.d("ARCORE-comp", ":2:" + availability.toString());
            // Only a supported device moves on to the permission step.
            launchARFeature();
        } else {
            Log.d("ARCORE-comp", ":3:" + availability.toString());
            new AlertDialog.Builder(this).setTitle("Device Incompatible")
                    .setMessage("Your device does not support this feature!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionGateActivity.this.finish();
                }
            }).create().show();
        }
    }
}
