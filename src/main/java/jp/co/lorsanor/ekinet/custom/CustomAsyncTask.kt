/*
 * Runs one unit of work off the main thread on top of AsyncTask and ties it to app-wide pending
 * state. onPreExecute starts the pending state on the front activity and sets the application's
 * processing flag. doInBackground runs onMainProcess, closes the database and waits until the
 * front activity has focus again. onPostExecute calls onSuccess and passes any caught exception to
 * the error handler. Only a task built with isFinish true ends the pending state, so a chain of
 * tasks should set it on its last task.
 */
package jp.co.lorsanor.ekinet.custom

import android.os.AsyncTask
import java.util.concurrent.ThreadPoolExecutor
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.util.DBUtil
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * CustomAsyncTask
 * @constructor
 * @param isFinish
 */
abstract class CustomAsyncTask<T>(private val isFinish: Boolean = false) : AsyncTask<Unit, Unit, T>() {

    companion object {
        /**
         * Get a count of asynchronous processing
         * @return Int
         */
        val asyncCount: Int get() {
            // Counts the running threads plus the waiting tasks of the shared pool; for example, 2
            // active and 3 queued gives 5.
            val executor = THREAD_POOL_EXECUTOR as ThreadPoolExecutor
            return executor.activeCount + executor.queue.size
        }
    }

    /**
     * Exception
     */
    private var ex: Exception? = null

    override fun onPreExecute() {
        BaseActivity.frontActivity?.pendingStart()
        CustomApplication.instance.isProcessing = true
    }

    override fun doInBackground(vararg params: Unit): T? {
        var result: T? = null
        try {
            result = onMainProcess()
        } catch (e: Exception) {
            // The exception is kept, not rethrown, so that onPostExecute can hand it to the error
            // handler on the main thread.
            ex = e
        }
        DBUtil().close()
        // Execute event process when screen is re-focused.
        do {
            if (BaseActivity.frontActivity?.isDestroyed ?: false) {
                LogUtil.debug(BaseActivity.frontActivity?.javaClass?.simpleName.toString() + " is destroyed.")
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute for this
                // task.
                cancel(true)
                break
            }
            // When there is no front activity this test is true and the wait ends at once;
            // otherwise the loop polls every second until focus returns.
            if (BaseActivity.frontActivity?.hasWindowFocus() ?: true) {
                break
            }
            LogUtil.debug(BaseActivity.frontActivity?.javaClass?.simpleName.toString() + " is non active.")
            Thread.sleep(1000)
        } while (true)
        return result
    }

    /**
     * Event of main process
     * @return T
     */
    abstract fun onMainProcess(): T

    /**
     * Event of successful completion
     * @return void
     */
    abstract fun onSuccess(result: T)

    override fun onPostExecute(result: T) {
        if (ex == null) {
            try {
                onSuccess(result)
            } catch (e: Exception) {
                ex = e
            }
        }
        // When the handler returns false, the pending state set in onPreExecute is left as it is.
        if (!CustomErrorHandler().exceptionHandler(ex)) {
            return
        }
        LogUtil.debug("CustomAsyncTask.onPostExecute() - Remain Async Proseccing Count:" + asyncCount)
        // Pending End
        if (this.isFinish) {
            DBUtil().close()
            BaseActivity.frontActivity.applySharedPreferences()
            BaseActivity.frontActivity?.pendingEnd()
            CustomApplication.instance.isProcessing = false
        }
    }
}
