/*
 * Serializable holder pairing a FavoriteInfoBean with a set of date strings, both non-null and
 * created fresh per instance.
 */
package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.HashSet

/**
 * カレンダーbean(チケットレス発券用)
 *
 */

class CalendarTicketLessBean : Serializable {
    var favoriteInfoBean: FavoriteInfoBean = FavoriteInfoBean()

    /**
     * Being a HashSet, adding the same date string twice keeps only one entry, and iteration order
     * is not fixed.
     */
    var dateSet: HashSet<String> = HashSet()

}
