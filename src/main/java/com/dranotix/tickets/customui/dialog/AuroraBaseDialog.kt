package com.dranotix.tickets.customui.dialog

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

/**
 * A dialog whose buttons report to one listener, by their index.
 */
open class AuroraBaseDialog(context: Context) : AppCompatDialog(context) {

    fun interface ResultListener {
        fun onResult(dialog: AuroraBaseDialog, buttonIndex: Int)
    }

    protected var listener: ResultListener? = null

    fun setResultListener(listener: ResultListener?) {
        this.listener = listener
    }
}
