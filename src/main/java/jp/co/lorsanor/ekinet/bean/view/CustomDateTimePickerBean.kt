package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

/**
 * カスタムDateTimePickerの選択状態を保持するbean
 *
 */
class CustomDateTimePickerBean : Serializable {
    /**
     * 設定ボタン押下されたことがあるかどうかを保持
     */
    var keepDateTimeSelected: Boolean = false
    /**
     * 設定ボタン押下された時の日付を保持
     * 例：20180101
     */
    var keepDateOfyyyyMMdd: String = ""
    /**
     * 設定ボタン押下された時のテキスト部分が表す時間を保持
     */
    var keeptimeOfHHmm: String = ""


    /**
     * 設定ボタン押下された時のTimePicker部分が表す時間を保持
     */
    var keeptimePickerOfHHmm: String = ""

}
