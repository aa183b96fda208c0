/*
 * Drives the login screen. After the presenter's version check, it wires the form, the links and
 * the biometric entry, then logs in either with typed credentials or with an id and encrypted
 * password kept in private shared preferences. Both paths fill the shared loginBean in
 * CustomApplication's temporaryHold before doLogin hands it to LoginPresenter. biometricStatus,
 * computed in initDsp, decides whether a biometric check starts at once, whether the user is asked
 * about saving credentials, and which error the biometric button shows. On loginSuccess the
 * credentials may be stored, session fields are set and the top ticketless screen opens.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import com.net.eki.app.R

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException
import java.util.regex.Pattern

import javax.crypto.KeyGenerator

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.common.view.LoginView
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import jp.co.lorsanor.ekinet.bean.web.LoginResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.common.LoginPresenter
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.MessageUtil
import jp.co.lorsanor.ekinet.util.poc.AndroidKeyStoreManager

/**
 * Also the listener for FingerprintDialog, which reports its result through onSucceeded and
 * onFailed when the device runs below API 28.
 */
class LoginActivity : BaseActivity(), LoginView, FingerprintDialog.NoticeDialogListener {
    /**
     * The presenter receives this activity as its LoginView and calls back into
     * handelRequiredVersion, handelLatestVersion, showValidationError and loginSuccess.
     */
    val presenter = LoginPresenter(this
    )
    /**
     * Read by loginSuccess. Only the save dialog changes it, and nothing resets it, so a choice
     * made once holds for later logins from this activity instance.
     */
    var toSaveLoginInfo = SaveLoginInfoOptions.SAME_LOGINID
    /**
     * Stays NOT_SUPPORTED until initDsp runs. The login button reads it to decide whether to ask
     * about saving credentials, and the biometric button reads it to pick its error.
     */
    var biometricStatus = BiometricStatus.NOT_SUPPORTED
    val messageUtil = MessageUtil()
    private val dateUtil = DateUtil()
    /**
     * The same manager encrypts the password in loginSuccess and decrypts it in biometricLogin, so
     * stored values are only readable through it.
     */
    private var mKeyStoreManager = AndroidKeyStoreManager.getInstance()
    private object DefaultValue {
        // Ids of the error TextViews. They double as the keys showValidationError looks up in the
        // validation map.
        val errTextViewList = listOf(
            R.id.login_id_error_text_view,
            R.id.password_error_text_view
        )
    }

    enum class SaveLoginInfoOptions{
        SAME_LOGINID,
        TO_SAVE,
        NOT_TO_SAVE
    }
    enum class BiometricStatus{
        NOT_SUPPORTED,
        NOT_ENROLLED,
        NO_SAVED_USER_INFO,
        OK
    }

    override fun getScreenId() = "SPAFJ001"

    /**
     * Screen setup does not happen here. It waits for the version check result, and
     * handelLatestVersion's cancel button calls initDsp.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_login)
        presenter.doCheckVersion()
    }

    override fun initDsp() {
        setEventHandlers()
        generateTextLink()
        // Shows client message JS7029 when the held login bean is flagged as logged out.
        if (CustomApplication.instance.temporaryHold.loginBean.isLogout){
            showToast(messageUtil.getClientMessage("JS7029"))
        }
        // Biometric authentication starts automatically only when the result is OK, meaning
        // hardware, enrollment and a stored user id are all present.
        biometricStatus = canDoBiometricLogin()
        LogUtil.debug("biometric check result:$biometricStatus")
        when(biometricStatus){
            BiometricStatus.OK -> biometricAuthenticate()
            else ->{}
        }
        showValidationError()
    }

    /**
     * Offers only a confirm button. It opens the download URL and finishes this activity, so login
     * is never reached on this path.
     */
    override fun handelRequiredVersion(appDownloadUrl:String){
        val submitText = getString(R.string.common_confirm_dialog_submit)
        val message = messageUtil.getClientMessage("JS7031")
        val commonIndividualConfirm = CustomDialog(this)
        val title = messageUtil.getClientMessage("JS7030")
        commonIndividualConfirm.create(title, message, submitText)
            .setPositiveOnClick{
                openGooglePlayStorePage(appDownloadUrl)
                finish()
            }
            .show()
    }
    /**
     * Confirm opens the download URL and closes the screen. Cancel continues into initDsp, so
     * login stays usable without updating.
     */
    override fun handelLatestVersion(appDownloadUrl:String){
        val submitText = getString(R.string.common_confirm_dialog_submit)
        val cancelText = getString(R.string.common_confirm_dialog_cancel)
        val message = messageUtil.getClientMessage("JS7033")
        val commonIndividualConfirm = CustomDialog(this)
        val title = messageUtil.getClientMessage("JS7032")
        commonIndividualConfirm.create(title, message, submitText,cancelText)
            .setPositiveOnClick{
                openGooglePlayStorePage(appDownloadUrl)
                finish()
            }.setNegativeOnClick{
                initDsp()
            }
            .show()
    }
    /**
     * Opens the URL with ACTION_VIEW in whatever app handles it.
     */
    private fun openGooglePlayStorePage(urlString: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
    }
    /**
     * Each error view is shown only when the map holds a message under that view's own id. A null
     * map, or a missing id, hides the view, so stale errors disappear.
     */
    override fun showValidationError(validationErrorsMap: Map<Int, String>?) {
        DefaultValue.errTextViewList.forEach {
            val textView = findViewById(it) as TextView
            if (validationErrorsMap != null) {
                val msg = validationErrorsMap.get(it)
                if (msg != null) {
                    textView.setVisibility(View.VISIBLE)
                    textView.setText(msg)
                } else {
                    textView.setVisibility(View.GONE)
                }
            }else {
                textView.setVisibility(View.GONE)
            }
        }
    }

    private fun setEventHandlers() {
        (findViewById(R.id.login_id_edit_text) as EditText).setOnClickListener(object :
            CustomOnClickListener(this,false){
            override fun onClickExecute(v: View?) {
                showValidationError()
                val scrollView = findViewById(R.id.scroll_view_login) as ScrollView
                // Scrolls so the tapped field's bottom edge is at the top of the visible area. v
                // must be non-null here.
                scrollView.scrollTo(0,v!!.bottom)
            }

        })
        (findViewById(R.id.password_edit_text) as EditText).setOnClickListener(object :
            CustomOnClickListener(this,false){
            override fun onClickExecute(v: View?) {
                showValidationError()
                val scrollView = findViewById(R.id.scroll_view_login) as ScrollView
                scrollView.scrollTo(0,v!!.bottom)
            }
        })
        (findViewById(R.id.biometric_login_button) as Button).setOnClickListener(object : CustomOnClickListener(this){
            override fun onClickExecute(v: View?) {
                showValidationError()
                doBiometricLogin()
            }
        })
        (findViewById(R.id.spafj001_login_button) as Button).setOnClickListener(object : CustomOnClickListener(this){
            override fun onClickExecute(v: View?) {
                showValidationError()
                val loginBean = CustomApplication.instance.temporaryHold.loginBean
                loginBean.loginId = (findViewById(R.id.login_id_edit_text) as EditText).text.toString()
                loginBean.password = (findViewById(R.id.password_edit_text) as EditText).text.toString()
                // A true result means validation failed; the presenter is expected to report the
                // errors through showValidationError, so the login stops here.
                if(presenter.validateInput(loginBean,this@LoginActivity)){
                    return
                }
                // Only when biometric login could be used later (OK or NO_SAVED_USER_INFO) is the
                // user asked about saving credentials, and only when checkSameLoginId returns
                // false. Otherwise toSaveLoginInfo keeps its current value.
                val askToSaveLoginInfo : Boolean =
                    if(biometricStatus == BiometricStatus.OK || biometricStatus == BiometricStatus.NO_SAVED_USER_INFO)
                        !presenter.checkSameLoginId(loginBean.loginId!!,this@LoginActivity)
                    else false
                if(askToSaveLoginInfo){
                    val message = messageUtil.getClientMessage("JS7044")
                    val submitText = getString(R.string.common_confirm_dialog_submit)
                    val cancelText = getString(R.string.common_confirm_dialog_cancel)
                    val commonIndividualConfirm = CustomDialog(this@LoginActivity)
                    // Either button logs in. The choice only sets toSaveLoginInfo, which
                    // loginSuccess reads afterwards.
                    commonIndividualConfirm.create("", message, submitText,cancelText)
                        .setPositiveOnClick{
                            toSaveLoginInfo = SaveLoginInfoOptions.TO_SAVE
                            doLogin()
                        }.setNegativeOnClick{
                            toSaveLoginInfo = SaveLoginInfoOptions.NOT_TO_SAVE
                            doLogin()
                        }
                        .show()
                }else{
                    doLogin()
                }
            }
        })
        (findViewById(R.id.password_edit_text) as EditText).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returns false so the Done action is not consumed and the IME's default handling
                // still runs after the keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard()
                }
                return false
            }
        })
    }

    /**
     * Sends whatever the shared loginBean currently holds, whether typed by the user or restored
     * by biometricLogin.
     */
    fun doLogin() {
        val loginBean = CustomApplication.instance.temporaryHold.loginBean
        presenter.doLogin(loginBean)
    }
    /**
     * Runs the restore logic through a CustomOnClickListener invoked with a null view, so whatever
     * that class does in onClick applies before onClickExecute.
     */
    private fun biometricLogin(){
        object : CustomOnClickListener(this){
            override fun onClickExecute(v: View?) {
                val sharedPreferences = getSharedPreferences("ekinetSharedPreferences", Context.MODE_PRIVATE)
                var userId =
                    sharedPreferences.getString(
                        Const.SharedKey.USER_ID,
                        ""
                    )?: ""
                var password =
                    sharedPreferences.getString(
                        Const.SharedKey.PASSWORD,
                        ""
                    ) ?: ""
                // Both the stored id and the encrypted password must be non-empty. Otherwise the
                // JS7043 message is shown under the JS7042 title and no request is sent.
                if (userId.isNotEmpty() && password.isNotEmpty()){
                    // If decryption returns null, an empty password goes into the bean and the
                    // login request is still sent.
                    password = mKeyStoreManager.decrypt(password) ?: ""
                    val loginBean = CustomApplication.instance.temporaryHold.loginBean
                    loginBean.loginId = userId
                    loginBean.password = password
                    doLogin()
                }else{
                    showErrorMessageDialog(messageUtil.getClientMessage("JS7043"),messageUtil.getClientMessage("JS7042"))
                }
            }
        }.onClick(null)
    }
    override fun loginSuccess(loginResponseBean: LoginResponseBean) {
        // Example: with the default SAME_LOGINID and no dialog shown, credentials are overwritten
        // only if a user id is already stored. TO_SAVE always writes them, and NOT_TO_SAVE never
        // does.
        if( toSaveLoginInfo == SaveLoginInfoOptions.TO_SAVE ||
            (toSaveLoginInfo == SaveLoginInfoOptions.SAME_LOGINID && hasUserInfo())){
            val loginBean = CustomApplication.instance.temporaryHold.loginBean
            val sharedPreferences = getSharedPreferences("ekinetSharedPreferences", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(
                Const.SharedKey.USER_ID,
                loginBean.loginId
            )
            editor.putString(
                Const.SharedKey.PASSWORD,
                mKeyStoreManager.encrypt(loginBean.password!!)
            )
            editor.apply()
        }
        val temporaryHold = CustomApplication.instance.temporaryHold
        temporaryHold.isLogin = true
        temporaryHold.userId = loginResponseBean.userId
        temporaryHold.userName = loginResponseBean.userName
        // businessDate must be present in the response. It is parsed as a year-to-second timestamp
        // and kept as the business date.
        dateUtil.setBusinessDate(dateUtil.toParseYMDhms(loginResponseBean.businessDate!!))
        LogUtil.debug("login succeeded,goto top page")
        startActivityNoAnim(this, TopTicketLessActivity::class.java)
    }

    private fun doBiometricLogin(){
        // Maps each status to its error message. Only OK goes on to the actual biometric check.
        when (biometricStatus) {
                BiometricStatus.NOT_SUPPORTED-> {
                    val errMsg = messageUtil.getClientMessage("JS7035")
                    showErrorMessageDialog(errMsg)
                }
                BiometricStatus.NOT_ENROLLED -> {
                    val errMsg = messageUtil.getClientMessage("JS7037")
                    showErrorMessageDialog(errMsg)
                }
                BiometricStatus.NO_SAVED_USER_INFO -> {
                    val errMsg = messageUtil.getClientMessage("JS7039")
                    showErrorMessageDialog(errMsg)
                }
                BiometricStatus.OK -> biometricAuthenticate()
        }
    }
    /**
     * An empty title is the default. Both button handlers are empty, so the dialog only informs
     * the user.
     */
    private fun showErrorMessageDialog(errMsg:String,title:String = "") {
        val submitText = getString(R.string.common_confirm_dialog_submit)
        val commonIndividualConfirm = CustomDialog(this)
        commonIndividualConfirm.create(title, errMsg, submitText)
                .setPositiveOnClick{
                }
                .setNegativeOnClick{
                }
                .show()
    }


    private fun biometricAuthenticate() {
        LogUtil.debug("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT)

        // API 28 and above use the platform BiometricPrompt. Older versions show
        // FingerprintDialog, which answers through onSucceeded or onFailed.
        if (Build.VERSION.SDK_INT >= 28) {
            biometricAuthenticateForPAndLater()
            return
        } else {
            biometricAuthenticateUnderP()
            return
        }

    }
    private fun biometricAuthenticateUnderP() {
        val newFragment = FingerprintDialog()
        newFragment.show(supportFragmentManager, "tag")
    }
    @RequiresApi(Build.VERSION_CODES.P)
    private fun biometricAuthenticateForPAndLater(){
        val cancellationSignal = android.os.CancellationSignal()
        val builder = BiometricPrompt.Builder(this)
        builder.setTitle(getString(R.string.login_spafj001_biometric_dlg_title))
        // The cancel button cancels the shared signal passed to authenticate, which ends the
        // running authentication.
        builder.setNegativeButton(getString(R.string.login_cancel_btn),mainExecutor,DialogInterface.OnClickListener { dialogInterface, i ->

            cancellationSignal.cancel()



        })



        val biometricPrompt = builder.build()
        biometricPrompt.authenticate(
                cancellationSignal,
                mainExecutor,
                object : BiometricPrompt.AuthenticationCallback() {

                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        LogUtil.debug("an unrecoverable error has been encountered:${errorCode} -- ${errString}")
                        // Code 10 shows nothing. Code 11 reuses the JS7037 message that
                        // doBiometricLogin shows for NOT_ENROLLED, and 12 reuses JS7035 from
                        // NOT_SUPPORTED. Every other code gets the JS7041 message with the JS7040
                        // title.
                        when (errorCode){
                            10-> {
                            }
                            11-> {
                                val errMsg = messageUtil.getClientMessage("JS7037")
                                showErrorMessageDialog(errMsg)
                            }
                            12-> {
                                val errMsg = messageUtil.getClientMessage("JS7035")
                                showErrorMessageDialog(errMsg)
                            }
                            else-> {
                                val errMsg = messageUtil.getClientMessage("JS7041")
                                val errTitle = messageUtil.getClientMessage("JS7040")
                                showErrorMessageDialog(errMsg,errTitle)
                            }
                        }

                    }

                    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                        LogUtil.debug("a recoverable error has been encountered:${helpCode} -- ${helpString}")

                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        LogUtil.debug("生体認証成功です。")
                        // Success only unlocks the stored credentials. The actual login still goes
                        // through biometricLogin and the presenter.
                        biometricLogin()
                    }

                    // A single unrecognized attempt is only logged. The prompt stays open for
                    // another try.
                    override fun onAuthenticationFailed() {
                        LogUtil.debug("生体認証で認識できません。")
                    }
                })

    }
    /**
     * Adds the stored-credentials check on top of device support. Only the user id is checked
     * here, not the password.
     */
    private fun canDoBiometricLogin(): BiometricStatus {
        val checkResult = checkBiometricSupport()
        if(BiometricStatus.OK == checkResult) {
            if(hasUserInfo()) {
                return checkResult
            } else {
                return BiometricStatus.NO_SAVED_USER_INFO
            }
        }else {
            return checkResult
        }
    }
    private fun checkBiometricSupport(): BiometricStatus {
        // A missing fingerprint service and a sensor that is not detected both yield
        // NOT_SUPPORTED.
        val fingerprintManager =
            getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?


        fingerprintManager?.let {
            if (!it.isHardwareDetected) {
                LogUtil.debug("Fingerprint Sensor not supported")
                return BiometricStatus.NOT_SUPPORTED
            }
            // From API 28 enrollment is tested through the keystore probe; below that,
            // FingerprintManager is asked directly.
            if (Build.VERSION.SDK_INT >= 28) {
                if (!isBiometricEnrolled()) {
                    LogUtil.debug("biometrics is not enrolled")
                    return BiometricStatus.NOT_ENROLLED
                }
            }else {
                if (!it.hasEnrolledFingerprints()) {
                    LogUtil.debug("Fingerprint is not enrolled")
                    return BiometricStatus.NOT_ENROLLED
                }
            }
        } ?: return BiometricStatus.NOT_SUPPORTED
        return BiometricStatus.OK
    }


    // Probes enrollment by generating a key that requires user authentication
    private fun isBiometricEnrolled(): Boolean {
        val keyStore: KeyStore?
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: Exception) {
            return false
        }
        val keyGenerator: KeyGenerator?
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: NoSuchAlgorithmException) {
            return false
        } catch (e: NoSuchProviderException) {
            return false
        }
        if (keyGenerator == null || keyStore == null) {
            return false
        }
        // The probe only loads the store and initializes the generator with a spec that requires
        // user authentication. No key is generated here. Any listed exception counts as not
        // enrolled, and reaching the return counts as enrolled.
        try {
            keyStore.load(null)
            keyGenerator.init(KeyGenParameterSpec.Builder("dummy_key",
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            return true
        } catch (e: NoSuchAlgorithmException) {
            return false
        } catch (e: InvalidAlgorithmParameterException) {
            return false
        } catch (e: CertificateException) {
            return false
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * FingerprintDialog's success leads to the same stored-credential login as BiometricPrompt's
     * success.
     */
    override fun onSucceeded() {
        biometricLogin()
    }

    /**
     * Shows the same message and title as the catch-all branch of the BiometricPrompt error
     * callback.
     */
    override fun onFailed() {
        val errMsg = messageUtil.getClientMessage("JS7041")
        val errTitle = messageUtil.getClientMessage("JS7040")
        showErrorMessageDialog(errMsg,errTitle)
    }

    private fun hasUserInfo() : Boolean{
        val sharedPreferences =
            getSharedPreferences("ekinetSharedPreferences", Context.MODE_PRIVATE)
        val userId = sharedPreferences.getString(
            Const.SharedKey.USER_ID,
            ""
        )
        // A null stored id is treated as length 0. An empty string counts as no stored user info.
        val hasUserInfo = (userId?.length?:0 > 0)
        return hasUserInfo
    }

    private fun generateTextLink(){
        val registeredUrl = getString(R.string.SPAP_J_TicketLess_RegisterURL)
        val registerNewAccountLink = findViewById(R.id.new_account_link) as TextView
        // The link's current text is compiled as a regular expression, so
        // convertAnchorLinkByFilter can match that text and link it to the URL. Any regex
        // metacharacters in the text keep their regex meaning.
        val registerNewAccountPattern = Pattern.compile(registerNewAccountLink.text as String)
        convertAnchorLinkByFilter(registeredUrl,registerNewAccountPattern,findViewById(R.id.new_account_link) as TextView)
        (findViewById(R.id.new_account_link) as TextView).setLinkTextColor(ContextCompat.getColor(this,R.color.backgroundPrimary))

        val changeIdPwdUrl = getString(R.string.SPAP_J_TicketLess_ChangeIdPwURL)
        val changeIdPwdLink = findViewById(R.id.id_pass_link) as TextView
        // Same steps as the registration link, but with the id/password change URL and a gray link
        // color.
        val changeIdPwdLinkPattern = Pattern.compile(changeIdPwdLink.text as String)
        convertAnchorLinkByFilter(changeIdPwdUrl,changeIdPwdLinkPattern,findViewById(R.id.id_pass_link) as TextView)
        (findViewById(R.id.id_pass_link) as TextView).setLinkTextColor(ContextCompat.getColor(this,R.color.gray))
    }
}
