package com.zallerex.android.virustracker.common

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.widget.TextView
import me.grantland.widget.AutofitHelper

class TextViewUtils {

    companion object {
        /**
         * Each text longer than 5 characters lowers the shared size, so one long text shrinks
         * every view; e.g. 20 sp with texts of lengths 3 and 12 gives 20 - 0 - 6 minus the density.
         */
        fun setTextViewSize(context: Context, textViews: ArrayList<TextView>, lowestTextSize: Float) {
            var resultTextSize = lowestTextSize;

            val normalTextLength = 5
            for (textView in textViews) {
                // identify the size of the views to be lower
                resultTextSize -= if (textView.text.length <= normalTextLength) 0.0f
                else if (textView.text.length < 9) 2.0f
                else if (textView.text.length < 11) 4.0f
                else 6.0f
            }

            // subtract the screen's scaled density
            resultTextSize -= context.resources.displayMetrics.scaledDensity

            for (textView in textViews) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resultTextSize)
                val autofitHelper = AutofitHelper.create(textView)
                // Passes pixels read back from the view, so the autofit helper starts from the
                // size just set.
                autofitHelper.setTextSize(textView.textSize)
            }
        }

        fun underlineText(textView: TextView) {
            val content = SpannableString(textView.text)
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            textView.text = content
        }
    }
}
