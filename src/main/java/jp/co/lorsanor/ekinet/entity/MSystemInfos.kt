/*
 * Realm key-value table in which each value string is stored under a unique systemInfoName, the
 * primary key.
 */
package jp.co.lorsanor.ekinet.entity

import androidx.annotation.Keep
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Keep @Suppress("unused")
open class MSystemInfos(
    //================== PRIMARY KEY
    //情報名
    @PrimaryKey
    var systemInfoName: String = "",

    //値
    var value: String = ""
) : RealmObject()
