/*
 * Checks whether a newer app build exists and steers the user to download it. validateVersion
 * fetches version data through AppUpdater. When the installed version code is lower than the
 * fetched one, it opens an update dialog. That dialog's download button calls openLink, which
 * shows the URL in a Custom Tab with a WebView fallback. For non-cancellable updates the dialog
 * reopens after each download tap. check separately scrapes a version string from the Play Store
 * page and is not called by the other methods here.
 */
package com.zallerex.android.virustracker.common

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.zallerex.android.virustracker.R
import com.zallerex.android.virustracker.localdb.Constants
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import p32929.updaterlib.AppUpdater
import p32929.updaterlib.UpdateListener
import p32929.updaterlib.UpdateModel
import saschpe.android.customtabs.CustomTabsHelper
import saschpe.android.customtabs.WebViewFallback

class VersionUpdater {

    companion object {

        fun validateVersion(ctx: Context?, latestVersionJsonUrl: String?) {
            // Both arguments are required; if either is null, no request is made and no dialog
            // appears.
            if (latestVersionJsonUrl != null && ctx != null) {
                AppUpdater(ctx, latestVersionJsonUrl, object : UpdateListener {
                    override fun onJsonDataReceived(updateModel: UpdateModel, jsonObject: JSONObject) {
                        // Only a strictly higher remote version code triggers the dialog:
                        // installed 5 against remote 5 shows nothing, while 5 against 6 shows it.
                        if (AppUpdater.getCurrentVersionCode(ctx) < updateModel.versionCode) {
                            openUpdateAvailableDialogAndRevalidate(ctx, updateModel.isCancellable, updateModel.url)
                        }
                    }

                    override fun onError(error: String) {}
                }).execute()
            }
        }


        fun openUpdateAvailableDialogAndRevalidate(
            ctx: Context?,
            isCancellable: Boolean,
            apkUrl: String
        ) {

            if (ctx == null) {
                return
            }

            // setCancelable(isCancellable) decides whether a back press or an outside touch can
            // dismiss the dialog.
            AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.update))
                .setMessage(ctx.getString(R.string.update_avialable))
                .setIcon(R.drawable.ic_update)
                .setCancelable(isCancellable)
                .setPositiveButton(
                    ctx.getString(R.string.download_apk),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            openLink(ctx, apkUrl)
                            // A mandatory update is offered again, so it can't be closed by the button.
                            if (!isCancellable) openUpdateAvailableDialogAndRevalidate(ctx, isCancellable, apkUrl)
                        }
                    })
                .show()
        }

        fun openLink(ctx: Context, url: String) {
            val customTabsIntent = CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setToolbarColor(ContextCompat.getColor(ctx, R.color.dark_red)) //background
                .setShowTitle(false)


                .build()

            CustomTabsHelper.addKeepAliveExtra(ctx, customTabsIntent.intent)
            // WebViewFallback is used when no Custom Tabs provider is available to open the URL.
            CustomTabsHelper.openCustomTab(
                ctx, customTabsIntent, Uri.parse(url),
                WebViewFallback()
            )
        }

        // Reads the version text from the app's Play Store page; null on any failure
        fun check(packageName: String): String? {
            try {
                val doc: Document = Jsoup
                    .connect("${Constants.GOOGLE_STORE_BASE_URL}$packageName&hl=it")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                // Takes the match at index 7 for the selector; with fewer matches get throws, and
                // the catch returns null.
                val element: Element = doc
                    .select(".hAyfc .htlgb")
                    .get(7)
                return element.ownText()
            } catch (e: Exception) {
                return null
            }
        }

    }


}
