/*
 * Serializable, mutable holder for one electronic ticket on the top screen, all as display-ready
 * strings. Every field is nullable and starts as null; the departure date is split into year,
 * month and day strings plus a centre segment.
 */
package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

/**
 * <p>TOP画面 MB用 電子きっぷ表示Bean</p>
 */

class TopTicketLessBean: Serializable {

    /**
     * 続柄／本人名
     */
    var userName: String? = null

    /**
     * 列車種別
     */
    var trainName: String? = null

    /**
     * 出発時刻〜到着時刻
     */
    var departureTime: String? = null

    /**
     * 出発年
     */
    var departureTimeYear: String? = null

    /**
     * 出発月
     */
    var departureTimeMonth: String? = null

    /**
     * 出発日
     */
    var departureTimeDay: String? = null

    /**
     * 出発日と到着日の間
     */
    var departureTimeCenter: String? = null

    /**
     * 到着時刻
     */
    var arrivalTime: String? = null

    /**
     * 出発駅（文字列）
     */
    var departureTrainName: String? = null

    /**
     * 到着駅（文字列）
     */
    var arrivalTrainName: String? = null

    /** 枚数 */
    var sheetsOf: String? = null

    /**
     * 携帯上に表示するnoticeList（申し受け事項）
     */
    var notice: String? = null

    /**
     * 携帯上に表示する列車名称
     */
    var displayTrainName: String? = null

    /**
     * Null until assigned, which a view can tell apart from an empty list of favourites.
     */
    var favoritesList: List<FavoriteInfoBean>? = null
}
