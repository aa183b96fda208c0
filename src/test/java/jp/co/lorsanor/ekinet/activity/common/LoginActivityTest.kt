package jp.co.lorsanor.ekinet.activity.common

import android.widget.EditText
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginActivityTest : AppTest() {

    private fun LoginActivity.logIn(id: String, password: String) {
        findViewById<EditText>(R.id.login_id_edit_text).setText(id)
        findViewById<EditText>(R.id.password_edit_text).setText(password)
        tap(findViewById(R.id.spafj001_login_button))
    }

    @Test
    fun theRightPairOpensTheTopScreen() {
        launch().logIn("taro0101", "pass1234")
        val dialog = runCatching { dialog() }.getOrNull()
        if (dialog != null && dialog.isShowing) dialog.positive()
        val top = next()
        assertTrue(top is TopTicketLessActivity)
        assertEquals("駅野 太郎", app.temporaryHold.userName)
    }
}
