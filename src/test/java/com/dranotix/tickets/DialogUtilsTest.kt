/*
 * Checks DialogUtils' alert, health-check and different-recipient dialogs on an AppCompatActivity
 * that is built on first use. Each dialog is read back through ShadowDialog.getLatestDialog and
 * three extension helpers that return its title, text and button row. A button click reaches the
 * caller's listener together with that button's index. The last test covers the
 * compareNotNullAndEquals string extension.
 */
package com.dranotix.tickets

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dranotix.tickets.common.TmxAlertMessageResponseObject
import com.dranotix.tickets.eventlist.TmxEventListResponseBody
import com.dranotix.tickets.util.DialogUtils
import com.dranotix.tickets.util.compareNotNullAndEquals
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogUtilsTest {
    /**
     * lazy defers building the activity until a test first touches it, which happens inside the
     * running Robolectric test.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Dialog.buttons() = findViewById<LinearLayout>(R.id.tickets_aurora_dialog_buttons)

    /**
     * Reads every child of the button row as a TextView in layout order, so a button of any other
     * view type would throw ClassCastException.
     */
    private fun Dialog.buttonTitles() = buttons().let { row -> (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun alertHasOneButtonPerActionAndIsNotShownWithoutActions() {
        // An alert with an empty action list shows nothing, so getLatestDialog is still null. This
        // call must therefore come before any other dialog in the test.
        DialogUtils.showAlertDialog(activity, TmxAlertMessageResponseObject("Notice", "Gates open at 6", emptyList()))
        assertNull(ShadowDialog.getLatestDialog())

        val actions = listOf(TmxAlertMessageResponseObject.Action("Close"), TmxAlertMessageResponseObject.Action("Later"))
        DialogUtils.showAlertDialog(activity, TmxAlertMessageResponseObject("Notice", "Gates open at 6", actions))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Notice", dialog.text(R.id.tickets_aurora_dialog_title))
        assertEquals("Gates open at 6", dialog.text(R.id.tickets_aurora_dialog_text))
        assertEquals(listOf("Close", "Later"), dialog.buttonTitles())
        // Clicking the second action closes the alert even though no listener was supplied.
        dialog.buttons().getChildAt(1).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun healthCheckAndDifferentRecipientDialogsReportTheirButtons() {
        // The health-check icon is loaded through Picasso, whose provider is set up here. The icon
        // view stays visible even though the file does not exist.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val chosen = mutableListOf<Int>()
        val healthCheck = TmxEventListResponseBody.HealthCheck("Service notice", "file:///missing-icon.png", "Ticket scans are slow")
        DialogUtils.showHealthCheckDialog(activity, healthCheck) { _, index -> chosen += index }
        val health = ShadowDialog.getLatestDialog()
        assertEquals("Service notice", health.text(R.id.tickets_aurora_dialog_title))
        assertEquals("Ticket scans are slow", health.text(R.id.tickets_aurora_dialog_text))
        assertEquals(View.VISIBLE, health.findViewById<View>(R.id.tickets_aurora_dialog_icon).visibility)
        assertEquals(listOf("Learn more", "Got it"), health.buttonTitles())
        // The health-check listener records index 1 and does not dismiss. The recipient listener
        // calls dismiss itself, which the later isShowing check observes.
        health.buttons().getChildAt(1).performClick()

        DialogUtils.showNeedDifferentRecipientDialog(activity) { dialog, index -> chosen += index; dialog.dismiss() }
        val recipient = ShadowDialog.getLatestDialog()
        assertEquals("Pardon the interruption", recipient.text(R.id.tickets_aurora_dialog_title))
        assertEquals(listOf("OK"), recipient.buttonTitles())
        recipient.buttons().getChildAt(0).performClick()
        // The indices appear in click order: 1 from the health check's second button, then 0 from
        // OK.
        assertEquals(listOf(1, 0), chosen)
        assertFalse(recipient.isShowing)
    }

    @Test
    fun compareNotNullAndEqualsHoldsOnlyForEqualNonEmptyStrings() {
        assertTrue("E1".compareNotNullAndEquals("E1"))
        assertFalse("E1".compareNotNullAndEquals("E2"))
        // Two empty strings are equal yet give false, so an empty string is treated like null.
        assertFalse("".compareNotNullAndEquals(""))
    }
}
