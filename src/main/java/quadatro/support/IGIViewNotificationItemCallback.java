/*
 * Single-method callback that is handed a Fragment through onViewItemClick.
 */
package quadatro.support;

import androidx.fragment.app.Fragment;

public interface IGIViewNotificationItemCallback {
    void onViewItemClick(Fragment fragment);
}
