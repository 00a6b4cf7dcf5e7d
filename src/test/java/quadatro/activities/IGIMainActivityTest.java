/*
 * Tests of IGIMainActivity with a signed-in user. Each bottom-navigation tab puts a new fragment
 * into flFragment and sets the action bar title to the tab's menu title. Recreation keeps the
 * chosen tab and its title. An intent with igi_item_id and igi_item_type pushes the item's detail
 * fragment over the tab. Back pops the detail and restores the tab's title. A recreated screen
 * keeps exactly one back-stack entry instead of applying the payload again.
 */
package quadatro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.igotitinc.igilibraryv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quadatro.CommerceTestSupport;
import quadatro.model.IGIManager;
import quadatro.fragments.IGIBaseDetailViewFragment;
import quadatro.fragments.IGIBaseFragment;

@RunWith(RobolectricTestRunner.class)
public class IGIMainActivityTest extends CommerceTestSupport {

    @Test
    public void eachTabShowsItsFragmentAndTitle() throws Exception {
        signIn();
        // The controller is kept so the activity can be recreated later.
        ActivityController<IGIMainActivity> screen = Robolectric.buildActivity(IGIMainActivity.class).setup();
        IGIMainActivity activity = screen.get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        Menu menu = navigation.getMenu();
        Fragment previous = null;
        // Every menu item is visited in order. Each selection only queues a fragment transaction,
        // which the idle then runs.
        for (int i = 0; i < menu.size(); i++) {
            navigation.setSelectedItemId(menu.getItem(i).getItemId());
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flFragment);
            // Each tab shows a different fragment instance from the last. The first pass compares
            // with null.
            assertNotSame(previous, shown);
            assertEquals(menu.getItem(i).getTitle(), activity.getSupportActionBar().getTitle());
            previous = shown;
        }
        // Made again, a tab keeps its screen and its title.
        navigation.setSelectedItemId(menu.getItem(2).getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new one, so activity is read again.
        activity = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The third tab shows a fragment of the class the manager gives for account history.
        assertEquals(IGIManager.getInstance().getAccountHistoryFragment().getClass(), activity.getSupportFragmentManager().findFragmentById(R.id.flFragment).getClass());
        assertEquals(menu.getItem(2).getTitle(), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aPayloadOpensItsItemOverTheTabAndBackReturnsToIt() throws Exception {
        signIn();
        Intent payload = new Intent(ApplicationProvider.getApplicationContext(), IGIMainActivity.class)
                .putExtra("igi_item_id", "p1").putExtra("igi_item_type", "BuyOnly");
        IGIMainActivity activity = Robolectric.buildActivity(IGIMainActivity.class, payload).setup().get();
        // The payload's detail fragment is committed on the main looper, so the idle has to run
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The detail receives the item id under item_id.
        IGIBaseDetailViewFragment detail = (IGIBaseDetailViewFragment) fragments.findFragmentById(R.id.flFragment);
        assertEquals("p1", detail.getArguments().getString("item_id"));
        await(() -> detail.refItem != null);  // its item's answer arrives before the screen closes

        // Back goes through the dispatcher, which pops the detail's back-stack entry.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = fragments.findFragmentById(R.id.flFragment);
        // Nothing is left on the back stack, and the first fragment added, the tab, is the one
        // shown again with its own title.
        assertEquals(0, fragments.getBackStackEntryCount());
        assertSame(tab, fragments.getFragments().get(0));
        assertEquals(((IGIBaseFragment) tab).title, activity.getSupportActionBar().getTitle());
    }

    /** Made again (e.g. a rotation), the screen keeps its payload screen and back stack. */
    @Test
    public void aRecreatedScreenKeepsItsPayloadScreenOnce() throws Exception {
        // Unlike back, recreation must not push the payload's detail a second time.
        signIn();
        Intent payload = new Intent(ApplicationProvider.getApplicationContext(), IGIMainActivity.class)
                .putExtra("igi_item_id", "p1").putExtra("igi_item_type", "BuyOnly");
        ActivityController<IGIMainActivity> screen = Robolectric.buildActivity(IGIMainActivity.class, payload).setup();
        shadowOf(Looper.getMainLooper()).idle();
        IGIBaseDetailViewFragment first = (IGIBaseDetailViewFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.flFragment);
        await(() -> first.refItem != null);
        FragmentManager fragments = screen.recreate().get().getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        // One entry is the restored one. Two would mean the intent's payload had been applied
        // again.
        assertEquals(1, fragments.getBackStackEntryCount());
        IGIBaseDetailViewFragment detail = (IGIBaseDetailViewFragment) fragments.findFragmentById(R.id.flFragment);
        assertEquals("p1", detail.getArguments().getString("item_id"));
        // The restored detail loads its item again, so refItem is filled on the new instance.
        await(() -> detail.refItem != null);
    }
}
