/*
 * isNotProhibitString passes every sign in the long string, but fails any name containing a colon,
 * semicolon, question mark or backslash.
 */
package jp.co.lorsanor.ekinet.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidateUtilTest {

    @Test
    fun onlyTheListedSignsPassTheProhibitedCharacterCheck() {
        val validate = ValidateUtil()
        assertTrue(validate.isNotProhibitString("taro-01.@^'`\"+*%=#&\$/()[]<>{}|,"))
        for (sign in listOf(":", ";", "?", "\\")) {
            assertFalse(sign, validate.isNotProhibitString("taro${sign}01"))
        }
    }
}
