package com.dranotix.tickets.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Base of the SDK's screens: the screen's toolbar becomes its action bar, so these activities use
 * a theme without one.
 */
abstract class TmxBaseActivity : AppCompatActivity() {

    abstract val toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
    }
}
