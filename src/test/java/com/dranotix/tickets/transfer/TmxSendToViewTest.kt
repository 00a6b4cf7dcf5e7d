/*
 * Tests the send-to picker fragment inside Parent, which implements its callback and records each
 * call as a string, so a test can compare the exact order of callbacks. Contacts is a
 * ContentProvider that the first test registers under the contacts authority. It answers both the
 * lookup of the picked contact and the data rows for that contact. Each test taps a picker view
 * and answers the READ_CONTACTS request through answerPermission. It then checks the callbacks,
 * dialogs, toasts or the intent that was started.
 */
package com.dranotix.tickets.transfer

import android.Manifest.permission.READ_CONTACTS
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dranotix.tickets.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TmxSendToViewTest {

    /** The caller's part: the parent fragment that hosts the picker and takes its results. */
    class Parent : Fragment(), TmxSendToView.Callback {
        /**
         * One entry per callback, in call order, for example "name Ann Lee" or "address 555-0100".
         */
        val calls = mutableListOf<String>()
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            FrameLayout(requireContext()).apply { id = 7 }
        override fun onViewCreated(view: View, state: Bundle?) {
            // commitNow makes the picker's views exist as soon as Parent is attached, so tests can
            // find its buttons in the activity.
            childFragmentManager.beginTransaction().add(7, TmxSendToView.newInstance()).commitNow()
        }
        override fun setContactEmailOrPhone(emailOrPhone: String) { calls += "address $emailOrPhone" }
        override fun setContactName(firstName: String, lastName: String) { calls += "name $firstName $lastName" }
        override fun onEnterRecipientSelected() { calls += "enter" }
        override fun resetContactDetails() { calls += "reset" }
    }

    /** The device's contacts: one contact with a name, an email and a phone number. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * A query for PICKED returns one single-column row, key-1. A query whose first argument is
         * key-1 returns the email, name and phone rows, with null for any projected column a row
         * lacks. Every other query gets an empty cursor.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                if (uri == PICKED) addRow(arrayOf("key-1"))
                else if (args?.get(0) == "key-1") listOf(
                    mapOf("mimetype" to Email.CONTENT_ITEM_TYPE, "data1" to "ann@mail.example"),
                    mapOf("mimetype" to StructuredName.CONTENT_ITEM_TYPE, "data1" to "Ann Lee", "data2" to "Ann", "data3" to "Lee"),
                    mapOf("mimetype" to Phone.CONTENT_ITEM_TYPE, "data1" to "555-0100")
                ).forEach { row -> addRow(projection!!.map { row[it] }) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh activity with Parent
     * already attached.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val parent = Parent().also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    private fun answerPermission(result: Int) {
        // Checks that only READ_CONTACTS was requested. On a grant it also marks the permission
        // granted in the shadow application, so later checks see it. It then delivers the result
        // to the activity and idles the looper to run what the result posts.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(READ_CONTACTS), request.requestedPermissions.toList())
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(READ_CONTACTS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickedContactGivesItsNameAndTheChosenNumber() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        activity.findViewById<View>(R.id.tickets_transfer_select_from_contacts).performClick()
        answerPermission(PackageManager.PERMISSION_GRANTED)

        // The picker starts ACTION_PICK; its result is fed back with PICKED as the chosen contact.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(PICKED))
        var dialog: AlertDialog? = null
        // Polls for the number-choice dialog for up to 200 rounds: it idles the looper and sleeps
        // 20 ms whenever no dialog is shown yet.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            dialog = ShadowAlertDialog.getLatestAlertDialog() ?: run { Thread.sleep(20); null }
            if (dialog != null) break
        }
        // Item 1 is expected to be the phone number; the callbacks then pass the name from data2
        // and data3 and 555-0100 as the address.
        shadowOf(dialog).clickOnItem(1)
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("reset", "name Ann Lee", "address 555-0100", "enter"), parent.calls)

        parent.calls.clear()
        // Entering a recipient by hand resets the details and opens entry without touching
        // contacts.
        activity.findViewById<View>(R.id.tickets_transfer_add_recipient).performClick()
        assertEquals(listOf("reset", "enter"), parent.calls)
    }

    @Test
    fun refusedPermissionExplainsAndOffersTheAppSettings() {
        // No provider is registered here; the denial comes before any contacts query.
        activity.findViewById<View>(R.id.tickets_transfer_select_from_contacts).performClick()
        answerPermission(PackageManager.PERMISSION_DENIED)

        // The neutral button of the explanation dialog toasts why access is needed and opens the
        // app's settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.tickets_transfer_access_contacts_toast), ShadowToast.getTextOfLatestToast())
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + activity.packageName, settings.dataString)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tickets_send_to_progress).visibility)
    }

    private companion object {
        /**
         * Contacts matches on equality with this URI when it answers the picked-contact lookup.
         */
        val PICKED: Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")
    }
}
