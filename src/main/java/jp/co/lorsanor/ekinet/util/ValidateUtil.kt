/*
 * Input checks for form fields, built on Commons Validator. Every check except isNotNull and
 * isHankakuChar returns true for null or blank input, so emptiness must be tested separately with
 * isNotNull.
 */
package jp.co.lorsanor.ekinet.util

import org.apache.commons.validator.GenericValidator

class ValidateUtil {

    /**
     * 入力チェック(未入力)
     * @return false ：未入力
     */
    fun isNotNull(str: String?): Boolean {
        // Blank means null or only whitespace after trimming, so "  " returns false.
        return !GenericValidator.isBlankOrNull(str)
    }

    /**
     * 入力チェック(パターン)
     * @return true ：未入力、またはパターン一致
     */
    fun isPattern(str: String?, regStr: String): Boolean {
        return if (isNotNull(str)) {
            GenericValidator.matchRegexp(str, regStr)
        } else {
            true
        }
    }

    /**
     * 入力チェック(メール)
     * @return true ：未入力、またはメール形式
     */
    fun isEmail(str: String?): Boolean {
        return if (isNotNull(str)) {
            GenericValidator.isEmail(str)
        } else {
            true
        }
    }

    /**
     * 入力チェック(半角)
     * @return true ：未入力、または全て半角
     */
    val ZENKAKU_BEGIN_U00_LIST  = "\uFF3C\uFFE0\uFFE1\u00A7\u00A8\uFFE2\u00B0\u00B1\u00B4\u00B6\u00D7\u00F7"
    fun isHankakuString(str: String?): Boolean {
        if (isNotNull(str)) {

            str?.forEach {
                if (!isHankakuChar(it)) {
                    return false
                }
            }

            return true
        }else{
            return true
        }

    }

    fun isHankakuChar(char: Char):Boolean {
        // Half-width means a code point from 0x00 to 0xFF that is not one of the listed symbols.
        // For example, 'a' passes, while '×' (U+00D7) and any kana or CJK character fail.
        if (char.toInt() <= 0xFF && !ZENKAKU_BEGIN_U00_LIST.contains(char)) {
            return true
        }else {
            return false
        }
    }

    /**
     * 入力チェック(文字列長チェック)
     * @return true ：未入力、または範囲内
     */
    fun isSizeRange(str: String?, maxLen: Int, minLen: Int): Boolean {
        if (isNotNull(str)) {

            val strLen = str!!.length
            // Bounds are inclusive, and the argument order is max then min: length 3 with max 5
            // and min 3 passes. Length is counted in UTF-16 units.
            return !(minLen > strLen || maxLen < strLen)

        }else{
            return true
        }

    }

    /**
     * 入力チェック(禁則文字チェック)
     * @return true ：未入力、または禁則文字なし
     */
    fun isNotProhibitString(str: String?): Boolean {
        return if (isNotNull(str)) {
            // Allows only ASCII letters, digits and the listed symbols, so a space or any
            // non-ASCII character fails.
            isPattern(str, "^[0-9a-zA-Z@.,\\-^'`\"+*%=#&\\\$/()\\[\\]<>{}|]+\$")
        } else {
            true
        }
    }

    /**
     * 入力チェック(パスワード用：英数字混合チェック)
     * @return true ：未入力、または英数字混合
     */
    fun isAlphaNumericMixed(str: String?): Boolean {
        // Requires at least one digit and at least one ASCII letter anywhere, e.g. "abc1" passes
        // and "abc" fails.
        return if (isNotNull(str)) {
            (isPattern(str, "^.*[0-9]+.*\$") && isPattern(str, "^.*[A-Za-z]+.*\$"))
        } else {
            true
        }
    }

}
