/*
 * Realm table of stations keyed by an auto-increment integer id; the route is stored as a plain
 * categoryName string, not a Realm link to MRoutes.
 */
package jp.co.lorsanor.ekinet.entity

import androidx.annotation.Keep
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import jp.co.lorsanor.ekinet.custom.annotation.AutoIncrement

@Keep @Suppress("unused")
open class MStations(
    //================== PRIMARY KEY
    //自動インクリメントするIDカラム
    @PrimaryKey @AutoIncrement
    var id: Int = 0,

    //================== COLUMN
    //路線名
    var categoryName: String = "",

    //駅名
    var stationName: String = "",

    //駅表示名
    var stationDisplayName: String = ""
) : RealmObject()
