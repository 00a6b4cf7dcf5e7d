package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/** One step in a tradable item's history: a sale, a transfer or a claim. */
public class IGITransaction implements Serializable {
    public String ID;
    public String type;
    public String description;
    public double amount;
    public Date createdAt;

    public IGITransaction(JSONObject transaction) {
        ID = transaction.optString("id");
        type = transaction.optString("type");
        description = transaction.optString("description");
        amount = transaction.optDouble("amount", 0);
        createdAt = IGIItem.date(transaction, "created_at");
    }
}
