/*
 * A callback with the parameters of Activity.onActivityResult, for handing on an activity result.
 */
package quadatro.fragments;

import android.content.Intent;

public interface IGIOnActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
