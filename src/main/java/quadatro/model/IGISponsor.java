/*
 * Reads a sponsor's name, link and photo; the photo is blank rather than null when missing.
 */
package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;

public class IGISponsor implements Serializable {
    public String name;
    public String url;
    public IGIPhoto photo;

    public IGISponsor(JSONObject sponsor) {
        name = sponsor.optString("name");
        url = sponsor.optString("url");
        photo = IGIPhoto.orBlank(sponsor, "photo");
    }
}
