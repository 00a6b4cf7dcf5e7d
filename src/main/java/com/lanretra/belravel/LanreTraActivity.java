/*
 * Routes the user into the I Got It events flow. At creation, a push payload in the launch extras
 * is handled first by showing its alert prompt. Otherwise, if a profile exists, its fields start a
 * user session, and on success the FCM token is handed to the manager and the main screen opens.
 * Without a profile, the token is passed and the main screen opens with no session. Intents
 * delivered later through onNewIntent get the same payload check, and viewed prompt fragments
 * stack in lanretra_frag, where back presses unwind them.
 */
package com.lanretra.belravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igotitapp.saints.R;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;

import quadatro.activities.IGIMainActivity;
import quadatro.fragments.IGIManagerCallback;
import quadatro.model.IGIManager;
import quadatro.support.IGIViewNotificationItemCallback;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class LanreTraActivity extends YinzMenuActivity {
    Context context;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.lanretra_activity);
        context = getApplicationContext();

        // to handle if user clicks on push notification
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // A push payload takes priority: the early return skips the session start and keeps
            // this activity open, so the prompt's fragment can be placed into lanretra_frag.
            if (extras != null && IGIManager.getInstance().isIGIPayload(getIntent().getExtras())) {
                checkIncomingPayload(getIntent().getExtras());
                return;
            }
        }

        // checking for user session
        if (LanretraInitializer.Companion.getProfile() != null) {
            LanretraInitializer.Companion.Profile profile = LanretraInitializer.Companion.getProfile();
            String fname = profile.getUserFirstName();
            String lname = profile.getUserLastName();
            String email = profile.getUserEmail();
            String dob = profile.getUserDOB();
            String phone = profile.getUserPhoneNumber();

            // Stays null when the stored date is empty or fails ISO 8601 parsing; a parse failure
            // is only printed, and the session still starts without a birth date.
            Date birthDate = null;
            if (!TextUtils.isEmpty(dob)) {
                try {
                    birthDate = DateFormatter.DATE_FORMATTER_ISO_8601.parse(dob);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The callback treats a null jsonObj as success. A non-null one carries the error,
            // which is logged and toasted before the activity closes without opening the events
            // screen.
            IGIManager.getInstance(
            ).startUserSession(fname, lname, email, birthDate, phone, new IGIManagerCallback() {
                @Override
                public void responseReceived(Object response, JSONObject jsonObj) {
                    // Handle response
                    if (jsonObj == null) {
                        // Start fetching events from server
                        passFirebaseToken();
                        // The token request is asynchronous, so this activity finishes before the
                        // listener runs; the token reaches the manager later.
                        showEvents();
                    } else {
                        // error condition
                        Log.e("IGI", IGIManager.getInstance().getErrorMessage(jsonObj));
                        Toast.makeText(getBaseContext(), "An error occurred. Please try back later", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } else {
            // can't start this without login.
            Log.e("IGI", "User not logged in.");
            // Without a profile, the events screen still opens, just without a started session.
            passFirebaseToken();
            showEvents();
        }
    }

    /**
     * Pops the current fragment off the stack and returns to the previous fragment, rather than finishing this activity
     */
    @Override
    public void onBackPressed() {
        // Pops here only while two or more entries exist. With one or none, the default handling
        // runs, which may pop the last fragment or close the activity.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see this delivery rather than the
        // launch intent.
        setIntent(intent);
        if (intent.getExtras() != null) {
            // Extras that are not an I Got It payload are ignored, because checkIncomingPayload
            // checks again.
            checkIncomingPayload(intent.getExtras());
        }
    }

    /**
     * Checks an incoming push payload and, if it belongs to I Got It, shows its alert prompt.
     *
     * @param bundle payload/message
     */
    private void checkIncomingPayload(Bundle bundle) {

        if (IGIManager.getInstance().isIGIPayload(bundle)) {
            // The prompt is shown at once; the callback fires only when the user chooses to view
            // the item.
            IGIManager.getInstance().getAlertPrompt(this, bundle, new IGIViewNotificationItemCallback() {

                @Override
                public void onViewItemClick(Fragment fragment) {
                    if (fragment != null) {
                        FragmentManager fM = getSupportFragmentManager();
                        FragmentTransaction fT = fM.beginTransaction();
                        // Each viewed item replaces the container content and adds one back-stack
                        // entry, which onBackPressed removes again.
                        fT.replace(R.id.lanretra_frag, fragment);
                        fT.addToBackStack(null);
                        fT.commit();
                    }
                }
            }).show();
        }
    }

    /*
      Opens the I Got It main screen and closes this activity
     */
    private void showEvents() {
        Log.d("IGI", "showEvents() called");
        Intent i = new Intent(LanreTraActivity.this, IGIMainActivity.class);
        startActivity(i);
        // Finishing keeps this activity out of the task, so backing out of the main screen does
        // not return to it.
        finish();

    }

    /*
     * Pass FCM token to SDK
     */
    private void passFirebaseToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // A failed token fetch is dropped silently, with no retry, and the
                            // manager keeps whatever token it already had.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            String newToken = task.getResult();
                            DLog.v("IGI", "FCM Registration Token: " + newToken);
                            //call setDeviceToken
                            IGIManager.getInstance().setDeviceToken(newToken);
                        }
                    });

        } catch (Exception e) {
            // Only exceptions thrown while requesting the token land here; failures reported
            // through the task end at the listener's early return instead.
            DLog.v("IGI", e.toString());
        }
    }
}
