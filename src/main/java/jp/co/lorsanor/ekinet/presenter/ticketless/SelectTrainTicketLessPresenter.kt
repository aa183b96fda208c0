/*
 * Builds the request beans for two web calls, a seat map lookup and a seat availability inquiry,
 * and routes each reply either to the view or to the shared API error handling. Each public call
 * first runs the auth check, fills a request from the temporary user hold and the screen's train
 * data, and then hands it to WebAccessor with a callback. The seat map reply continues only on
 * return code "0", while the inquiry reply accepts any code in okRetCodeSet. Errors are reported
 * with an interface id, "IF-021" for the map and "IF-020" for the inquiry. displayCount reads its
 * limit from a system setting.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import java.util.Date

import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.SelectTrainTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.SelectTrainTicketLessView
import jp.co.lorsanor.ekinet.bean.view.SelectTrainTicketLessBean
import jp.co.lorsanor.ekinet.bean.web.SeatInquiryRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatInquiryResponseBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil

/**
 * 列車選択（確定時自動訂正処理）Presenterクラス
 */
class SelectTrainTicketLessPresenter(private val view: SelectTrainTicketLessView) {
    /** APIアクセッサー */
    private val webAccessor = WebAccessor()

    /** DateUtilインスタンス */
    private val dateUtil = DateUtil()

    /** EkinetUtilインスタンス */
    private val ekiNetUtil = EkiNetUtil()

    /** 許可するreturn code */
    private val okRetCodeSet = setOf("0", "-1", "-25", "-147")

    /**
     * 表示する列車の件数を取得する
     */
    val displayCount: Int get() {
        // The setting is read and parsed on every access; a value that is not a whole number makes
        // parseInt throw NumberFormatException.
        val systemInfos = ekiNetUtil.getSystemInfos("SP.J.TicketLess.MaxDispTrainCnt")
        return Integer.parseInt(systemInfos)
    }

    /**
     * シートマップ参照ボタンを押し、座席マップの画面へ遷移する
     * @param trainInfo 列車情報
     * @param departureDate 乗車日
     * @param equipmentType 車内設備
     */
    fun trySeatMapCall(trainInfo: SelectTrainTicketLessActivity.TrainInfo, departureDate: Date, equipmentType: Int) {

        // 認証チェック
        ekiNetUtil.checkAuthStatus()

        // The lookup is fixed at one adult and no children, and seatInfo, trainName and
        // trainNumber must be non-null or the !! throws. trainNumber must also parse as an
        // integer. The date from toFormatYMD is joined to timeStrFrom with ":00" appended, so
        // "09:30" becomes "09:30:00" and toParseYMDhms gets a full time.
        SeatMapRequestBean().apply {
            // ユーザID
            userId = CustomApplication.instance.temporaryHold.userId
            // 列車名
            trainName = ekiNetUtil.toHexStr(trainInfo.seatInfo!!.trainName!!)
            // 乗車駅名コード
            departureStationName = trainInfo.departureStationName
            // 降車駅名コード
            arrivalStationName = trainInfo.arrivalStationName
            // 乗車日時
            departureDatetime = dateUtil.toParseYMDhms("${dateUtil.toFormatYMD(departureDate)} ${trainInfo.seatInfo!!.timeStrFrom}:00")
            // 車内設備
            this.equipmentType = equipmentType.toByte()
            // 禁煙指定フラグ
            nonSmoking = Const.NonSmoking.NON_SMOKING.value.toByte()
            // 大人の人数
            adultNumber = 0x01
            // 子供の人数
            childNumber = 0x00
            // 列車番号
            trainNumber = Integer.parseInt(trainInfo.seatInfo!!.trainNumber!!)
            // 編成種別
            frameKind = trainInfo.seatInfo!!.frameKind
            // 直通乗車サービス検索フラグ
            searchVehicleAppointFlag = Const.CarDirectSearch.SEARCH.value
            // 前後両方検索フラグ
            searchVehicleFrontFlag = Const.SearchDirectionForward.BACK.value
            // 特殊注意事項情報有無
            searchCautionMessageFlag = Const.CautionMessageGet.GET.value
            // 上下区分
            trainUpDown = trainInfo.seatInfo!!.trainUpDown
            // 操作ID
            eventId = "SPAFJ102-4"
        }.run {
            // The request bean itself is captured in the callback, so the seat map screen receives
            // both the request that was sent and its reply.
            webAccessor.seatMap(this, { seatMapResponseBean ->
                goSeatMapTicketLess(this, seatMapResponseBean)
            }, true)
        }
    }

    /**
     * コードが0の場合は座席マップがある画面へ遷移させ
     * それ以外の場合は異常系処理を行う
     * @param seatMapRequestBean シートマップリクエストBean
     * @param responseBean シートマップレスポンスBean
     */
    private fun goSeatMapTicketLess(seatMapRequestBean: SeatMapRequestBean, responseBean: SeatMapResponseBean) {
        // Only "0" counts as success here, which is stricter than the inquiry's accepted set. On
        // failure retCode and msgId must be non-null for the !!, and a missing errCode is passed
        // as an empty string.
        if (responseBean.retCode != "0") {
            ekiNetUtil.getApiErrorControlInfo("IF-021", responseBean.retCode!!, responseBean.msgId!!, responseBean.errCode
                    ?: "")
            return
        }
        // 座席マップ参照機能へ遷移
        view.goToSeatMapTicketLess(seatMapRequestBean, responseBean)
    }

    /**
     * 空席照会を行う
     * @param info 列車選択情報
     */
    fun seatInquiry(info: SelectTrainTicketLessBean) {

        // 認証チェック
        ekiNetUtil.checkAuthStatus()

        // categoryName and departureDate must be non-null; departureTime gets ":00" appended so
        // the parsed value has seconds.
        SeatInquiryRequestBean().apply {
            // ユーザID
            userId = CustomApplication.instance.temporaryHold.userId
            // カテゴリコード
            categoryCode = ekiNetUtil.getCategoryCodeTicketless(info.categoryName!!)
            // 乗車日時
            departureDatetime = dateUtil.toParseYMDhms("${dateUtil.toFormatYMD(info.departureDate!!)} ${info.departureTime}:00")
            // 乗車駅名コード
            departureStationName = info.departureStationName
            // 降車駅名コード
            arrivalStationName = info.arrivalStationName
            // 操作ID
            eventId = "SPAFJ102-6"
        }.run {
            // The bound method reference sends every inquiry reply to checkRetCode on this
            // presenter.
            webAccessor.seatInquire(this, this@SelectTrainTicketLessPresenter::checkRetCode)
        }
    }

    /**
     * コードが許可されている場合は画面へ反映し
     * それ以外の場合は異常系処理を行う
     * @param responseBean レスポンスBean
     */
    private fun checkRetCode(responseBean: SeatInquiryResponseBean) {
        responseBean.run {
            // コードが許可されているか
            if (retCode !in okRetCodeSet) {
                ekiNetUtil.getApiErrorControlInfo(
                        "IF-020",
                        retCode!!,
                        msgId!!,
                        errCode ?: "")
                return
            }
            // Every accepted code, including the negative ones, reaches the view with the whole
            // response, so the view decides how each code is shown.
            view.settingFieldRetry(this)
        }
    }
}
