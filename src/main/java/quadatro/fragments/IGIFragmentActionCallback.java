package quadatro.fragments;

/** A list screen reports a tap on an item (obj is the IGIItem) or another action such as "reclaim". */
public interface IGIFragmentActionCallback {
    void clickAction(Object obj, String action);
}
