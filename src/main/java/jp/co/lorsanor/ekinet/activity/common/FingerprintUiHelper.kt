/*
 * Wraps one FingerprintManager authentication session and forwards its results to a Callback.
 * startListening creates a fresh CancellationSignal and registers this object as the
 * authentication callback; stopListening cancels and clears it. Each platform callback is passed
 * straight through, except cancellation errors, which are dropped so that stopping a session is
 * not reported as an error.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal

/**
 * 指紋認証処理を管理するクラス
 *
 */
class FingerprintUiHelper(
        /**
         * 指紋認証マネージャ
         */
        private val mFingerprintManager: FingerprintManager,
        /**
         * 認証コールバック
         */
        private val mCallback: Callback
) : FingerprintManager.AuthenticationCallback() {

    /**
     * [FingerprintUiHelper]のコールバックを対象のクラスにするインターフェース
     */
    interface Callback {
        /**
         * 指紋認証の成功確認
         */
        fun onSucceeded()

        /**
         * 指紋認証の失敗表示
         */
        fun onFailed()

        /**
         * 認証再指示
         *
         * @param helpMsgId 再指示ID
         * @param helpString 再指示文言
         */
        fun onHelp(helpMsgId: Int, helpString: CharSequence)

        /**
         * 認証不可能通知
         *
         * @param errMsgId エラーコード
         * @param errString エラー文言
         */
        fun onError(errMsgId: Int, errString: CharSequence)
    }

    /**
     * キャンセルシグナル
     */
    private var mCancellationSignal: CancellationSignal? = null

    /**
     * 指紋認証処理開始
     */
    fun startListening() {
        // A new signal each time, because a cancelled signal stays cancelled; the previous one is
        // overwritten without cancelling, so callers stop before starting again, as onResume does.
        mCancellationSignal = CancellationSignal()
        // No crypto object, flags 0 and a null handler, so results arrive on the main looper and
        // only confirm that an enrolled finger matched.
        mFingerprintManager.authenticate(null, mCancellationSignal, 0, this, null)
    }

    /**
     * 指紋認証処理終了
     * キャンセルシグナルをキャンセルする
     */
    fun stopListening() {
        // A call before any start, or a repeated call, does nothing.
        if (mCancellationSignal != null) {
            mCancellationSignal!!.cancel()
            mCancellationSignal = null
        }
    }

    /**
     * 認証不可能通知
     * キャンセルによるエラーは通知しない
     *
     * @param errMsgId エラーコード
     * @param errString エラー文言
     */
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        // This error comes from stopListening cancelling the signal, so it is not passed to the
        // callback.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return
        }
        mCallback.onError(errMsgId, errString)
    }

    /**
     * 認証再指示
     *
     * @param helpMsgId 再指示ID
     * @param helpString 再指示文言
     */
    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
        mCallback.onHelp(helpMsgId, helpString)
    }

    /**
     * 認証失敗
     */
    override fun onAuthenticationFailed() {
        mCallback.onFailed()
    }

    /**
     * 認証成功
     *
     * @param result 認証結果
     */
    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        mCallback.onSucceeded()
    }
}
