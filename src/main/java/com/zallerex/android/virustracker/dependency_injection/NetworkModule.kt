/*
 * Wires the app's networking, storage and Firebase objects into a Koin module, so each consumer
 * gets them by type instead of building them itself. Each single is created lazily on first
 * request and then reused. get() resolves each constructor argument from the same container, so
 * ApiService comes from Retrofit, which in turn comes from the shared OkHttpClient.
 */
package com.zallerex.android.virustracker.dependency_injection

import android.content.Context
import android.content.SharedPreferences

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zallerex.android.virustracker.localdb.AppSettings
import com.zallerex.android.virustracker.localdb.Constants
import com.zallerex.android.virustracker.networking.ApiService

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val networkModule = module {
    single { provideSharedPreferences(get()) }
    single { provideDefaultOkHttpClient() }
    single { provideRetrofit(get()) }
    // factory builds a new AppSettings on every injection, while its argument is still resolved
    // from this container.
    factory { AppSettings(get()) }
    single { provideFirebaseDatabase() }
    single { provideApiService(get()) }
    single { provideFirebaseAnalytics(get()) }
    single { provideFirebaseRemoteConfig()}
}

fun provideFirebaseRemoteConfig():FirebaseRemoteConfig{
    return FirebaseRemoteConfig.getInstance();
}
fun provideApiService(retrofit: Retrofit): ApiService {
    return retrofit.create(ApiService::class.java)
}
fun provideFirebaseAnalytics(context: Context): FirebaseAnalytics {
    return FirebaseAnalytics.getInstance(context);
}

fun provideFirebaseDatabase(): FirebaseDatabase {
    return FirebaseDatabase.getInstance()
}
fun provideSharedPreferences(context: Context): SharedPreferences {
    // Private mode keeps the "User" preferences file readable only by this app.
    return context.getSharedPreferences("User", Context.MODE_PRIVATE);
}



fun provideDefaultOkHttpClient(): OkHttpClient {
    val logging = HttpLoggingInterceptor()
    // BODY level logs headers plus the full request and response bodies of every call.
    logging.level = HttpLoggingInterceptor.Level.BODY
    val httpClient = OkHttpClient.Builder().addInterceptor(logging)
    return httpClient.build()
}



fun provideRetrofit(client: OkHttpClient): Retrofit {
    val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss Z")
        .create()

    return Retrofit.Builder()
        .baseUrl(System.getProperty("server.url", Constants.BASE_SERVER_URL))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
}
