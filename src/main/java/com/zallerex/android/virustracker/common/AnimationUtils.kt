/*
 * Runs one-shot property animations on views: alpha fades with fixed or caller-given timing, a
 * count-up of the number shown in a TextView, and a quick shrink-then-grow pulse. Each call builds
 * and starts its own animator and keeps no state, so overlapping calls on the same view run
 * together and contend for the same property. Fade-ins first make the view VISIBLE, while
 * fadeOutWithDelay ends by hiding it with GONE.
 */
package com.zallerex.android.virustracker.common

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import kotlin.math.roundToInt

class AnimationUtils {

    companion object {
        fun fadeIn(view: View) {
            view.visibility = View.VISIBLE
            val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
            fadeIn.duration = 1800L

            val builder = AnimatorSet()
            builder.play(fadeIn)
            builder.start()
        }

        fun fadeInWithDuration(view: View, duration: Long) {
            view.visibility = View.VISIBLE
            val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
            fadeIn.duration = duration

            val builder = AnimatorSet()
            builder.play(fadeIn)
            builder.start()
        }

        fun fadeOut(view: View) {
            view.visibility = View.VISIBLE
            val fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)
            fadeOut.duration = 1800L

            val builder = AnimatorSet()
            // The fade-out waits 1800 ms before it starts and then takes another 1800 ms, so the
            // view is fully transparent about 3600 ms after the call but stays VISIBLE.
            builder.play(fadeOut).after(1800L)
            builder.start()
        }

        fun fadeInWithDelay(view: View, delay: Long) {
            // Alpha is zeroed before the view becomes visible so it does not show at full opacity
            // during the delay.
            view.alpha = 0.0f
            view.visibility = View.VISIBLE
            val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
            fadeIn.duration = 1800L

            val builder = AnimatorSet()
            builder.play(fadeIn).after(delay)
            builder.start()
        }

        fun fadeOutWithDelay(view: View, delay: Long) {
            val fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)
            // The same value sets both the wait and the length: with 2200 the fade starts at 2200
            // ms and ends at 4400 ms.
            fadeOut.duration = delay

            val builder = AnimatorSet()
            builder.play(fadeOut).after(delay)
            builder.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                // Hiding with GONE also gives up the view's layout space once it is transparent.
                override fun onAnimationEnd(animator: Animator) {
                    view.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {}
            })
            builder.start()
        }

        /**
         * Fade-in starts after 400 ms and runs 1800 ms; fade-out starts when it ends, at 2200 ms.
         */
        fun fadeInAndThenOut(view: View) {
            fadeInWithDelay(view, 400L)
            fadeOutWithDelay(view, 2200L)
        }

        fun countUpTextView(textView: TextView) {
            val va: ValueAnimator = ValueAnimator()
            // After commas and spaces are removed, the text must parse as an Int or toInt throws;
            // "1,234" targets 1234, and the count always starts at 500.
            va.setObjectValues(500, textView.text.toString().replace(",", "").replace(" ", "").toInt())

            va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    textView.text = animation.getAnimatedValue().toString()
                }
            })

            va.setEvaluator(object : TypeEvaluator<Int> {
                override fun evaluate(fraction: Float, startValue: Int, endValue: Int): Int {
                    // Linear interpolation rounded to the nearest Int, e.g. from 500 to 1500 at
                    // fraction 0.5 gives 1000.
                    return (startValue + (endValue - startValue) * fraction).roundToInt()
                }
            })
            va.setDuration(400L)
            va.start()
        }

        fun playZoomInAndOutAnimation(view: View) {
            val scaleValue = 0.63f
            val growValue = 1.0f

            val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, growValue, scaleValue)
            val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, growValue, scaleValue)
            var animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY)

            animator.duration = 80L
            // The grow back to full size starts only when the 80 ms shrink ends, so the whole
            // pulse takes 160 ms.
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    val secondAnimator = buildGrowAnimator(view)
                    secondAnimator.start()
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {}
            })

            animator.start()
        }

        /**
         * Mirrors the shrink in playZoomInAndOutAnimation by scaling from 0.63 back to 1.0 over 80
         * ms; it is returned unstarted, so the caller decides when it runs.
         */
        internal fun buildGrowAnimator(view: View): Animator {
            val scaleValue = 0.63f
            val growValue = 1.0f

            val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, scaleValue, growValue)
            val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleValue, growValue)
            var animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY)

            animator.duration = 80L
            return animator
        }
    }
}
