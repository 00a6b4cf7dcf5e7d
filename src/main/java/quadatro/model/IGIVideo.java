/*
 * Holds one video URL, empty when absent, so readers need no null check.
 */
package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;

public class IGIVideo implements Serializable {
    public String videoUrl = "";

    public IGIVideo() {
    }

    public IGIVideo(JSONObject video) {
        videoUrl = video.optString("video_url", "");
    }
}
