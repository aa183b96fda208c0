/*
 * Holds the app's process-wide state: lifecycle and UI flags, the session id, the last operation
 * time and time difference, per-key scroll positions, temporary hold data, and caches for API
 * error control and system messages. onCreate publishes the running instance through the
 * companion, so other code reaches this state through CustomApplication.instance.
 * clearLoginExclusive and clear reset different subsets of the state. instanceRestore copies state
 * over from another instance.
 */
package jp.co.lorsanor.ekinet.custom

import android.app.Application

import java.io.Serializable
import java.util.Date

import jp.co.lorsanor.ekinet.bean.TemporaryHoldBean
import jp.co.lorsanor.ekinet.util.EkiNetUtil

/**
 * カスタムアプリケーションクラス
 *
 */
class CustomApplication : Application(), Serializable {
    /**
     * アプリが起動済み判断フラグ
     */
    var isAppStarted: Boolean = false

    /**
     * 処理未完了フラグ
     */
    var isProcessing: Boolean = false

    /**
     * ビューの初期化完了判断フラグ
     */
    var isCommit: Boolean = false

    /**
     * アプリが未起動の判断フラグ
     */
    var isOnCreate: Boolean = false

    /**
     * ドロワーメニュー開閉状態判断フラグ
     */
    var isDrawerMenuOpened: Boolean = false

    /**
     * セッションID
     */
    var sessionId: String? = null

    /**
     * 最終操作日時
     */
    lateinit var lastOpeDate: Date

    /**
     * 時間差
     */
    var dateDiff: Long = 0L

    /**
     * スクロール位置管理
     */
    var parentScrollY: MutableMap<String, Int> = mutableMapOf()

    /**
     * 一時保持データ
     */
    var temporaryHold: TemporaryHoldBean = TemporaryHoldBean()

    /**
     * APIエラーコントロール情報キャッシュ
     */
    var apiErrorControlInfoCache: MutableMap<String, EkiNetUtil.ApiErrorControlInfo> = mutableMapOf()

    /**
     * システムメッセージ関連キャッシュ
     */
    var systemInfosCache: MutableMap<String, String> = mutableMapOf()

    /**
     * アプリインスタンス
     */
    companion object {
        // Reading this before onCreate has run throws, because it is lateinit.
        lateinit var instance: CustomApplication
    }

    /**
     * ロード
     *
     */
    override fun onCreate() {
        super.onCreate()
        // Set after super.onCreate, so the instance is published only once the base Application is
        // set up.
        instance = this
    }


    /**
     * ログイン専用情報クリア
     *
     */
    fun clearLoginExclusive() {
        // 一時保持データのログイン情報(部分クリア)
        val isLogin = this.temporaryHold.isLogin
        // The four login values are saved before the bean is replaced and then copied back. Every
        // other temporaryHold field returns to its default, while sessionId, dateDiff, the caches
        // and the flags stay untouched.
        val isTopIniting = this.temporaryHold.isTopIniting
        val userId = this.temporaryHold.userId
        val userName = this.temporaryHold.userName
        // A new map is assigned rather than the old one cleared, so anyone still holding the old
        // map keeps its entries.
        parentScrollY = mutableMapOf()
        temporaryHold = TemporaryHoldBean()
        temporaryHold.isLogin = isLogin
        temporaryHold.isTopIniting = isTopIniting
        temporaryHold.userId = userId
        temporaryHold.userName = userName
    }

    /**
     * 情報クリア
     *
     */
    fun clear() {
        // スクロール位置管理のクリア
        parentScrollY = mutableMapOf()
        // 一時保持データのクリア
        temporaryHold = TemporaryHoldBean()
        // セッションIDのクリア
        sessionId = null
        // 時間差のクリア
        dateDiff = 0
    }

    /**
     * インスタンスの状態を復元する
     *
     * @param src 復元元のインスタンス
     */
    fun instanceRestore(src: CustomApplication) {
        // Only references are copied, so the maps and temporaryHold end up shared with src.
        // isDrawerMenuOpened is not copied and keeps its current value.
        this.isAppStarted = src.isAppStarted
        this.isProcessing = src.isProcessing
        this.isCommit = src.isCommit
        this.isOnCreate = src.isOnCreate
        this.sessionId = src.sessionId
        // If src never had lastOpeDate assigned, this read throws.
        this.lastOpeDate = src.lastOpeDate
        this.dateDiff = src.dateDiff
        this.parentScrollY = src.parentScrollY
        this.apiErrorControlInfoCache = src.apiErrorControlInfoCache
        this.systemInfosCache = src.systemInfosCache
        this.temporaryHold = src.temporaryHold
    }
}
