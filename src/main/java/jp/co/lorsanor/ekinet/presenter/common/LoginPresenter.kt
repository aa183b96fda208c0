/*
 * Drives the login screen. It first asks the server for version settings and, from the required
 * and latest versions, tells the view to demand an update, offer one, or show the normal screen.
 * Once credentials are entered, validateInput checks them locally and shows per-field messages,
 * and doLogin sends them to the server. Both replies come back through callbacks given to
 * WebAccessor and branch on retCode: "0" goes to the view, anything else goes to the shared API
 * error handler.
 */
package jp.co.lorsanor.ekinet.presenter.common

import android.content.Context

import com.net.eki.app.R

import java.util.regex.Pattern

import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.common.view.LoginView
import jp.co.lorsanor.ekinet.bean.view.LoginBean
import jp.co.lorsanor.ekinet.bean.web.LoginRequestBean
import jp.co.lorsanor.ekinet.bean.web.LoginResponseBean
import jp.co.lorsanor.ekinet.bean.web.VersionInfoRequestBean
import jp.co.lorsanor.ekinet.bean.web.VersionInfoResponseBean
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.MessageUtil
import jp.co.lorsanor.ekinet.util.ValidateUtil

class LoginPresenter(private val loginView: LoginView) {

    private val ekiNetUtil = EkiNetUtil()
    private val webAccessor = WebAccessor()
    private val validateUtil = ValidateUtil()
    private val messageUtil = MessageUtil()

    /**
     * The reply is handled later in handleVersionInfoResponse. The trailing true is passed to
     * WebAccessor as is; doLogin omits that argument.
     */
    fun doCheckVersion() {
        webAccessor.versionInfo(
            VersionInfoRequestBean().apply {
                this.eventId = "SPAFJ001-1"
            }, { versionInfoResponseBean -> handleVersionInfoResponse(versionInfoResponseBean) },
            true
        )
    }

    private fun handleVersionInfoResponse(versionInfoResponseBean: VersionInfoResponseBean) {
        LogUtil.debug("version info api return code:" + versionInfoResponseBean.retCode)
        when (versionInfoResponseBean.retCode) {
            RESPONSE_NORMAL_END -> {
                versionInfoSuccess(versionInfoResponseBean)
            }
            else -> {
                versionInfoError(versionInfoResponseBean)
            }
        }
    }

    private fun versionInfoSuccess(versionInfoResponseBean: VersionInfoResponseBean) {
        // Flattens the key/value list into a map. A null key or value in any entry throws, and a
        // repeated key keeps the last value. A null list leaves the map empty, which then fails at
        // the first lookup below.
        val versions = mutableMapOf<String, String>()
        versionInfoResponseBean.versionInfo?.forEach {
            versions[it.key!!] = it.value!!
        }

        // All three settings must be present; any missing one throws a RuntimeException before the
        // view is touched.
        val requiredVersion = versions[Const.ExternalConfigKey.APLRequiredVersionAndroid.value]
            ?: throw RuntimeException("no value for ${Const.ExternalConfigKey.APLRequiredVersionAndroid.value}")
        val latestVersion = versions[Const.ExternalConfigKey.APLLatestVersionAndroid.value]
            ?: throw RuntimeException("no value for ${Const.ExternalConfigKey.APLLatestVersionAndroid.value}")
        val storeUrl = versions[Const.ExternalConfigKey.StoreURLAndroid.value]
            ?: throw RuntimeException("no value for ${Const.ExternalConfigKey.StoreURLAndroid.value}")

        val apiVersionCheckResult = ekiNetUtil.checkAplVersion(requiredVersion, latestVersion)

        // Any result other than HAS_LATEST_VERSION ("1") or HAS_REQUIRED_VERSION ("2") falls
        // through to initDsp.
        when (apiVersionCheckResult) {
            HAS_LATEST_VERSION -> {
                // 新しいバージョンがある
                loginView.handelLatestVersion(storeUrl)
            }
            HAS_REQUIRED_VERSION -> {
                // app のバージョンを上げろ
                loginView.handelRequiredVersion(storeUrl)
            }
            else -> {
                loginView.initDsp()
            }
        }
    }

    private fun versionInfoError(versionInfoResponseBean: VersionInfoResponseBean) {
        ekiNetUtil.getApiErrorControlInfo(
            "IF-027",
            versionInfoResponseBean.retCode!!,
            versionInfoResponseBean.msgId!!,
            versionInfoResponseBean.errCode ?: ""
        )
    }

    /**
     * Reads the private "ekinetSharedPreferences" file. When no ID is stored the default "" is
     * compared, so only an empty loginId matches then.
     */
    fun checkSameLoginId(loginId: String, context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(
            "ekinetSharedPreferences",
            Context.MODE_PRIVATE
        )
        return loginId == sharedPreferences.getString(Const.SharedKey.USER_ID, "")
    }

    /**
     * The credentials are copied as they are; validation is not repeated here and lives in the
     * separate validateInput call.
     */
    fun doLogin(loginBean: LoginBean) {
        webAccessor.login(
            LoginRequestBean().apply {
                id = loginBean.loginId
                pass = loginBean.password
                eventId = "SPAFJ001-8"
            }, this::handleLoginResponse
        )
    }

    private fun handleLoginResponse(loginResponseBean: LoginResponseBean) {
        LogUtil.debug("login api return code:" + loginResponseBean.retCode)
        when (loginResponseBean.retCode) {
            RESPONSE_NORMAL_END -> {
                loginSuccess(loginResponseBean)
            }
            else -> {
                loginServerError(loginResponseBean)
            }
        }
    }

    private fun loginSuccess(loginResponseBean: LoginResponseBean) {
        loginView.loginSuccess(loginResponseBean)
    }

    private fun loginServerError(loginResponseBean: LoginResponseBean) {
        ekiNetUtil.getApiErrorControlInfo(
            "IF-002",
            loginResponseBean.retCode!!,
            loginResponseBean.msgId!!,
            loginResponseBean.errCode ?: ""
        )
    }

    /**
     * Returns true when at least one field failed, after showing all collected messages at once.
     * Each field's rules run in a fixed order, and only the first failing rule's message is kept
     * for that field.
     */
    fun validateInput(viewBean: LoginBean, context: Context): Boolean {
        val formError = mutableMapOf<Int, String>()

        val idError: String? = run {
            val userIdFormat =
                context.getString(R.string.Member_Mobile_Common_UserIDFormatString)

            when {
                !validateUtil.isNotNull(viewBean.loginId) -> messageUtil.getClientMessage("US1602")
                // The !! relies on isNotNull having rejected a null loginId. Every character must
                // appear in the format string from resources; with a format of "abc", "abd" would
                // fail on 'd'.
                !onlyValidString(viewBean.loginId!!, userIdFormat) -> messageUtil.getClientMessage(
                    "US1603"
                )
                // The ID limits passed are 100 and 4; the password's below are 12 and 6.
                !validateUtil.isSizeRange(viewBean.loginId, 100, 4) -> messageUtil.getClientMessage(
                    "US1604"
                )
                !validateUtil.isHankakuString(viewBean.loginId) -> messageUtil.getClientMessage("US1605")
                // "a@b@c" counts 2 and fails, while "a@b" counts 1 and passes.
                countChar(viewBean.loginId!!, '@') > 1 -> messageUtil.getClientMessage("US1606")
                else -> null
            }
        }

        if (idError != null) {
            formError[R.id.login_id_error_text_view] = idError
        }

        val passwordError: String? = run {
            val passwordFormat =
                context.getString(R.string.Member_Mobile_Common_PasswordFormat)
            when {
                !validateUtil.isNotNull(viewBean.password) -> messageUtil.getClientMessage("US1607")
                // Unlike the ID check, the password format is a regular expression of forbidden
                // content: a match anywhere in the password triggers US1608.
                hasInValidString(viewBean.password!!, passwordFormat) -> messageUtil.getClientMessage(
                    "US1608"
                )
                !validateUtil.isSizeRange(viewBean.password, 12, 6) -> messageUtil.getClientMessage(
                    "US1609"
                )
                !validateUtil.isHankakuString(viewBean.password) -> messageUtil.getClientMessage("US1610")
                !validateUtil.isAlphaNumericMixed(viewBean.password) -> messageUtil.getClientMessage(
                    "US1611"
                )
                else -> null
            }
        }

        if (passwordError != null) {
            formError[R.id.password_error_text_view] = passwordError
        }

        if (formError.isNotEmpty()) {
            loginView.showValidationError(formError)
        }

        return if(formError.isNotEmpty()) true else false
    }

    /**
     * Folds over the characters, adding 1 per match: "a@b@c" with '@' ends at 2.
     */
    private fun countChar(text: String, target: Char): Int {
        return text.fold(0) { acc, ch -> acc + if (ch == target) 1 else 0 }
    }

    private fun hasInValidString(text: String, invalidTextPattern: String): Boolean {
        // The pattern is compiled on every call. find() succeeds on a partial match, unlike
        // matches().
        return Pattern.compile(invalidTextPattern).matcher(text).find()
    }

    /**
     * Tests each character with String.contains(Char). An empty text returns true, so emptiness
     * has to be caught by the earlier isNotNull rule.
     */
    private fun onlyValidString(text: String, validCharText: String): Boolean {
        for (ch in text) {
            if (ch !in validCharText) {
                return false
            }
        }

        return true
    }
    /**
     * All codes are compared as strings: "0" for a normal API end, and "1"/"2" for checkAplVersion
     * results.
     */
    companion object {
        const val RESPONSE_NORMAL_END = "0"

        // version check result constants
        const val HAS_LATEST_VERSION = "1"
        const val HAS_REQUIRED_VERSION = "2"
    }
}
