package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;

public class IGIPhoto implements Serializable {
    public String largeUrl = "";
    public String mediumUrl = "";

    public IGIPhoto() {
    }

    public IGIPhoto(JSONObject photo) {
        largeUrl = photo.optString("large_url", "");
        // Photos without a medium size fall back to the large one.
        mediumUrl = photo.optString("medium_url", largeUrl);
    }

    /** null when the key is absent or null. */
    static IGIPhoto from(JSONObject parent, String key) {
        JSONObject photo = parent.optJSONObject(key);
        return photo == null ? null : new IGIPhoto(photo);
    }

    /** A blank photo when the key is absent, for the places that need one. */
    static IGIPhoto orBlank(JSONObject parent, String key) {
        IGIPhoto photo = from(parent, key);
        return photo == null ? new IGIPhoto() : photo;
    }
}
