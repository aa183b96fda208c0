/*
 * Checks the login screen against a local booking server: the version gate shown at start, field
 * checks that stop a login before any call, the server's refusal, and the fingerprint login. The
 * fingerprint tests work in order within one test. A consented login first stores the ID and an
 * encrypted password in the app's shared preferences. A later launch then reads them back through
 * the key store. The sensor is Robolectric's shadow, switched on per test.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.Button
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.poc.AndroidKeyStoreManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager

class LoginActivityTest : AppTest() {

    @Test
    fun theRightPairOpensTheTopScreen() {
        val top = logInToTop()
        assertTrue(top is TopTicketLessActivity)
        assertEquals("駅野 太郎", app.temporaryHold.userName)
    }

    @Test
    fun aRequiredVersionAboveTheAppsForcesTheUpdateEvenWithALatestOne() {
        // The required version 1.0.1 is above the app's 1.0.0, so the update is forced even though
        // a later latest version is also set.
        server.setVersionInfo(Const.ExternalConfigKey.APLRequiredVersionAndroid.value, "1.0.1")
        server.setVersionInfo(Const.ExternalConfigKey.APLLatestVersionAndroid.value, "1.1.0")
        val login = launch()
        assertEquals(app.getString(R.string.message_JS7031_W), dialog().message())
        // With the negative button's area gone, the only way on is to the store.
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.dialog_negative_button_area).visibility)
        dialog().positive()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://www.example.com/store", store.dataString)
        assertTrue(login.isFinishing)
    }

    @Test
    fun aLatestVersionAboveTheAppsOffersTheUpdateThatCanBeSkipped() {
        // Only the latest version is raised here, so the dialog keeps its negative button and the
        // login can go on.
        server.setVersionInfo(Const.ExternalConfigKey.APLLatestVersionAndroid.value, "1.0.1")
        val login = launch()
        assertEquals(app.getString(R.string.message_JS7033_I), dialog().message())
        tap(dialog().findViewById<Button>(R.id.dialog_negative_button))
        login.logIn("taro0101", "pass1234")
        assertTrue(next() is TopTicketLessActivity)
    }

    @Test
    fun wrongInputGetsItsMessageByFieldAndNoCall() {
        val login = launch()
        // Each row is an ID, a password, and the message ids expected under the ID field and the
        // password field.
        listOf(
            Triple("", "", R.string.message_US1602_E to R.string.message_US1607_E),
            Triple("taro 0101", "pass-123", R.string.message_US1603_E to R.string.message_US1608_E),
            Triple("tar", "pa12", R.string.message_US1604_E to R.string.message_US1609_E),
            Triple("taro@a@b", "password", R.string.message_US1606_E to R.string.message_US1611_E)
        ).forEach { (id, password, messages) ->
            login.logIn(id, password)
            assertTrue(login.text(R.id.login_id_error_text_view).startsWith(app.getString(messages.first)))
            assertTrue(login.text(R.id.password_error_text_view).startsWith(app.getString(messages.second)))
        }
        // A call would have brought the server's refusal or the top screen.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(app.temporaryHold.isLogin)
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheServersMessage() {
        launch().logIn("taro0101", "pass9999")
        assertTrue(dialog().message().startsWith(app.getString(R.string.message_JS1001_E)))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(app.temporaryHold.isLogin)
    }

    @Test
    fun aLoginSavedWithConsentLogsInAgainByFingerprint() {
        // With a sensor present, a successful login offers to save it for fingerprint use
        // (JS7044).
        fingerprintSensor().setIsHardwareDetected(true)
        launch().logIn("taro0101", "pass1234")
        assertEquals(app.getString(R.string.message_JS7044_I), dialog().message())
        dialog().positive()
        next()
        val saved = preferences()
        assertEquals("taro0101", saved.getString(Const.SharedKey.USER_ID.toString(), null))
        assertNotEquals("pass1234", saved.getString(Const.SharedKey.PASSWORD.toString(), null))

        // The next start asks for the finger at once; a failed sensor explains, the button asks again.
        val login = launch()
        // The prompt ends with an error, and settle() lets the app's callback show its message
        // before it is read.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "lockout")
        settle()
        assertTrue(dialog().message().startsWith(app.getString(R.string.message_JS7041_E)))
        dialog().positive()
        tap(login.findViewById(R.id.biometric_login_button))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        settle()
        assertTrue(next() is TopTicketLessActivity)
        assertEquals("pass1234", app.temporaryHold.loginBean.password)
    }

    @Test
    fun theKeyStoreGivesBackASecretLongerThanOneBase64Line() {
        val keyStore = AndroidKeyStoreManager.getInstance()
        // A 64-character secret (8 × "pass1234") must survive encrypt and decrypt unchanged.
        val secret = "pass1234".repeat(8)
        assertEquals(secret, keyStore.decrypt(keyStore.encrypt(secret)!!))
    }

    @Test
    fun theFingerprintNeedsASensorAndALoginSavedWithConsent() {
        // With no sensor detected, the button is refused with JS7035.
        tap(launch().findViewById(R.id.biometric_login_button))
        assertTrue(dialog().message().startsWith(app.getString(R.string.message_JS7035_E)))
        dialog().positive()
        fingerprintSensor().setIsHardwareDetected(true)
        logInToTop()
        // A login made through logInToTop saves nothing, so the next launch has a sensor but no
        // saved login, and gets JS7039.
        assertNull(preferences().getString(Const.SharedKey.USER_ID.toString(), null))
        tap(launch().findViewById(R.id.biometric_login_button))
        assertTrue(dialog().message().startsWith(app.getString(R.string.message_JS7039_E)))
    }

    /**
     * The same preferences file the app writes the saved login to.
     */
    private fun preferences() = app.getSharedPreferences("ekinetSharedPreferences", Context.MODE_PRIVATE)

    /** The device's fingerprint sensor, as Robolectric plays it. */
    private fun fingerprintSensor(): ShadowFingerprintManager =
        Shadow.extract(app.getSystemService(FingerprintManager::class.java))
}
