package quadatro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.igotitinc.igilibraryv2.R;

import quadatro.fragments.IGIBaseFragment;
import quadatro.model.IGIManager;

/**
 * Hosts the bottom navigation and swaps one fragment at a time into flFragment. Tab switches
 * replace without adding to the back stack, so only fragments opened from a push payload can be
 * popped with Back.
 */
public class IGIMainActivity extends AppCompatActivity {

    BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_igi_main);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                // Library resource ids are not compile-time constants, so no switch here
                if (itemId == R.id.navigation_collections) { getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, IGIManager.getInstance().getEventsFragment()).commit(); }
                else if (itemId == R.id.navigation_current) { getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, IGIManager.getInstance().getCurrentActivityFragment()).commit(); }
                else if (itemId == R.id.navigation_history) { getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, IGIManager.getInstance().getAccountHistoryFragment()).commit(); }
                else if (itemId == R.id.navigation_settings) { getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, IGIManager.getInstance().getSettingsFragment()).commit(); }
                else if (itemId == R.id.navigation_more) { getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, IGIManager.getInstance().getMoreFragment()).commit(); }

                // The title follows the tapped item even when none of the branches above matched
                // its id.
                getSupportActionBar().setTitle(item.getTitle());
                return true;
            }
        });
        // Selecting an item through the view calls the listener registered above, which loads the
        // first fragment. The listener must therefore be set before this call. A recreated
        // activity (e.g. after a rotation) gets its fragments back instead.
        if (savedInstanceState == null) {
            this.bottomNavigationView.setSelectedItemId(R.id.navigation_collections);
        }
        // When a payload fragment is popped, the title is taken back from whichever fragment now
        // fills flFragment.
        this.getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            updateActionBarTitle();
        });

        // Handled after the default tab is queued, so a payload fragment replaces it and Back
        // returns to that tab. Like the tab, only on a fresh start.
        if(savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null)
        {
            checkIncomingPayload(getIntent().getExtras());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated activity selects no tab in onCreate, so the restored tab's title is set here.
        getSupportActionBar().setTitle(bottomNavigationView.getMenu().findItem(bottomNavigationView.getSelectedItemId()).getTitle());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An already running instance gets later payloads here instead of through onCreate.
        if(intent.getExtras() != null)
        {
            checkIncomingPayload(intent.getExtras());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment-method results go on to the detail screen that asked for them.
        if (IGIManager.getInstance().onPaymentSessionResultCallback != null) {
            IGIManager.getInstance().onPaymentSessionResultCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Extras that IGIManager does not recognise, or that yield no fragment, leave the screen
     * unchanged.
     */
    private void checkIncomingPayload(Bundle extras)
    {
        if(IGIManager.getInstance().isIGIPayload(extras))
        {
            Fragment fragment = IGIManager.getInstance().getFragmentForPushPayload(extras);
            if(fragment != null)
            {
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.replace(R.id.flFragment, fragment);
                t.addToBackStack(null);
                t.commit();
            }
        }
    }

    /**
     * Only IGIBaseFragment carries a title; any other fragment keeps the current one.
     */
    private void updateActionBarTitle()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flFragment);
        if(fragment instanceof IGIBaseFragment)
        {
            getSupportActionBar().setTitle(((IGIBaseFragment) fragment).title);
        }
    }
}
