// Stand-in for the Toasty library (not served here): shows each message as a plain toast.
package com.prathameshmore.toastylibrary

import android.content.Context
import android.widget.Toast

class Toasty(context: Context) {

    fun warningToasty(context: Context, message: String, duration: Int, gravity: Int) = show(context, message, duration, gravity)

    fun successToasty(context: Context, message: String, duration: Int, gravity: Int) = show(context, message, duration, gravity)

    private fun show(context: Context, message: String, duration: Int, gravity: Int) {
        val toast = Toast.makeText(context, message, duration)
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}
