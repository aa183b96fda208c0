package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import jp.co.lorsanor.ekinet.bean.web.MultiSeatPurchaseResponseBean

/**
 * お気に入り完了画面表示用bean
 *
 */
class FavoriteCompleteTicketLessBean : Serializable {
    /**
     * 複数座席購入レスポンスBean
     */
    var multiSeatPurchaseResponseBean = MultiSeatPurchaseResponseBean()

    /**お気に入り情報*/
    var favoriteInfo = FavoriteInfoBean()
}
