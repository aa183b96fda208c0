/*
 * Shows a bottom-anchored fingerprint prompt and reports the result to the host activity. The host
 * is cast to NoticeDialogListener on attach, onCreateDialog builds the window and creates a
 * FingerprintUiHelper with this fragment as its Callback, and onResume starts listening. Helper
 * callbacks return here: a match dismisses and reports success, an unmatched finger only flashes
 * an error hint, and an unrecoverable error dismisses and reports failure. Cancel and pause also
 * dismiss and stop listening.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * 指紋DialogFragment
 * 呼び出し先でNoticeDialogListener#onSucceeded()とNoticeDialogListener#onFailed()を実装する必要がある
 */
class FingerprintDialog : DialogFragment(), FingerprintUiHelper.Callback {

    interface NoticeDialogListener {
        /**
         * 指紋認証成功
         */
        fun onSucceeded()

        /**
         * 指紋認証失敗
         */
        fun onFailed()
    }

    /**
     * Created in onCreateDialog, so onResume, onClickCancel and onPause rely on the dialog having
     * been built first.
     */
    private lateinit var fingerprintUiHelper: FingerprintUiHelper//指紋
    /**
     * Assigned in onAttach from the host context, so a host that does not implement the interface
     * fails at attach time with a ClassCastException.
     */
    private lateinit var mListener: NoticeDialogListener        //コールバックリスナ

    // ===============================================
    // DialogFragmentの実装
    // ===============================================

    /**
     * 指紋認証ダイアログ表示
     *
     * @param savedInstanceState
     * @return ダイアログ
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        // Both non-null assertions throw if the fragment has no context or the device exposes no
        // FingerprintManager service.
        val fingerprintManager = ContextCompat.getSystemService(context!!, FingerprintManager::class.java)
        fingerprintUiHelper = FingerprintUiHelper(fingerprintManager!!, this)
        val dialog = Dialog(activity!!)             //ダイアログ
        // requestFeature has to come before setContentView, so the window is configured before the
        // layout is set.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)     //ダイアログタイトル非表示
        dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window!!.attributes.gravity = Gravity.BOTTOM                                 //画面下部に表示
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))             //背景を透明にする

        dialog.setContentView(R.layout.dialog_fingerprint)          //ダイアログのレイアウト指定
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)    //ダイアログのレイアウトサイズ

        //ダイアログヒント文言
        val hintText = dialog.findViewById<View>(R.id.hint) as TextView        //ヒントテキスト
        hintText.text = getString(R.string.login_spafj001_footprint_dlg_hint)  //ヒントテキスト設定
        hintText.setTextColor(dialog.context.getColor(R.color.gray))      //ヒントテキスト文言色

        //キャンセルボタン
        val cancelBtn = dialog.findViewById<View>(R.id.cancel_button) as Button    //キャンセルボタン
        // The listener only forwards to onClickCancel; the activity is passed both as its click
        // context and as its stored activity.
        cancelBtn.setOnClickListener(CancelClickListener(activity, this, dialog, activity))        //キャンセルボタンのクリックイベント

        return dialog
    }

    /**
     * 開始時の操作
     */
    override fun onResume() {
        super.onResume()
        // Stopping first drops any signal left from an earlier resume, so at most one authenticate
        // request is active; with no prior signal the stop does nothing.
        fingerprintUiHelper.stopListening()             //指紋認証停止
        fingerprintUiHelper.startListening()            //指紋認証開始
    }

    /**
     * キャンセルボタン押下時の操作
     */
    fun onClickCancel() {
        // The FINGERPRINT_ERROR_CANCELED caused by stopListening is dropped by the helper, so
        // cancelling never reaches mListener.onFailed.
        dismiss()
        fingerprintUiHelper.stopListening()             //指紋認証停止
    }

    /**
     * 終了時の操作
     */
    override fun onPause() {
        super.onPause()
        // Leaving the screen closes the prompt instead of resuming it later, so the host must show
        // a new dialog to try again.
        dismiss()
        fingerprintUiHelper.stopListening()             //指紋認証停止
    }
    /**
     * [FingerprintUiHelper.Callback]の実装
     */

    /**
     * 指紋認証の成功確認
     */
    override fun onSucceeded() {
        LogUtil.debug("指紋認証成功です。")
        dismiss()
        // Dismissal comes before the host is notified, so the prompt is already closing when the
        // host handles success.
        mListener.onSucceeded()
    }

    /**
     * 指紋認証の失敗表示
     */
    override fun onFailed() {
        // Called for a readable but unmatched finger; authentication keeps running, so the dialog
        // stays open for another try.
        LogUtil.debug("指紋認証失敗です。")

        //ダイアログエラー文言
        val hintText = dialog!!.findViewById<View>(R.id.hint) as TextView     //ヒントテキスト
        hintText.text = getString(R.string.login_spafj001_footprint_dlg_hint_error)    //エラーヒントテキスト設定
        hintText.setTextColor(dialog!!.context.getColor(R.color.red))      //ヒントテキスト文言色

        //エラー文言を0.5秒のフェードアウト後に通常表示に変更
        hintText.animate()
                .alpha(0f)
                .setDuration(500)        // 0.5 sec
                .withEndAction(object : Runnable {
                    // Runs after the 500 ms fade to alpha 0; alpha goes back to 1 so the restored
                    // gray hint is visible.
                    override fun run() {
                        // If the fragment was dismissed during the fade, dialog is null and the
                        // hint is left alone.
                        if (dialog != null) {
                            hintText.alpha = 1f
                            hintText.text = getString(R.string.login_spafj001_footprint_dlg_hint)
                            hintText.setTextColor(dialog!!.context.getColor(R.color.gray))  //ヒントテキスト文言色 gray
                        }
                    }
                })
                .apply { start() }
    }

    /**
     * 認証再指示
     *
     * @param helpMsgId 再指示ID
     * @param helpString 再指示文言
     */
    override fun onHelp(helpMsgId: Int, helpString: CharSequence) {
        // Help messages are only logged; the hint text does not change.
        LogUtil.debug("a recoverable error has been encountered:$helpMsgId -- $helpString")
    }

    /**
     * 認証不可能通知
     *
     * @param errMsgId エラーコード
     * @param errString エラー文言
     */
    override fun onError(errMsgId: Int, errString: CharSequence) {
        LogUtil.debug("an unrecoverable error has been encountered:$errMsgId -- $errString")
        // An error ends the session, and the host gets the same onFailed whatever the error code
        // is.
        dismiss()
        mListener.onFailed()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // ホストアクティビティが NoticeDialogListener を実装していること
        mListener = context as NoticeDialogListener
    }

}
