package jp.co.lorsanor.ekinet.util

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.custom.CustomApplication

/**
 * 定数定義
 *
 */
object Const {

    /**
     * APIエンドポイント
     * APIルートURLは文字列リソース api_root_url から取得し、各エンドポイントはその後ろに連結するパス
     */
    enum class ApiEndpoint(private val path: String?) {
        /** APIルートURL */
        API_ROOT_URL(null),
        /** ログイン */
        LOGIN("login"),
        /** ログアウト */
        LOGOUT("logout"),
        /** 直近予約取得 */
        LATEST_BOOKING("latestBooking"),
        /** マスタ一覧取得 */
        MASTER_LIST("masterList"),
        /** バージョン情報取得 */
        VERSION_INFO("versionInfo"),
        /** チケットレス購入情報詳細取得 */
        TL_PURCHASE_INFORMATION_DETAILS("tlPurchaseInformationDetails"),
        /** 複数予約取消 */
        MULTI_RESERVATION_CANCELLATION("multiReservationCancellation"),
        /** 空席照会付仮予約 */
        TENTATIVE_RESERVATION_WITH_SEAT_INQUIRY("tentativeReservationWithSeatInquiry"),
        /** 仮予約 */
        TENTATIVE_RESERVATION("tentativeReservation"),
        /** 座席表取得 */
        SEAT_MAP("seatMap"),
        /** 複数座席確保 */
        MULTI_SEAT_HOLD("multiSeatHold"),
        /** 予約確定 */
        RESERVATION_CONFIRM("reservationConfirm"),
        /** 予約取消 */
        RESERVATION_CANCELLATION("reservationCancellation"),
        /** 複数座席購入 */
        MULTI_SEAT_PURCHASE("multiSeatPurchase"),
        /** 空席照会 */
        SEAT_INQUIRY("seatInquiry"),
        /** チケットレス購入履歴取得 */
        TL_PURCHASE_HISTORY("tlPurchaseHistory");

        /** URL文字列（API_ROOT_URL はルートURL、それ以外はルートURLからのパス） */
        val value: String
            get() = path ?: CustomApplication.instance.getString(R.string.api_root_url)
    }

    /**
     * 切符種別
     */
    enum class TicketType(val value: Int) {
        /** チケットレス */
        TICKET_LESS(1)
    }

    /**
     * 切符ステータス
     */
    enum class TicketingStatus(val value: Int) {
        /** 発券済 */
        ISSUED(1),
        /** 払戻済 */
        PAYBACK(2),
        /** 変更取消済 */
        CHANGE_CANCELED(3),
        /** 変更後払戻済 */
        CHANGED_PAYBACK(4),
        /** 変更払戻不成立 */
        CHANGE_PAYBACK_NOT_ESTABLISH(5),
        /** 払戻不成立 */
        PAYBACK_NOT_ESTABLISH(6),
        /** 全部取消済 */
        CANCELED(7)
    }

    /**
     * 設備種別
     */
    enum class EquipmentType(val value: Int) {
        /** 指定席 */
        RESERVED(0),
        /** グリーン車 */
        GREEN(1),
        /** 自由席 */
        UNRESERVED(2),
        /** グランクラス */
        GLAND_CLASS(3)
    }

    /**
     * 禁煙フラグ（0：禁煙指定しない、1：禁煙指定）
     */
    enum class NonSmoking(val value: Int) {
        /** 禁煙指定 */
        NON_SMOKING(1)
    }

    /**
     * 座席選択（0：座席選択を行わない、1：座席選択を行う）
     */
    enum class SeatSelect(val value: Int) {
        /** 座席選択を行わない */
        NON_SPECIFY(0),
        /** 座席選択を行う */
        SPECIFY(1)
    }

    /**
     * メニューID
     */
    enum class MenuId(val value: Int) {
        /** 通常予約 */
        NORMAL_RESERVATION(1)
    }

    /**
     * プレ指定予約フラグ
     */
    enum class BookingFlag(val value: Int) {
        /** 通常予約（プレ指定予約ではない） */
        NORMAL(0)
    }

    /**
     * 特定号車指定フラグ（0：指定なし、1：指定あり）
     */
    enum class CarDirectSearch(val value: Int) {
        /** 指定あり */
        SEARCH(1)
    }

    /**
     * 先頭車両指定（0：指定なし、1：指定あり）
     */
    enum class SearchDirectionForward(val value: Int) {
        /** 前の号車へ（指定あり） */
        FORWARD(1),
        /** 後ろの号車へ（指定なし） */
        BACK(0)
    }

    /**
     * 検索注意メッセージ出力有無（0：出力する、1：出力しない）
     */
    enum class CautionMessageGet(val value: Int) {
        /** 出力する */
        GET(0)
    }

    /**
     * 座席位置バリエーション
     */
    enum class SeatPosition(val value: Byte) {
        /** 指定なし */
        NOT_LIMETED(0),
        /** 座席表から指定 */
        SEAT_MAP(1)
    }

    /**
     * 座席記号（座席表の列順）
     */
    enum class SeatAlphabet(val value: String) {
        /** A席 */
        A("A"),
        /** B席 */
        B("B"),
        /** C席 */
        C("C"),
        /** D席 */
        D("D"),
        /** E席 */
        E("E")
    }

    /**
     * 曜日種別
     */
    enum class DayType(val value: Int) {
        /** 平日 */
        WEEKDAY(0),
        /** 土休日 */
        HOLIDAY(1)
    }

    /**
     * 空席状況
     */
    enum class EmptySeatStatus(val value: Int) {
        /** 空席なし */
        NON_EMPTY_SEAT(0),
        /** 空席あり */
        EMPTY_SEAT(1),
        /** 残りわずか */
        LITTLE_EMPTY_SEAT(2)
    }

    /**
     * 受取情報表示有無
     */
    enum class HasTicket(val value: Int) {
        /** 表示あり */
        WITH(1)
    }

    /**
     * クレジットカード種類
     */
    enum class CardClass(val value: String) {
        /** ビューカード（ビュー・スイカ） */
        VIEW_VIEWSUICA("VIEW_VIEWSUICA"),
        /** ビューカード（法人） */
        VIEW_CORPORATE("VIEW_CORPORATE"),
        /** JCB */
        JCB("JCB"),
        /** VISA */
        VISA("VISA"),
        /** MasterCard */
        MASTER("MASTER"),
        /** American Express */
        AMEX("AMEX"),
        /** Diners Club */
        DINERS("DINERS")
    }

    /**
     * 外部設定キー（バージョン情報のキー）
     */
    enum class ExternalConfigKey(val value: String) {
        /** アプリ必須バージョン */
        APLRequiredVersionAndroid("APLRequiredVersionAndroid"),
        /** アプリ最新バージョン */
        APLLatestVersionAndroid("APLLatestVersionAndroid"),
        /** ストアURL */
        StoreURLAndroid("StoreURLAndroid"),
        /** マスタデータバージョン */
        MasterDataVersion("MasterDataVersion")
    }

    /**
     * SharedPreferences キー
     */
    object SharedKey {
        /** ユーザーID */
        const val USER_ID = "USER_ID"
        /** パスワード */
        const val PASSWORD = "PASSWORD"
        /** マスタデータバージョン */
        const val MASTER_DATA_VERSION = "MASTER_DATA_VERSION"
        /** 採番シーケンスのキー接頭辞 */
        const val SEQUENCE_PREFIX = "SEQUENCE"
    }

    /**
     * Bundle キー
     */
    object BundleKey {
        /** カスタムアプリケーション */
        const val CUSTOM_APPLICATION = "CUSTOM_APPLICATION"
    }

    /**
     * 集計オプション
     */
    enum class SummaryOption {
        /** 合計 */
        SUM,
        /** 平均 */
        AVE,
        /** 最大 */
        MAX,
        /** 最小 */
        MIN,
        /** 件数 */
        COUNT,
        /** グループ化 */
        GROUP_BY,
        /** 重複排除 */
        DISTINCT
    }
}
