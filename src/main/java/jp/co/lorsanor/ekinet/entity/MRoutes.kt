/*
 * Realm table of routes, each row keyed by an integer id marked both PrimaryKey and AutoIncrement.
 */
package jp.co.lorsanor.ekinet.entity

import androidx.annotation.Keep
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import jp.co.lorsanor.ekinet.custom.annotation.AutoIncrement

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor Realm needs, and
 * open lets Realm subclass the class.
 */
@Keep @Suppress("unused")
open class MRoutes(
    //================== PRIMARY KEY
    //自動インクリメントするIDカラム
    @PrimaryKey @AutoIncrement
    var id: Int = 0,

    //================== COLUMN
    //路線グループ名
    var groupName: String? = null,

    //路線名
    var categoryName: String = "",

    //路線CD
    var categoryCode: String = "",

    //列車種別
    var trainName: String = "",

    //トレインチケットコース
    var ticketType: Int = 0
) : RealmObject()
