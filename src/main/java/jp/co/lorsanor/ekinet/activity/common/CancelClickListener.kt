package jp.co.lorsanor.ekinet.activity.common

import android.app.Dialog
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener

/**
 * 指紋認証ダイアログのキャンセルボタンクリックリスナ
 *
 * @param context コンテキスト
 * @param owner 指紋認証ダイアログ
 * @param dialog 指紋認証ダイアログのDialog
 * @param activity 起動元アクティビティ
 */
class CancelClickListener(
        context: Context,
        private val owner: FingerprintDialog,
        private val dialog: Dialog,
        private val activity: FragmentActivity
) : CustomOnClickListener(context) {
    override fun onClickExecute(v: View?) {
        owner.onClickCancel()
    }
}
