/*
 * Shows the stored system error message with one back button whose label and destination depend on
 * the shared login state. onCreateExecute sets the label once from isLogin and isTopIniting. The
 * click handler reads both flags again, clears the session info and opens either LoginActivity or
 * TopTicketLessActivity without animation.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil
import kotlinx.android.synthetic.main.activity_system_error.*

class SystemErrorActivity : BaseActivity() {
    /**
     * 画面初期化処理.<br></br>
     *
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // 画面初期化
        setContentView(R.layout.activity_system_error)

        // ログイン中（かつトップ画面初期化中ではない）の場合はfalse
        val isLogout: Boolean
        // Worked cases: logged in and not initialising the top screen gives isLogout false; logged
        // in while the top screen is initialising, or not logged in, gives true.
        if (CustomApplication.instance.temporaryHold.isLogin && !CustomApplication.instance.temporaryHold.isTopIniting) {
            // ログイン
            isLogout = false
        } else {
            // ログアウト
            isLogout = true
        }

        // 戻るボタン表示文言の設定
        val backButtonText: String? = when (isLogout) {
            true -> {
                getString(R.string.system_error_login_back)
            }
            false -> {
                getString(R.string.system_error_top_back)
            }
        }
        back_button.text = backButtonText

        // 詳細メッセージ表示
        LogUtil.debug("システムエラー画面表示:" + CustomApplication.instance.temporaryHold.systemErrorMessage)
        // Read from the shared holder, so the message must be stored there before this screen
        // starts.
        val detailMessage = CustomApplication.instance.temporaryHold.systemErrorMessage
        findViewById<TextView>(R.id.detail_message).text = detailMessage

        // 戻るボタン
        back_button.setOnClickListener(object : CustomOnClickListener(this) {
            /**
             * 実際のクリック処理実装.<br></br>
             *
             */
            override fun onClickExecute(view: View?) {
                // ログインしていて、トップ画面初期化中ではない場合はトップ画面へ、それ以外はログイン画面へ
                val isLogin = CustomApplication.instance.temporaryHold.isLogin
                val isTopIniting = CustomApplication.instance.temporaryHold.isTopIniting
                // This is the label's test negated, so the label matches the destination as long
                // as neither flag changes between screen creation and the tap; the login branch
                // passes false to deleteAllSessionInfo, the top branch uses its default.
                if (isTopIniting || (!isLogin)) {
                    // セッション情報(アクセストークン等)削除
                    EkiNetUtil().deleteAllSessionInfo(false)

                    // ログイン画面へ
                    startActivityNoAnim(this@SystemErrorActivity, LoginActivity::class.java)
                } else {
                    // セッション情報(アクセストークン等)削除
                    EkiNetUtil().deleteAllSessionInfo()

                    // トップ画面へ
                    startActivityNoAnim(this@SystemErrorActivity, TopTicketLessActivity::class.java)
                }
            }
        })
    }

    /**
     * 画面ID取得処理.<br></br>
     *
     */
    override fun getScreenId(): String {
        // Screen ID returned to BaseActivity.
        return "SPAFJ999"
    }
}
