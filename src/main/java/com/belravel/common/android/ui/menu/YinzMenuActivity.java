package com.belravel.common.android.ui.menu;

import com.belravel.common.android.activity.YinzActivity;

/**
 * Base of the screens reached from the app's menu.
 */
public class YinzMenuActivity extends YinzActivity {
}
