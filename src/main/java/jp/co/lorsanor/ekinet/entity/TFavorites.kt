package jp.co.lorsanor.ekinet.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

import jp.co.lorsanor.ekinet.custom.annotation.AutoIncrement
import jp.co.lorsanor.ekinet.util.DateUtil

/**
 * お気に入り登録された列車・座席の情報を保持
 */
open class TFavorites(
    /**
     * 一意ID
     */
    @PrimaryKey
    @AutoIncrement
    open var id: Int = 0,
    /**
     * グループ名
     */
    open var groupName: String? = null,
    /**
     * カテゴリ名
     */
    open var categoryName: String = "",
    /**
     * 列車名
     */
    open var trainName: String = "",
    /**
     * 列車名※表示用
     */
    open var displayTrainName: String = "",
    /**
     * 列車番号
     */
    open var trainNumber: Int = 0,
    /**
     * 列車の上下
     */
    open var trainUpDown: Int = 0,
    /**
     * 出発駅名
     */
    open var departureStationName: String = "",
    /**
     * 到着駅名
     */
    open var arrivalStationName: String = "",
    /**
     * 出発時刻
     */
    open var departureTime: String = "",
    /**
     * 到着時刻
     */
    open var arrivalTime: String = "",
    /**
     * 号車
     */
    open var vehicleNumber: Int? = null,
    /**
     * 座席番号
     */
    open var seatNumber: Int? = null,
    /**
     * 座席のアルファベット指定
     */
    open var seatAlphabet: String? = null,
    /**
     * 座席選択
     */
    open var seatSelect: Int = 0,
    /**
     * 乗車票種別
     */
    open var ticketType: Int = 0,
    /**
     * 設備種別
     */
    open var equipmentType: Int = 0,
    /**
     * 禁煙
     */
    open var nonSmoking: Int = 0,
    /**
     * 受取情報表示有無
     */
    open var hasTicket: Int = 0,
    /**
     * 運転日種別
     */
    open var dayType: Int = 0,
    /**
     * 最終使用日
     */
    open var latestUseDate: Date = DateUtil().getTerminalDate()) : RealmObject()
