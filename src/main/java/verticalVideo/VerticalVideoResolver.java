package verticalVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * Opens the vertical video player it was given with the video URL of the feature URL, e.g.
 * yc://feature/VERTICAL_VIDEO?url=https://host/clip.mp4. A URL without a video opens nothing.
 */
public class VerticalVideoResolver extends AbstractYcUrlResolver {

    private final Class<? extends Activity> playerClass;

    public VerticalVideoResolver(Class<? extends Activity> playerClass) {
        this.playerClass = playerClass;
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        String videoUrl = url.getQueryParameter("url");
        if (videoUrl == null) {
            return null;
        }
        return new Intent(context, playerClass).putExtra(VerticalVideoActivity_Impl.EXTRA_VIDEO_URL, videoUrl);
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"VERTICAL_VIDEO"};
    }
}
