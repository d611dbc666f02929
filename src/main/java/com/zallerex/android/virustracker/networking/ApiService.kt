/*
 * Declares the Retrofit GET call that fetches the stats page as a raw response body.
 */
package com.zallerex.android.virustracker.networking

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET

interface ApiService {

    @GET("coronavirus/")
    fun getStatsPage(): Call<ResponseBody>

}
