/*
 * Writes debug messages to the Android log under one tag, only when the debug_mode string resource
 * reads "on". The resource is read on first use and cached in debugMode.
 */
package jp.co.lorsanor.ekinet.util

import android.util.Log

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.custom.CustomApplication

class LogUtil {

    companion object {
        // Log TagName
        const val TAG_NAME = "ekinet"

        // デバッグ出力モード("on"の場合のみ出力)
        private var debugMode: String? = null


        fun debug(msg: String) {
            if (!isDebug()) {
                return
            }

            // The message is split into 1024-character pieces and each is logged separately; an
            // empty message logs nothing.
            val messages: List<String> = msg.chunked(1024)
            messages.forEach { Log.d(TAG_NAME, it)}
        }

        fun debug(msg: String, tr: Throwable) {
            if (!isDebug()) {
                return
            }

            Log.d(TAG_NAME, msg, tr)
        }

        private fun isDebug() : Boolean {
            if (debugMode == null) {
                debugMode = CustomApplication.instance.getString(R.string.debug_mode)
            }
            return (debugMode == "on")
        }
    }
}
