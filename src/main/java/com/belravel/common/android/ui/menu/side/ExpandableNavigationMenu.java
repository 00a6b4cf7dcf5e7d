package com.belravel.common.android.ui.menu.side;

public class ExpandableNavigationMenu {

    /**
     * Set by the application when its menu is a bottom navigation bar.
     */
    public static boolean enableBottomNavBar = false;
}
