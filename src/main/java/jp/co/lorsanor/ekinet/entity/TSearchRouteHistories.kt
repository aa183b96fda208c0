package jp.co.lorsanor.ekinet.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

import jp.co.lorsanor.ekinet.custom.annotation.AutoIncrement

/**
 * 経路検索の履歴情報を保持する
 */
open class TSearchRouteHistories(
        @PrimaryKey
        @AutoIncrement
        open var id: Int = 0,
        /** グループ名 */
        open var groupName: String? = null,
        /** カテゴリー名 */
        open var categoryName: String = "",
        /** 出発駅名 */
        open var departureStationName: String = "",
        /** 到着駅名 */
        open var arrivalStationName: String = "",
        /** 乗車票種別 */
        open var ticketType: Int = 0,
        /** 更新日時 */
        open var updatedAt: Date? = null
        ) : RealmObject() {

}
