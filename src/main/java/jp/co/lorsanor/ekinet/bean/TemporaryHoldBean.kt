/*
 * Holds the state that several screens share, kept in one serializable object: login flag and user
 * identity, error messages, the latest web request and response beans for tentative holds,
 * reservation confirmation and seat maps, and one view bean per screen. There are no methods, so
 * screens read and replace these public vars directly and no call order is enforced. Every
 * bean-typed field except bookingDetails starts as a fresh default instance, so readers need no
 * null check on those. userId, userName, seatMapErrorPair, systemErrorMessage, bookingDetails and
 * favoriteList start as null, and callers must check them before use. Under Java serialization,
 * each non-null value held here must itself be serializable, or writing the whole object fails
 * with NotSerializableException.
 */
package jp.co.lorsanor.ekinet.bean

import java.io.Serializable

import jp.co.lorsanor.ekinet.bean.view.BookingDetailsTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.BookingListTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.CalendarBean
import jp.co.lorsanor.ekinet.bean.view.CalendarTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.CompleteInfoBean
import jp.co.lorsanor.ekinet.bean.view.CustomDateTimePickerBean
import jp.co.lorsanor.ekinet.bean.view.FavoriteCompleteTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.FavoriteConfirmTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.view.LoginBean
import jp.co.lorsanor.ekinet.bean.view.SearchRouteTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.SearchSeatMapBean
import jp.co.lorsanor.ekinet.bean.view.SeatMapTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.SelectStationBean
import jp.co.lorsanor.ekinet.bean.view.SelectTrainTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.TrainSearchResultBean
import jp.co.lorsanor.ekinet.bean.web.ReservationConfirmResponseBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapResponseBean
import jp.co.lorsanor.ekinet.bean.web.TLPurchaseInformationDetailsResponseBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationResponseBean

/**
 * ViewBean
 */
class TemporaryHoldBean : Serializable {

    //各View共通ENTITY
    //TopViewの初期処理フラグ
    var isTopIniting = true
    //ログインフラグ
    var isLogin = false
    //ログインユーザID
    var userId:Int? = null
    //ログインユーザ名
    var userName:String? = null
    //TLログインユーザ向け 席位置選択画面でのエラーメッセージ
    var seatMapErrorPair: Pair<String, String>? = null
    //システム情報エラーメッセージ
    var systemErrorMessage: String? = null


    //仮押さえ取得レスポンスENTITY
    var tentativeReservationBean = TentativeReservationResponseBean()

    //予約確認取得レスポンスENTITY
    var reservationConfirmBean = ReservationConfirmResponseBean()

    //TL用 席位置選択画面ENTITY
    var seatMapTicketLessBean = SeatMapTicketLessBean()

    //席位置用 レスポンスENTITY
    var seatMapBean = SeatMapResponseBean()
    //席位置用 リクエストEntity
    var seatMapRequestBean = SeatMapRequestBean()


    //「買いたいな予約」確認画面用ENTITY
    var favoriteConfirmTicketLessBean = FavoriteConfirmTicketLessBean()
    //【TLログインユーザ向け】「買いたいな予約」完了画面用ENTITY
    var favoriteCompleteTicketLessBean = FavoriteCompleteTicketLessBean()

    //【TLログインユーザ向け】カレンダー選択画面用ENTITY
    var calendarTicketLessBean = CalendarTicketLessBean()

    //ログイン画面用ViewBean
    var loginBean = LoginBean()

    /**
     * Like the other screen beans, this field starts with a default instance, so it is never null
     * unless a caller assigns null. A screen can clear its leftover state by assigning a new
     * SearchRouteTicketLessBean rather than resetting each of its fields.
     */
    var searchRouteTicketLessBean = SearchRouteTicketLessBean()

    //列車選択画面View用ENTITY
    var searchTrainTicketLessBean = SelectTrainTicketLessBean()

    //予約日選択画面用ViewBean
    var calendarBean = CalendarBean()

    //駅一覧選択画面用ViewBean
    var selectStationBean = SelectStationBean()

    //予約詳細系照会結果Entity
    var bookingDetails:TLPurchaseInformationDetailsResponseBean? = null
    //予約詳細系照会画面用ViewBean
    var bookingDetailsTicketLessBean = BookingDetailsTicketLessBean()

    //列車検索結果ViewBean
    var trainSearchResultBean = TrainSearchResultBean()

    //申込完了画面ViewBean
    var completeInfoBean = CompleteInfoBean()

    //席番号検索画面ViewBean
    var searchSeatMapBean = SearchSeatMapBean()

    //時刻選択画面ViewBean
    var customDateTimePickerBean = CustomDateTimePickerBean()

    //買いたいな予約一覧
    var favoriteList: List<FavoriteInfoBean>? = null

    //予約一覧画面のタブ位置
    var bookingListTabPos = 0

    //予約一覧画面ViewBean
    var bookingListBean = BookingListTicketLessBean()
}
