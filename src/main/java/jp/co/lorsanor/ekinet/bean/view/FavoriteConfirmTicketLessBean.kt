package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean

/**
 * 乗車券なしのお気に入り登録確認画面で使用するBean.
 */
class FavoriteConfirmTicketLessBean : Serializable {
    /** 仮保留レスポンス */
    var multiSeatHoldResponse = MultiSeatHoldResponseBean()
    /** お気に入り情報 */
    var favoriteInfo = FavoriteInfoBean()
    /** お気に入り一覧フラグ */
    var status = true
    /** お気に入り本数 */
    var favoriteInfoCount = 1
}
