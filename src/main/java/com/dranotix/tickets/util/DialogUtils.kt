package com.dranotix.tickets.util

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import com.dranotix.tickets.R
import com.dranotix.tickets.common.TmxAlertMessageResponseObject
import com.dranotix.tickets.customui.dialog.AuroraBaseDialog
import com.dranotix.tickets.customui.dialog.AuroraDialog
import com.dranotix.tickets.eventlist.TmxEventListResponseBody
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * Contains static utility methods for all things related to dialogs for the Tickets SDK
 */
object DialogUtils {
    /**
     * Shows a dialog with the specified message and title
     *
     * @param context                    Context to display the Aurora Dialog in
     * @param alertMessageResponseObject The title and message of the dialog
     */
    @JvmStatic
    fun showAlertDialog(
        context: Context,
        alertMessageResponseObject: TmxAlertMessageResponseObject
    ) {
        val dialog = AuroraDialog(context)
        dialog.setTitle(alertMessageResponseObject.title)
        dialog.setText(alertMessageResponseObject.body)
        val actions = alertMessageResponseObject.actions
        // With null or empty actions the dialog is built but never shown.
        if (actions != null && actions.isNotEmpty()) {
            for (action in actions) {
                dialog.addButton(action.actionTitle, AuroraDialog.ButtonStyle.WHITE)
                // Every button only dismisses the dialog; no action-specific behaviour is
                // attached.
                dialog.setResultListener { d, _ -> d.dismiss() }
            }
            dialog.setCancelable(true)
            dialog.show()
        }
    }

    /**
     * Shows a health check dialog
     *
     * @param context context
     * @param healthCheck health check object
     * @param resultListener Listener for user selection
     */
    fun showHealthCheckDialog(
        context: Context,
        healthCheck: TmxEventListResponseBody.HealthCheck,
        resultListener: AuroraBaseDialog.ResultListener?
    ) {
        val dialog = AuroraDialog(context)
        // Title and its 20 size are applied only when a summary exists; otherwise the title is
        // left unset.
        if (!TextUtils.isEmpty(healthCheck.mSummary)) {
            dialog.setTitle(healthCheck.mSummary)
            dialog.setTitleSize(20)
        }
        val imageURL = healthCheck.mSmallIcon
        if (!imageURL.isNullOrEmpty()) {
            // The icon is made visible before loading, so it occupies space even while Picasso
            // loads asynchronously.
            val iconSize = dpToPx(context, 24f).roundToInt()
            dialog.getTitleIcon().visibility = View.VISIBLE
            // If the URL fails to load, Picasso shows health_check_small instead.
            Picasso.get()
                .load(healthCheck.mSmallIcon)
                .resize(iconSize, iconSize)
                .error(R.drawable.health_check_small)
                .into(dialog.getTitleIcon())
        }

        val description = healthCheck.mDescription
        if (!description.isNullOrEmpty()) {
            dialog.setText(healthCheck.mDescription)
        }
        dialog.addButton(
            context.resources.getString(R.string.tickets_learn_more),
            AuroraDialog.ButtonStyle.WHITE
        )
        dialog.addButton(
            context.resources.getString(R.string.tickets_got_it),
            AuroraDialog.ButtonStyle.COLOR
        )
        // A null listener is passed through unchanged; button taps then report to no one.
        dialog.setResultListener(resultListener)
        dialog.show()
    }

    /**
     * Shows a dialog telling the user that the recipient must differ from the account holder,
     * with a single OK button
     *
     * @param context Context the view  is associated with.
     * @param resultListener  ResultListener callback for AuroraDialog
     */
    @JvmStatic
    fun showNeedDifferentRecipientDialog(
        context: Context,
        resultListener: AuroraBaseDialog.ResultListener?
    ) {
        val dialog = AuroraDialog(context)

        dialog.setTitle(context.getString(R.string.tickets_transfer_pardon_the_interruption))
        dialog.setText(context.getString(R.string.tickets_transfer_recipient_different_from_account_holder))

        dialog.addButton(
            context.getString(R.string.tickets_transfer_ok),
            AuroraDialog.ButtonStyle.COLOR
        )

        dialog.setResultListener(resultListener)

        dialog.show()
    }

    /**
     * Builds and returns a system alert dialog for displaying a session expired message
     *
     * @param context                  Context the view  is associated with.
     * @param sessionExpiredListener   Callback for when alert is dismissed
     * @return The AlertDialog instance
     */
    fun getSessionExpiredDialog(
        context: Context,
        sessionExpiredListener: (Unit) -> Unit
    ): AlertDialog {
        // The dialog is returned without being shown; the caller must call show(). It is not
        // cancelable, so back or outside taps cannot close it, and the only exit is the OK button.
        // sessionExpiredListener is tied to dismissal, not the button, so it fires on any dismiss.
        return AlertDialog.Builder(
            context,
            R.style.TMTicketsBrandingColorDialogStyle
        )
            .setTitle(context.getString(R.string.tickets_session_expired))
            .setMessage(context.getString(R.string.tickets_please_signed_in_again))
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.tickets_session_expired_ok_button)) { _, _ ->
                // No implementation required: just close the dialog
            }
            .setOnDismissListener { sessionExpiredListener.invoke(Unit) }
            .create()
    }
}
