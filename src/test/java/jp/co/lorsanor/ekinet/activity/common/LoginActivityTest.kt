package jp.co.lorsanor.ekinet.activity.common

import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginActivityTest : AppTest() {

    @Test
    fun theRightPairOpensTheTopScreen() {
        val top = logInToTop()
        assertTrue(top is TopTicketLessActivity)
        assertEquals("駅野 太郎", app.temporaryHold.userName)
    }
}
