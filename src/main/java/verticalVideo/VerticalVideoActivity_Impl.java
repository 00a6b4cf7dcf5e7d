/*
 * Plays the URL passed in EXTRA_VIDEO_URL in a VideoView built in code that becomes the whole
 * content view, and starts playback as soon as the activity is created.
 */
package verticalVideo;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen player of the video URL it is started with.
 */
public class VerticalVideoActivity_Impl extends AppCompatActivity {

    public static final String EXTRA_VIDEO_URL = "video_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL)));
        video.start();
    }
}
