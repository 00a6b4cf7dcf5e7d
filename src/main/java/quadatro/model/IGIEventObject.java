/*
 * An event read from the commerce API: its id, title, channel name, photo and venue. Missing keys
 * give empty strings.
 */
package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;

public class IGIEventObject implements Serializable {
    public String ID;
    public String title;
    /** The Pusher channel on which items added to this event are announced. */
    public String channelName;
    public IGIPhoto photo;
    public IGIVenue venue;

    public IGIEventObject(JSONObject event) {
        ID = event.optString("id");
        title = event.optString("title");
        channelName = event.optString("channel_name");
        photo = IGIPhoto.orBlank(event, "photo");
        JSONObject venueObject = event.optJSONObject("venue");
        // A missing venue still yields a venue object with an empty name, so venue.name can be
        // read without a null check.
        venue = new IGIVenue(venueObject == null ? new JSONObject() : venueObject);
    }

    public static class IGIVenue implements Serializable {
        public String name;

        public IGIVenue(JSONObject venue) {
            name = venue.optString("name");
        }
    }
}
