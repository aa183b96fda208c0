@file:JvmName("CustomTimePickerKt")

package jp.co.lorsanor.ekinet.custom

import java.text.DecimalFormat

/**
 * 時刻の時・分を2桁で表示するためのフォーマッタ
 */
val FORMATTER = DecimalFormat("00")
