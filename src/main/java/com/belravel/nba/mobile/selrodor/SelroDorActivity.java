/*
 * onCreate opens the system photo picker once, and onActivityResult handles its answer. A usable
 * pick is copied to a cache file, then handed to ShareScheduler.share with the service id, upload
 * URL and MIME type from the launching Intent. SelroDorActivityResolver supplies those extras. The
 * screen finishes after every result, a cancelled pick included.
 */
package com.belravel.nba.mobile.selrodor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ccue.ShareScheduler;

/**
 * Lets the user pick a photo and schedules its share to the video board, then closes.
 */
public class SelroDorActivity extends AppCompatActivity {

    /**
     * Extras SelroDorActivityResolver fills from the app's settings.
     */
    public static final String EXTRA_UPLOAD_URL = "upload_url";
    public static final String EXTRA_SERVICE_ID = "service_id";
    private static final String TAG = "SelroDorActivity";
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the picker is already open, so launching it again would stack a second
        // one.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick shares nothing, and the screen still closes below.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            share(data.getData());
        }
        finish();
    }

    // The worker reads the photo from a file, so the picked content is copied into one first.
    private void share(Uri photo) {
        // The timestamp keeps each share's cache file separate from earlier ones.
        File file = new File(getCacheDir(), "share_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(photo); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Nothing is scheduled; onActivityResult still finishes the screen.
            Log.w(TAG, "Photo not readable: " + e);
            return;
        }
        // When the resolver reports no type, image/jpeg is sent.
        String mime = getContentResolver().getType(photo);
        // A missing service id extra becomes 0.
        ShareScheduler.share(this, TAG, getIntent().getIntExtra(EXTRA_SERVICE_ID, 0), file.getPath(),
                getIntent().getStringExtra(EXTRA_UPLOAD_URL), mime == null ? "image/jpeg" : mime);
    }
}
