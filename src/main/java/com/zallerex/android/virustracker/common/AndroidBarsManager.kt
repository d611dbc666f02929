/*
 * Colors a window's status bar and navigation bar, either with one shared color or with separate
 * top and bottom colors. Both setColor overloads just delegate to setTopColor and setBottomColor,
 * which act independently, so either bar can be changed on its own.
 */
package com.zallerex.android.virustracker.common

import android.os.Build
import android.view.Window
import android.view.WindowManager

class AndroidBarsManager {

    companion object {
        fun setColor(window: Window, color: Int) {
            setTopColor(window, color)
            setBottomColor(window, color)
        }

        fun setColor(window: Window, topColor: Int, bottomColor: Int) {
            setTopColor(window, topColor)
            setBottomColor(window, bottomColor)
        }

        fun setTopColor(window: Window, color: Int) {
            // change the status bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The window must draw the system bar backgrounds for the color set next to show;
                // below Lollipop both steps are skipped.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }

        fun setBottomColor(window: Window, color: Int) {
            // change the navigation bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(color);
            }
        }
    }
}
