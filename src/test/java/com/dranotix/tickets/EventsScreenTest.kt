/*
 * Drives the events screen under Robolectric against a local tickets API server that each test
 * starts through startTicketsApi. The tests check tab counts, the empty layout, the terms and
 * expired-session dialogs, sign-in and sign-out, error toasts and reloads triggered by local
 * broadcasts. Each test first assigns server, then opens screens through Screens or host, and
 * polls with waitFor. waitFor idles the main looper until its condition holds or ten seconds pass,
 * then asserts the condition. The @After step destroys every started screen before it stops the
 * server.
 */
package com.dranotix.tickets

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.integrations.ticketmaster.TMTicketsActivity
import com.dranotix.stub.TicketsApiServer
import com.dranotix.stub.TicketsApiServer.MEMBER
import com.dranotix.stub.TicketsApiServer.NEW_MEMBER
import com.dranotix.tickets.eventlist.EventsContainerFragment
import com.dranotix.tickets.eventlist.EventsFragment
import com.dranotix.tickets.eventlist.TmxEventListModel
import com.dranotix.tickets.login.TMLoginApi
import com.dranotix.tickets.login.TicketsLoginActivity
import com.dranotix.tickets.login.TokenManager
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventsScreenTest {
    /**
     * lateinit because every test starts the server with its own member; stop() reads it, so each
     * test must assign it.
     */
    private lateinit var server: TicketsApiServer

    private val screens = Screens()

    @After
    fun stop() {
        screens.destroyAll()
        server.stop()
    }

    /**
     * Hosts a single fragment in the content view of a plain AppCompatActivity. commitNow runs the
     * fragment's lifecycle synchronously, so its views exist when host returns; network results
     * still need waitFor.
     */
    private fun host(fragment: Fragment): AppCompatActivity {
        val activity = screens.start(AppCompatActivity::class.java)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /**
     * A missing tab layout or tab yields the text "null" rather than an exception, so waitFor can
     * keep polling before the tabs exist.
     */
    private fun Activity.tabTitle(position: Int) =
        findViewById<TabLayout?>(R.id.tickets_events_tab_layout)?.getTabAt(position)?.text.toString()

    /**
     * Unlike tabTitle, this throws if the empty layout is absent, so callers use it only after the
     * first load.
     */
    private fun Activity.emptyShown() = findViewById<View>(R.id.tickets_empty_layout).visibility == View.VISIBLE

    /** The names of the events listed on the upcoming page (invite rows aside). */
    private fun Activity.shownTexts(): List<String> {
        // Counts only the RecyclerView's attached child rows, not the adapter's items, so the
        // result covers just the rows laid out on screen.
        val list = findViewById<RecyclerView>(R.id.tickets_event_list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.tickets_event_name)?.text?.toString() }
    }

    @Test
    fun memberSeesUpcomingAndPastEventsAndCanLogOut() {
        server = startTicketsApi(MEMBER)
        val activity = screens.start(TMTicketsActivity::class.java)  // the app's host of the events screen
        // The first load is done once the upcoming tab shows MEMBER's two events; the past tab is
        // then expected to show one.
        waitFor { activity.tabTitle(0) == "Upcoming (2)" }
        assertEquals("Past (1)", activity.tabTitle(1))
        assertFalse(activity.emptyShown())
        assertEquals(listOf("Saints vs Falcons", "Saints vs Rams"), activity.shownTexts())
        // A member with a token that is still valid gets neither the terms dialog nor the expiry
        // dialog.
        assertNull(ShadowDialog.getLatestDialog())

        assertNotNull(shadowOf(activity).optionsMenu.findItem(R.id.action_logout))
        shadowOf(activity).clickMenuItem(R.id.action_logout)
        assertFalse(activity.isFinishing)  // the click returns before the sign-out has run
        // Sign-out finishes the activity and, as asserted next, leaves no ARCHTICS token stored.
        waitFor { activity.isFinishing }
        assertNull(TokenManager.getInstance(activity).getAccessToken(TMLoginApi.BackendName.ARCHTICS))
    }

    @Test
    fun memberWhoMustAcceptTermsSeesTheDialogOnce() {
        server = startTicketsApi(NEW_MEMBER)
        // NEW_MEMBER is expected to get the terms dialog as soon as the container fragment is
        // attached, before any waiting.
        host(EventsContainerFragment.newInstance())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting is confirmed by polling the server's request log for the terms POST.
        waitFor { server.received.any { it.startsWith("POST /tickets/v1/member/terms/accept.json") } }

        // reset clears Robolectric's record of the latest dialog, so the null check below sees
        // only dialogs from the second container, which must not ask again.
        ShadowDialog.reset()
        host(EventsContainerFragment.newInstance())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun expiredSessionAsksToSignInThenLoadsTheMember() {
        // A negative validity stores a token that is already expired, so the container opens the
        // session-expired dialog instead of loading.
        server = startTicketsApi(MEMBER, validMillis = -1)
        val activity = host(EventsContainerFragment.newInstance())
        val expired = ShadowDialog.getLatestDialog() as AlertDialog
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !expired.isShowing }

        // Robolectric records the login start but does not launch it, so the intent is replayed
        // into a real TicketsLoginActivity.
        val loginIntent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(TicketsLoginActivity::class.java.name, loginIntent.component!!.className)
        val login = screens.start(TicketsLoginActivity::class.java, loginIntent)
        login.findViewById<EditText>(R.id.tickets_login_email).setText(MEMBER)
        // A wrong password must show the inline error and keep the login screen open.
        login.findViewById<EditText>(R.id.tickets_login_password).setText("wrong")
        login.findViewById<View>(R.id.tickets_login_button).performClick()
        waitFor { login.findViewById<View>(R.id.tickets_login_error).visibility == View.VISIBLE }
        login.findViewById<EditText>(R.id.tickets_login_password).setText(TicketsApiServer.PASSWORD)
        login.findViewById<View>(R.id.tickets_login_button).performClick()
        waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

        // The RESULT_OK is handed back to the events screen by hand, and the member's events then
        // load as in the first test.
        shadowOf(activity).receiveResult(loginIntent, Activity.RESULT_OK, null)
        waitFor { activity.tabTitle(0) == "Upcoming (2)" }
    }

    @Test
    fun upcomingEventsWithoutPastOnesHideTheEmptyLayout() {
        server = startTicketsApi(NEW_MEMBER)
        val activity = host(EventsFragment())
        waitFor { activity.tabTitle(0) == "Upcoming (1)" }
        assertFalse(activity.emptyShown())
        // An empty past tab on its own must not show the empty layout.
        assertEquals("Past (0)", activity.tabTitle(1))
    }

    /**
     * Detaching and reattaching destroys and rebuilds the fragment's view while the same fragment
     * instance stays attached.
     */
    private fun recreateView(activity: AppCompatActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
    }

    @Test
    fun recreatedViewOwnsItsPagesAndReloadsOncePerBroadcast() {
        server = startTicketsApi(MEMBER)
        val fragment = EventsFragment()
        val activity = host(fragment)
        waitFor { activity.tabTitle(0) == "Upcoming (2)" }
        recreateView(activity, fragment)
        waitFor { activity.findViewById<View?>(R.id.tickets_event_list) != null && activity.shownTexts().size == 2 }
        // The activity's manager must still hold only this fragment, so the rebuilt view's pages
        // have not been added at activity level.
        assertEquals(listOf(fragment), activity.supportFragmentManager.fragments)
        assertEquals(listOf("Saints vs Falcons", "Saints vs Rams"), activity.shownTexts())

        // Counts the event-list GETs in the server's log, where each line starts with the method
        // and the path.
        val loads = { server.received.count { it.startsWith("GET /tickets/v1/member/events.json") } }
        val before = loads()
        LocalBroadcastManager.getInstance(activity)
            .sendBroadcast(Intent("com.dranotix.presencesdk.alleventsupdate").putExtra("event_tickets", "tickets.json"))
        // Waiting for both a new request and the hidden progress bar, then asserting exactly one
        // more load, catches a rebuilt view that reloads twice for one broadcast.
        waitFor { loads() > before && activity.findViewById<View>(R.id.tickets_update_progress_bar).visibility == View.GONE }
        assertEquals(before + 1, loads())
    }

    @Test
    fun recreatedViewShowsEachErrorOnce() {
        // With no member, no token is stored, so the event load fails and the fragment toasts its
        // error.
        server = startTicketsApi(null)
        val fragment = EventsFragment()
        val activity = host(fragment)
        val errorToasts = { shadowOf(activity.application).shownToasts.count { it.view is TextView } }  // invites' toasts aside
        waitFor { errorToasts() == 1 }
        recreateView(activity, fragment)  // the toast of the error still shown, then the reload's
        // Waits for at least three toasts, then asserts exactly three, so a duplicated toast after
        // the rebuild fails the test.
        waitFor { errorToasts() >= 3 }
        assertEquals(3, errorToasts())
    }

    @Test
    fun failingApiShowsTheErrorToast() {
        server = startTicketsApi(null)
        host(EventsFragment())
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("Something went wrong. Please try again.", (ShadowToast.getLatestToast().view as TextView).text)
    }

    @Test
    fun updateBroadcastsReloadTheEvents() {
        server = startTicketsApi(MEMBER)
        val activity = host(EventsFragment())
        waitFor { activity.tabTitle(0) == "Upcoming (2)" }
        val broadcasts = LocalBroadcastManager.getInstance(activity)
        // Event E1 with a changed name; the eventupdate broadcast is expected to patch the
        // matching row in place.
        val changed = TmxEventListModel.EventInfo("E1", "Saints vs Falcons (moved)", "Sun", "Home Stadium")
        broadcasts.sendBroadcast(Intent("com.dranotix.presencesdk.eventupdate").putExtra("selected_event", changed))
        waitFor { activity.shownTexts().first() == "Saints vs Falcons (moved)" }

        // The stored name comes back only through a reload from the stand-in.
        broadcasts.sendBroadcast(Intent("com.dranotix.presencesdk.alleventsupdate").putExtra("event_tickets", "tickets.json"))
        waitFor { activity.shownTexts().first() == "Saints vs Falcons" }
    }
}
