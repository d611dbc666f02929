// Stand-in for a shimmer RecyclerView library (not served here): while shown it lists placeholder
// rows, and hiding brings back the adapter that was set.
package com.stubs.shimmer

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ShimmerRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val shimmerAdapter = PlaceholderAdapter()
    private var actualAdapter: Adapter<*>? = null

    fun showShimmerAdapter() {
        if (adapter !== shimmerAdapter) {
            actualAdapter = adapter
            super.setAdapter(shimmerAdapter)
        }
    }

    fun hideShimmerAdapter() {
        if (adapter === shimmerAdapter) {
            super.setAdapter(actualAdapter)
        }
    }

    /**
     * Rows here are plain light-gray blocks with no shimmer animation, unlike the library's
     * placeholders, which shimmer.
     */
    private class PlaceholderAdapter : Adapter<ViewHolder>() {
        override fun getItemCount() = 5

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val density = parent.resources.displayMetrics.density
            val row = View(parent.context)
            row.layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (80 * density).toInt())
                .apply { setMargins(0, (6 * density).toInt(), 0, 0) }
            row.setBackgroundColor(Color.LTGRAY)
            return object : ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {}
    }
}
