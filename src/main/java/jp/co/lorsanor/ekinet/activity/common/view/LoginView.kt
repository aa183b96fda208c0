package jp.co.lorsanor.ekinet.activity.common.view

import jp.co.lorsanor.ekinet.bean.web.LoginResponseBean

/**
 * Contract the login presenter drives: reset the form, show field errors keyed by Int (null by
 * default), handle success, and offer required or optional updates.
 */
interface LoginView {
    /**
     * 画面初期化処理.<br>
     *
     */
    fun initDsp()

    /**
     * バリデーションエラーを表示する.<br>
     *
     * @param validationErrorsMap バリデーション情報
     */
    fun showValidationError(validationErrorsMap: Map<Int, String>? = null)

    /**
     * ログイン成功時の画面遷移処理.<br>
     *
     * @param loginResponseBean ログインレスポンス
     */
    fun loginSuccess(loginResponseBean: LoginResponseBean)

    /**
     * アプリ必須アップデートダイアログを表示する.<br>
     *
     * @param appDownloadUrl アプリダウンロードURL
     */
    fun handelRequiredVersion(appDownloadUrl: String)

    /**
     * アプリ任意アップデートダイアログを表示する.<br>
     *
     * @param appDownloadUrl アプリダウンロードURL
     */
    fun handelLatestVersion(appDownloadUrl: String)

}
