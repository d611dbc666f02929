package com.zallerex.android.virustracker.common

import androidx.lifecycle.LiveData

/**
 * True while a view model loads; posted, so it may be started and ended off the main thread.
 */
class ProgressData : LiveData<Boolean>() {

    /**
     * Posts that land before delivery coalesce, so observers see only the last value.
     */
    fun startProgress() = postValue(true)

    fun endProgress() = postValue(false)
}
