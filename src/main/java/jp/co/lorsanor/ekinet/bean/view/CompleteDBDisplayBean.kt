package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import jp.co.lorsanor.ekinet.util.Const

/**
 * 完了画面表示用bean
 *
 */
class CompleteDBDisplayBean : Serializable {
    /**
     * DBのお気に入り登録済みフラグ
     */
    var isRegisteredFavorite: Boolean = false

    /**
     * 平日・休日区分
     */
    var dayType: Const.DayType = Const.DayType.WEEKDAY
}
