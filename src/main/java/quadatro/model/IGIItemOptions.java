package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;

/** One choosable option of a buy item, such as a size. */
public class IGIItemOptions implements Serializable {
    public String ID;
    public String title;

    public IGIItemOptions(JSONObject option) {
        ID = option.optString("id");
        title = option.optString("title");
    }
}
