/*
 * Keeps the default uncaught-exception handler that exists at construction time. Each uncaught
 * exception goes to that saved handler, and only the first one is also logged. exceptionHandler
 * serves caught exceptions: it resets the front activity's processing state, then by type opens
 * the system error screen, shows a dialog, does nothing, or rethrows. Construct this object before
 * registering it as the default, or the saved handler would be itself.
 */
package jp.co.lorsanor.ekinet.custom

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.common.SystemErrorActivity
import jp.co.lorsanor.ekinet.custom.exception.InterruptionDialogDisplayException
import jp.co.lorsanor.ekinet.custom.exception.InterruptionException
import jp.co.lorsanor.ekinet.custom.exception.SystemErrorTransitionException
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * エラーハンドリングクラス
 * アプリ内の予期せぬエラー発生時に共通ケイにより処理実行
 */
class CustomErrorHandler : Thread.UncaughtExceptionHandler {
    /**
     * Set on the first uncaught exception and never cleared, so later exceptions skip the logging
     * step.
     */
    private var selfHandling: Boolean = false
    private val savedUncaughtExceptionHandler: Thread.UncaughtExceptionHandler

    init {
        selfHandling = false
        savedUncaughtExceptionHandler  = Thread.getDefaultUncaughtExceptionHandler()
    }

    /**
     * catchされなかった例外がスローされると呼び出される処理
     *
     * @param   t 例外発生したスレッド
     * @param   e 発生した例外
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            if (!selfHandling) {
                selfHandling = true
                LogUtil.debug("エラーハンドラ", e)
                // ログを残す
            }
        } finally {
            // Sits in finally so the saved handler receives the exception even if logging throws.
            savedUncaughtExceptionHandler.uncaughtException(t, e)
        }
    }

    /**
     * 中断ダイアログ表示例外のハンドリング
     *
     * @param   ex 発生した例外
     * @return  例外が発生しなかった場合はtrue 発生した場合はfalse
     */
    fun exceptionHandler(ex: java.lang.Exception?): Boolean {
        // Returns true only for null. The three handled types return false, and any other
        // exception is rethrown. Example: an InterruptionException resets the state, shows nothing
        // and returns false.
        if (ex != null) {
            // 処理中断用の例外は共通処理でキャッチしダイアログ表示を実施
            BaseActivity.frontActivity.applySharedPreferences(false)
            BaseActivity.frontActivity.pendingEnd()
            CustomApplication.instance.isProcessing = false
            if (ex is SystemErrorTransitionException) {
                // 予期せぬエラーが発生した場合は通信・業務エラー画面に遷移
                transitionSystemError(ex.message)
            } else if (ex is InterruptionDialogDisplayException) {
                // ダイアログ表示を実施
                if (CustomApplication.instance.isOnCreate) {
                    // メインコルーチン外でダイアログ表示を行った場合は通信・業務エラー画面を表示する
                    transitionSystemError(ex.dialogMessage)
                } else {
                    // 通常はダイアログ表示を行う
                    ex.showDialog()
                }
            } else if (ex is InterruptionException) {
                // 何もせずに処理が中断された場合は何もしない
            } else {
                // 予期せぬエラーが発生した場合は例外をスローする
                throw ex
            }
        } else {
            return true
        }
        return false
    }

    /**
     * 通信・業務エラー発生時の画面遷移処理
     *
     * @param   msg 画面に表示するメッセージ
     */
    private fun transitionSystemError(msg: String) {
        // システムエラー画面を表示
        CustomApplication.instance.temporaryHold.systemErrorMessage = msg
        // The message is stored in temporaryHold before SystemErrorActivity starts, so that screen
        // can read it.
        BaseActivity.frontActivity.startActivityNoAnim(BaseActivity.frontActivity, SystemErrorActivity::class.java)
    }

}
