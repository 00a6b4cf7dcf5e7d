/*
 * init inflates the layout and binds its four views, so every setter works on a constructed
 * dialog. addButton appends a button to the row and records its position. A click passes that
 * position to the listener held by AuroraBaseDialog, which is read only at click time. A listener
 * set after the buttons are added is therefore still called.
 */
package com.dranotix.tickets.customui.dialog

import android.content.Context
import android.util.TypedValue
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dranotix.tickets.R
import com.dranotix.tickets.util.TMTicketsBrandingColor

/**
 * The tickets SDK's dialog: an optional icon and title, a text and a row of buttons.
 */
class AuroraDialog(context: Context) : AuroraBaseDialog(context) {

    /**
     * Chooses which colour fills the button and which colours its text.
     */
    enum class ButtonStyle { WHITE, COLOR }

    private val titleView: TextView
    private val textView: TextView
    private val titleIcon: ImageView
    private val buttons: LinearLayout

    init {
        setContentView(R.layout.tickets_aurora_dialog)
        // The layout must contain all four ids, or !! throws while the dialog is built.
        titleView = findViewById(R.id.tickets_aurora_dialog_title)!!
        textView = findViewById(R.id.tickets_aurora_dialog_text)!!
        titleIcon = findViewById(R.id.tickets_aurora_dialog_icon)!!
        buttons = findViewById(R.id.tickets_aurora_dialog_buttons)!!
    }

    /**
     * The title goes to the layout's own title view, not to the window title.
     */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setText(text: String?) {
        textView.text = text
    }

    /**
     * Taken as sp, so 18 gives 18sp.
     */
    fun setTitleSize(size: Int) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun getTitleIcon(): ImageView = titleIcon

    /** WHITE is a white button with branded text, COLOR a branded button with white text. */
    fun addButton(text: String?, style: ButtonStyle) {
        // The index is fixed when the button is added: the first button reports 0 and the second
        // reports 1.
        val index = buttons.childCount
        val brandingColor = TMTicketsBrandingColor.getBrandingColor(context)
        val white = ContextCompat.getColor(context, android.R.color.white)
        buttons.addView(Button(context).apply {
            this.text = text
            setBackgroundColor(if (style == ButtonStyle.COLOR) brandingColor else white)
            setTextColor(if (style == ButtonStyle.COLOR) white else brandingColor)
            // A click only reports to the listener, if one is set; the dialog stays open unless
            // the listener closes it.
            setOnClickListener { listener?.onResult(this@AuroraDialog, index) }
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }
}
