/*
 * Provides the shared base for every screen. onCreate runs a fixed sequence: it sets app-wide
 * processing flags, shows the spinner overlay and, once per process, restores or initialises
 * CustomApplication, the crash handler and the database. It then runs the subclass's
 * onCreateExecute, wires the drawer and scroll restore, and, if no async task is pending, closes
 * the database, flushes buffered preferences and hides the spinner. State shared between screens
 * lives in CustomApplication.instance and frontActivity. Every navigation helper finishes the
 * current activity after starting the next one. Drawer overlays are inflated into the content view
 * only the first time they are needed.
 */
package jp.co.lorsanor.ekinet.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Bundle
import android.provider.CalendarContract
import android.support.constraint.ConstraintLayout
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import java.util.regex.Matcher
import java.util.regex.Pattern

import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.common.LoginActivity
import jp.co.lorsanor.ekinet.activity.common.SystemErrorActivity
import jp.co.lorsanor.ekinet.activity.common.view.BaseView
import jp.co.lorsanor.ekinet.activity.ticketless.BookingDetailsTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.BookingListTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.FavoriteListTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.SearchRouteTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomAsyncTask
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomErrorHandler
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.custom.CustomSnackbar
import jp.co.lorsanor.ekinet.presenter.common.BasePresenter
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DBUtil
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * 画面基盤クラス
 * すべてのアクティビティはこのクラスを継承し、onCreate()にて各画面でオーバーライドした当メソッドを実行する
 * onCreateExecute()にて各画面用の処理を行う
 *
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {
    /**
     * Used only by convertAnchorLink to look up each drawer link's target through getSystemInfos
     * keys.
     */
    private val ekiNetUtil = EkiNetUtil()
    /**
     * Assigned near the start of onCreate; the drawer's logout confirmation calls
     * presenter.logout(), so drawer events rely on onCreate having run.
     */
    private lateinit var presenter: BasePresenter
    private val dateUtil = DateUtil()
    /**
     * Holds preference writes until applySharedPreferences runs. A second edit to the same key
     * replaces the first, and nothing is persisted before apply.
     */
    private val savedShared: MutableMap<String, Any?> = mutableMapOf()

    abstract fun getScreenId(): String

    /**
     * onCreate calls this inside a try. Any Exception thrown here is held and passed to
     * CustomErrorHandler after the drawer and scroll setup, so it does not abort onCreate midway.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun onCreateExecute(savedInstanceState: Bundle?)

    companion object {
        // Reassigned in every onCreate, so it refers to the screen whose onCreate ran most
        // recently.
        lateinit var frontActivity: BaseActivity
        // Filled with train name, departure station and arrival station; for example "X", "A", "B"
        // gives "X（A→B）" with full-width brackets.
        const val CALENDER_TITLE_FORMAT : String = "%s（%s→%s）"
    }

    /**
     * 画面表示前の初期処理
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //処理開始ログ出力
        LogUtil.debug("${this.javaClass.simpleName} onCreate")
        // The framework's own setup must run before this activity touches its window in
        // initPending.
        super.onCreate(savedInstanceState)
        frontActivity = this
        val activity = this
        // Created before the subclass code runs, so onCreateExecute and the drawer handlers can
        // use it.
        presenter = BasePresenter(this)

        //処理中を設定、onCreate()実行中を設定
        CustomApplication.instance.isProcessing = true
        // Both flags must be set before pendingStart, which reads isOnCreate to decide whether
        // scroll_main is hidden as well.
        CustomApplication.instance.isOnCreate = true

        // 非同期処理中ぐるぐる画面構築
        initPending()
        // Shows the overlay for the whole of onCreate; pendingEnd hides it again only when no
        // async task remains.
        pendingStart()

        //アプリ内で一回のみ実施したい共通処理が動作済みかチェック
        if (!CustomApplication.instance.isAppStarted) {

            // isAppStarted is false only for the first screen created in this process, so this
            // block runs once per process.
            LogUtil.debug("Ekinet App Init")

            //アプリ開始済みではないがバンドルデータがある場合はアプリインスタンス復帰
            if (null != savedInstanceState) {
                LogUtil.debug("Restore CustomApplication")
                // The bundle holds the CustomApplication serialized by onSaveInstanceState. Its
                // state is copied into the live singleton, which brings back login and screen data
                // after the process was recreated.
                val restoreInstance =
                    savedInstanceState.getSerializable(Const.BundleKey.CUSTOM_APPLICATION) as CustomApplication
                CustomApplication.instance.instanceRestore(restoreInstance)

                //復帰時に処理中の設定がfalseになるので再設定
                CustomApplication.instance.isProcessing = true
                CustomApplication.instance.isOnCreate = true
            }
            //アプリを開始済みに変更
            CustomApplication.instance.isAppStarted = true
            // Records the device time at which the app session started.
            CustomApplication.instance.lastOpeDate = dateUtil.getTerminalDate()

            //例外ハンドラ設定(onCreateExecute()実行前に設定)
            Thread.setDefaultUncaughtExceptionHandler(CustomErrorHandler())
            //API実行中の例外発生可否設定を初期化
            EkiNetUtil.initApiErrorControlInfo()

            //DB初期化
            DBUtil().init()
        }

        //各画面用の処理実行
        var catchException: Exception? = null
        // Only Exception subclasses are caught; Errors still propagate to the default handler
        // installed above.
        try {
            onCreateExecute(savedInstanceState)
        } catch (e: Exception) {
            LogUtil.debug("exception happened inside onCreateExecute",e)
            catchException = e
        }

        // The menu icon is optional; layouts without it skip the listener.
        if (null != findViewById<ImageView>(R.id.icon_menu_image_view)) {
            findViewById<ImageView>(R.id.icon_menu_image_view).setOnClickListener(object:CustomOnClickListener(this){
                override fun onClickExecute(view: View?) {
                    val drawer: DrawerLayout? = findViewById(R.id.drawer_layout)
                    drawer?.openDrawer(Gravity.END)
                }
            })
        }

        val drawer: DrawerLayout? = findViewById(R.id.drawer_layout)
        // The drawer is optional. Opening it records the state app-wide and builds its content on
        // first use; initDrawerMenu returns early if that content already exists.
        drawer?.addDrawerListener(
            object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                }

                override fun onDrawerOpened(drawerView: View) {
                    CustomApplication.instance.isDrawerMenuOpened = true
                    initDrawerMenu(activity)
                }

                override fun onDrawerClosed(drawerView: View) {
                    CustomApplication.instance.isDrawerMenuOpened = false
                }
            }
        )

        //縦スクロール位置制御
        val mainScroll = findViewById<ScrollView>(R.id.scroll_main)
        // startActivityModalOpen stores a scroll offset keyed by class simple name. When a screen
        // of that class is created again, it scrolls back once and removes the entry. post()
        // defers the scroll until layout has given the ScrollView its content height.
        if (null != mainScroll) {
            //戻り遷移先の縦スクロール位置を設定
            val scrollY = CustomApplication.instance.parentScrollY[this.javaClass.simpleName]
            if (scrollY != null) {
                mainScroll.post {
                    mainScroll.scrollTo(0, scrollY)
                }
                CustomApplication.instance.parentScrollY.remove(this.javaClass.simpleName)
            }
        }

        //例外発生有無にてエラーを検知した場合は、処理を中断
        if (!CustomErrorHandler().exceptionHandler(catchException)) {
            return
        }

        LogUtil.debug("BaseActivity.onCreate() - Remain Async Proseccing Count:" + CustomAsyncTask.asyncCount)
        //非同期処理中のものがなければDBクローズ＆SharedPreferences保存＆ぐるぐる画面終了
        if (CustomAsyncTask.asyncCount == 0) {
            DBUtil().close()
            // Writes every edit buffered by onCreateExecute in a single commit, then empties the
            // buffer.
            applySharedPreferences()
            pendingEnd()

            //処理完了を設定
            CustomApplication.instance.isProcessing = false
        }

        // The flag lives in CustomApplication, so a new screen created while it is still true
        // builds the drawer content immediately instead of waiting for onDrawerOpened.
        if (CustomApplication.instance.isDrawerMenuOpened && null != drawer) {
            initDrawerMenu(this)
        }
    }

    /**
     * ドロワーメニュー初期化処理
     *
     * @param context
     */
    fun initDrawerMenu(context: Context) {
        LogUtil.debug("drawer menu is initialized")

        //Activityのコンテンツ領域へドロワー用レイアウトを追加する
        val decorView: View = this.window.decorView
        val baseView = decorView.rootView

        val descriptionDrawer = baseView.findViewById<ConstraintLayout>(R.id.ekinet_description_layout)
        // If the description layout already exists, both overlays and their links were set up
        // earlier, so nothing is inflated twice.
        if(null != descriptionDrawer) return
        val contentsRoot: ViewGroup? = findViewById(android.R.id.content)
        // Inflating with a root attaches the layout to android.R.id.content, where it overlays the
        // screen; it stays hidden until the "app" drawer item shows it.
        View.inflate(
            context,
            R.layout.activity_ekinet_description_ticket_less,
            contentsRoot
        )
        baseView.findViewById<ConstraintLayout>(R.id.ekinet_description_layout).visibility =
                View.GONE

        View.inflate(
            context,
            R.layout.activity_ekinet_webview_ticket_less,
            contentsRoot as ViewGroup
        )
        // The web-view overlay also starts hidden; the license item later fills and shows it.
        baseView.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).visibility = View.GONE

        // アンカーリンクへ置換
        convertAnchorLink()

        //バージョン情報
        this.setUpVersionName()

        // メニューアイテムにイベント付与
        this.setDrawerItemEvent()
    }

    /**
     * 画面表示処理開始時
     */
    override fun onStart() {
        //処理開始ログ出力
        LogUtil.debug("${this.javaClass.simpleName} onStart")
        super.onStart()
    }

    /**
     * ユーザー入力可能時
     */
    override fun onResume() {
        //処理開始ログ出力
        LogUtil.debug("${this.javaClass.simpleName} onResume")
        super.onResume()
    }

    /**
     * 別画面への遷移時...など
     *
     * @param outState
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        //処理開始ログ出力
        LogUtil.debug("${this.javaClass.simpleName} onSaveInstanceState")
        super.onSaveInstanceState(outState)
        // The whole CustomApplication is stored, which lets onCreate restore it when the app
        // restarts with isAppStarted false.
        outState?.putSerializable(
            Const.BundleKey.CUSTOM_APPLICATION,
            CustomApplication.instance
        )
    }

    /**
     * 別画面への遷移時、画面がぼやける系の画面影響時
     */
    override fun onPause() {
        LogUtil.debug("${this.javaClass.simpleName} onPause")
        super.onPause()
    }

    /**
     * 画面表示がなくなった時
     */
    override fun onStop() {
        LogUtil.debug("${this.javaClass.simpleName} onStop")
        super.onStop()
    }

    /**
     * 画面破棄時
     */
    override fun onDestroy() {
        //処理開始ログ出力
        LogUtil.debug("${this.javaClass.simpleName} onDestroy")
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning without calling super means the framework never starts tracking the back key,
        // so the default back handling on key-up does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //戻るキーは常に無効
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * ログアウト時の処理
     */
    override fun goToLogoutComplete() {
        CustomApplication.instance.clear()
        // Set after clear(), so the login screen reads it from the freshly cleared instance.
        CustomApplication.instance.temporaryHold.loginBean.isLogout = true
        this.startActivityNoAnim(this, LoginActivity::class.java)
    }

    //region []Activity遷移[endregion]
    /**
     * Activity遷移→ページ遷移アニメーションなし
     */
    fun <T> startActivityNoAnim(context: Context, clazz: Class<T>) {
        // Passing 0 for both resources turns off the transition animation.
        this.startActivity(context, clazz, 0, 0)
    }

    /**
     * Activity遷移→ページ遷移アニメーションは右→左(forward)
     */
    fun <T> startActivityForward(context: Context, clazz: Class<T>) {
        this.startActivity(context, clazz, R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Activity遷移→ページ遷移アニメーションは左→右(back)
     */
    fun <T> startActivityBack(context: Context, clazz: Class<T>) {
        this.startActivity(
            context,
            clazz,
            R.anim.slide_in_to_right,
            R.anim.slide_out_to_right
        )
    }

    /**
     * Activity遷移→ページ遷移アニメーションは下→上(modalopen)
     */
    fun <T> startActivityModalOpen(context: Context, clazz: Class<T>) {
        //最初にこの画面の縦スクロール位置を保存
        val scrollView = findViewById<ScrollView>(R.id.scroll_main)
        if (null != scrollView) {
            // Keyed by this screen's class name; onCreate of the same class later reads and
            // removes it.
            CustomApplication.instance.parentScrollY[this::class.java.simpleName] =
                scrollView.scrollY
        }
        this.startActivity(context, clazz, R.anim.slide_in_up, R.anim.out_no_effect)
    }

    /**
     * Activity遷移→ページ遷移アニメーションは上→下(modalclose)
     */
    fun <T> startActivityModalClose(context: Context, clazz: Class<T>) {
        // The incoming screen appears without animation while this one slides down out of view.
        this.startActivity(context, clazz, 0, R.anim.slide_out_down)
    }

    /**
     * Activity遷移→戻るキー無効化
     *
     * @param context   - 遷移元のアクティビティ
     * @param clazz     - 遷移先のアクティビティ
     * @param enterAnim - 開くアニメーションのリソースID
     * @param exitAnim  - 閉じるアニメーションのリソースID
     */
    private fun <T> startActivity(context: Context, clazz: Class<T>, enterAnim: Int, exitAnim: Int) {
        // Every navigation goes through here, and the current activity is finished, so the back
        // stack holds one screen. Returning to a previous screen means starting it again, for
        // example with startActivityBack. overridePendingTransition must follow startActivity for
        // the animation to apply.
        val intent = Intent(context, clazz)
        this.startActivity(intent)
        this.overridePendingTransition(enterAnim, exitAnim)
        finish()
    }
    //endregion

    //region []非同期処理系[endregion]
    /**
     * ぐるぐる描画処理
     */
    fun pendingStart(){
        // pendingLayout is attached to the decor view by initPending, so it is looked up there and
        // not in the content view.
        val baseView = this.window.decorView.rootView

        // During onCreate, scroll_main is hidden too, so partly built content never shows. Later
        // calls only put the overlay over the existing screen. The safe call tolerates layouts
        // without scroll_main.
        if (CustomApplication.instance.isOnCreate) {
            baseView.findViewById<FrameLayout>(R.id.pendingLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.scroll_main)?.visibility = View.GONE
        }else{
            baseView.findViewById<FrameLayout>(R.id.pendingLayout).visibility = View.VISIBLE
        }
    }

    /**
     * ぐるぐる停止→描画処理
     */
    fun pendingEnd(){
        //ぐるぐる非表示に切替
        val baseView = this.window.decorView.rootView
        // The overlay is only hidden, never removed, so later pendingStart calls can reuse it.
        baseView.findViewById<FrameLayout>(R.id.pendingLayout).visibility = View.GONE

        //メイン画面の表示を有効化
        findViewById<View>(R.id.scroll_main)?.visibility = View.VISIBLE
    }

    /**
     * ぐるぐる描画画面構築
     */
    private fun initPending(){
        val baseView = this.window.decorView.rootView
        // Attaches the spinner layout to the decor view's root, so it sits above the activity
        // content.
        View.inflate(applicationContext, R.layout.pending_layout, baseView as ViewGroup)
    }
    //endregion

    //region []View系[endregion]
    /**
     * 緑系ヘッダー部
     *
     * @param title 表示するタイトル文言
     */
    fun setGreenHeader(title: String) {
        // An empty title hides the title text and shows the logo instead.
        when {
            title.isNotEmpty() -> findViewById<TextView>(R.id.title_label_text_view).text = title
            else -> {
                findViewById<TextView>(R.id.title_label_text_view).visibility = View.GONE
                findViewById<ImageView>(R.id.logo_image_view).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 白系ヘッダー部
     *
     * @param title  表示するタイトル文言
     * @param isBack 「戻る」ボタンの表示可否
     */
    fun setWhiteHeader(title: String, isBack: Boolean) {
        this.findViewById<TextView>(R.id.title2_label_text_view).text = title
        // The back image is only ever made visible here; when isBack is false, its visibility
        // comes from the layout.
        if (isBack) {
            this.findViewById<ImageView>(R.id.header_back_image_view).visibility = View.VISIBLE
        }
    }

    /**
     * フッター部
     *
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun setFooter() {
        val navigationMenuId: Int
        val itemPosition: Int

        // Maps the screen class to its bottom-menu id and to the child index of that item in the
        // menu view. For example, TopTicketLessActivity selects menu_home at index 1. Both booking
        // screens share menu_reserve at index 4.
        when (this) {
            is TopTicketLessActivity -> {
                navigationMenuId = R.id.menu_home
                itemPosition = 1
            }
            is SearchRouteTicketLessActivity -> {
                navigationMenuId = R.id.menu_train
                itemPosition = 2
            }
            is FavoriteListTicketLessActivity -> {
                navigationMenuId = R.id.menu_favorite
                itemPosition = 3
            }
            is BookingListTicketLessActivity, is BookingDetailsTicketLessActivity -> {
                navigationMenuId = R.id.menu_reserve
                itemPosition = 4
            }
            else -> {
                navigationMenuId = -1
                itemPosition = -1
            }
        }

        // BottomNavigationViewのアイコンサイズを変更
        // Reflectionを使用してBottomNavigationMenuViewから指定のitem番目のBottomNavigationItemViewを取得
        val menuView = findViewById<BottomNavigationView>(R.id.menu_bar).getChildAt(0) as BottomNavigationMenuView
        val itemView = menuView.getChildAt(itemPosition) as BottomNavigationItemView
        // Reflection sets the item's private shiftAmount to 0. A support library without that
        // field throws NoSuchFieldException, which is why the method and onCreateExecute declare
        // it.
        val shiftAmount = itemView.javaClass.getDeclaredField("shiftAmount")
        shiftAmount.isAccessible = true
        shiftAmount.setFloat(itemView, 0F)

        // Highlights the item that belongs to the current screen.
        findViewById<BottomNavigationView>(R.id.menu_bar).selectedItemId = navigationMenuId

        // 非選択時のテキスト設定を選択時と同様にする
        itemView.findViewById<AppCompatTextView>(R.id.smallLabel).also { smallLabel ->
            val scaledDensity = resources.displayMetrics.scaledDensity
            // textSize is in pixels, and dividing by scaledDensity gives sp, which the textSize
            // setter expects. For example, 24px at scaledDensity 2 is 12sp, so the large label
            // also draws at 24px. Resetting the scales removes the enlargement normally applied to
            // the selected label.
            val size = smallLabel.textSize / scaledDensity
            itemView.findViewById<AppCompatTextView>(R.id.largeLabel).also { largeLabel ->
                largeLabel.run {
                    textSize = size
                    scaleX = 1.0f
                    scaleY = 1.0f
                }
            }
        }

        // フッター部アイコンの色
        findViewById<BottomNavigationView>(R.id.menu_bar).itemIconTintList = null

        findViewById<BottomNavigationView>(R.id.menu_bar).setOnNavigationItemSelectedListener(object:CustomOnClickListener(this){
            override fun onNavigationItemSelectedExecute(menuItem: MenuItem): Boolean {
                // 共通のセッション情報の削除
                val ekiNetUtil = EkiNetUtil()
                // Session data is cleared before any tab switch, including a tap on the current
                // screen's tab, which then starts that screen again.
                ekiNetUtil.deleteAllSessionInfo()
                when (menuItem.itemId) {
                    R.id.menu_home -> {
                        this@BaseActivity.startActivityNoAnim(this@BaseActivity, TopTicketLessActivity::class.java)
                    }
                    R.id.menu_train -> {
                        this@BaseActivity.startActivityNoAnim(this@BaseActivity, SearchRouteTicketLessActivity::class.java)
                    }
                    R.id.menu_favorite -> {
                        this@BaseActivity.startActivityNoAnim(this@BaseActivity, FavoriteListTicketLessActivity::class.java)
                    }
                    R.id.menu_reserve -> {
                        this@BaseActivity.startActivityNoAnim(this@BaseActivity, BookingListTicketLessActivity::class.java)
                    }
                }
                // Returning false leaves the menu's selection unchanged; the newly started screen
                // sets its own selection in setFooter.
                return false
            }
        })
    }

    /**
     * メッセージのポップアップ表示
     *
     * @param msg 注意メッセージの文言
     * @param isError true:エラー時（赤）、false:通常（緑）
     */
    fun showToast(msg: String, isError: Boolean = false) {
        val viewGroup = this.findViewById<View>(android.R.id.content) as ViewGroup

        // The display duration comes from a string resource parsed as an Int.
        val snackBar = CustomSnackbar.make(viewGroup, resources.getString(R.string.toast_show_time).toInt())
        if (isError) {
            snackBar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.snack_bar_error))
        } else {
            snackBar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.snack_bar_info))
        }
        snackBar.setText(msg)
        snackBar.showCloseButton()
        snackBar.show()
    }

    /**
     * 画面単位でのエラー発生時
     */
    fun showErrorPage() {
        this.startActivityNoAnim(this, SystemErrorActivity::class.java)
    }

    /**
     * 特定条件のアンカーリンク設定
     *
     * @param link     設定したいリンク先
     * @param pattern  置換対象指定したい文字列
     * @param textView 設定先textView
     * @param isLine   下線削除 true: 削除する false：削除しない
     */
    fun convertAnchorLinkByFilter(link: String, pattern: Pattern, textView: TextView, isLine: Boolean = true){
        // 自由文言部分のアンカーリンク設定
        Linkify.addLinks(textView, pattern, link, null, object : Linkify.TransformFilter {
            override fun transformUrl(match: Matcher?, url: String?): String {
                // フィルター
                return link
            }
        })
        if (isLine) {
            // アンカーリンクの下線を削除
            stripUnderlines(textView)
        }

    }
    //endregion

    /**
     * SharedPreferencesデータ更新
     *
     * @param key   - SharedPreferencesのキー文字列
     * @param value - SharedPreferencesの値
     * @note 複数のキーへの更新指示を可能とするため複数キー対応
     */
    fun editSharedPreferences(key: String, value: Any?){
        // Only buffered here. The value reaches storage on the next applySharedPreferences(true);
        // onCreate makes that call when no async task is pending.
        savedShared[key] = value
    }

    /**
     * 一時格納されたSharedPreferencesを実際に保存する
     * @param isApply true:保存する false:保存せず一時格納分を破棄する
     */
    fun applySharedPreferences(isApply: Boolean = true) {
        if (isApply) {
            // Every write goes to the same private preferences file through the application
            // context, so all screens share it.
            val sharedPref = CustomApplication.instance.applicationContext.getSharedPreferences(
                "ekinetSharedPreferences", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPref.edit()

            // キー・値のデータ型に応じて書き込みメソッドを選択
            savedShared.forEach{
                val key = it.key
                when (val value = it.value) {
                    // A null string value removes the key from the preferences.
                    null -> editor.putString(key, null)
                    is String -> editor.putString(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    else -> editor.putStringSet(key, value as Set<String>)
                }
            }

            // apply() updates memory at once and writes to disk in the background.
            editor.apply()
        }
        // The buffer is emptied in both cases, so applySharedPreferences(false) discards the
        // pending edits.
        savedShared.clear()
    }

    /***
     * アクティビティ内課題対応
     * 特定箇所を押下した時にキーボードを隠す
     *
     */
    fun hideKeyboard() {
        // Does nothing when no view has focus. Focus is cleared first, then the keyboard is hidden
        // using the focused view's window token.
        currentFocus?.let {
            it.clearFocus()
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * カレンダーに処理中の画面経路の予定追加
     *
     * @param  trainName 種別
     * @param  departureStationName 出発
     * @param  arrivalStationName 到着
     * @param  departureDate 出発日
     * @param  departureTime 出発時刻
     * @param  arrivalTime 到着時刻
     */
    fun addCalendarEvent(trainName: String, departureStationName: String, arrivalStationName: String, departureDate: String, departureTime: String, arrivalTime: String): Boolean {
        var isCalenderSuccess = true
        val title = String.format(CALENDER_TITLE_FORMAT, trainName, departureStationName, arrivalStationName)
        //出発時分をHHmmからHH:mmに変更
        val start = String.format("%s %s:00", departureDate, dateUtil.convertTimeHmmToHHmm(departureTime))
        val startDateTime = dateUtil.toParseYMDhms(start)
        //到着時分をHHmmからHH:mmに変更
        val end = String.format("%s %s:00", departureDate, dateUtil.convertTimeHmmToHHmm(arrivalTime))
        val endDateTime = dateUtil.toParseYMDhms(end)
        val endDateTimeCnvInMilliSecond = dateUtil.getEndDateTime(startDateTime, endDateTime)

        LogUtil.debug("カレンダー登録 開始")
        try {
            // Opens the calendar app's insert screen with the details pre-filled; nothing is
            // written until the user saves there. Only this launch is inside the try; parsing
            // failures above propagate to the caller.
            this.startActivity(Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateTime.time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTimeCnvInMilliSecond.time)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY))
        } catch (e: Exception) {
            isCalenderSuccess = false
            LogUtil.debug("カレンダー登録 失敗",e)
        }
        if (isCalenderSuccess) { LogUtil.debug("カレンダー登録 成功") }
        return isCalenderSuccess
    }

    /**
     * ドロワーメニューの各種オブジェクトにイベント付与
     *
     */
    private fun setDrawerItemEvent() {
        val contentsRoot = findViewById<ViewGroup>(android.R.id.content)

        // The same two animation instances are shared by both overlays and their close buttons.
        val inAnim = AnimationUtils.loadAnimation(this, R.anim.view_modal_in_anim)
        val outAnim = AnimationUtils.loadAnimation(this, R.anim.view_modal_out_anim)

        // ログアウト
        this.findViewById<TextView>(R.id.drawer_item_logout).setOnClickListener(object:CustomOnClickListener(this){
            override fun onClickExecute(view: View?) {
                val dialog = CustomDialog(this@BaseActivity)
                // Logout runs only after the user confirms; cancel just closes the dialog.
                dialog.create(
                    this@BaseActivity.getString(R.string.top_spafj100_conform_logout),
                    "",
                    this@BaseActivity.getString(R.string.common_confirm_dialog_submit),
                    this@BaseActivity.getString(R.string.common_confirm_dialog_cancel))
                    .setPositiveOnClick { presenter.logout() }
                    .show()
            }
        })

        // アプリについて
        this.findViewById<TextView>(R.id.drawer_item_app).setOnClickListener(object:CustomOnClickListener(this){
            override fun onClickExecute(view: View?) {
                // アプリについて
                contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_description_layout).startAnimation(inAnim)
                contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_description_layout).visibility = View.VISIBLE
                // The close listener is set again on every open, replacing the previous one.
                this@BaseActivity.findViewById<ImageView>(R.id.modal_close).setOnClickListener(object:CustomOnClickListener(this@BaseActivity){
                    override fun onClickExecute(view: View?) {
                        contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_description_layout).startAnimation(outAnim)
                        contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_description_layout).visibility = View.GONE
                    }
                })
            }
        })

        // ライセンス
        this.findViewById<TextView>(R.id.license).setOnClickListener(object:CustomOnClickListener(this){
            override fun onClickExecute(view: View?) {

                // ステータスバーと重ならないよう上余白を調整してからライセンス表示
                val display = IntArray(2)
                this@BaseActivity.window.decorView.getLocationOnScreen(display)

                val rect = Rect()
                this@BaseActivity.window.decorView.getWindowVisibleDisplayFrame(rect)
                val statusBarHeight = rect.top

                // A decor view at or above the screen top, together with a positive visible-frame
                // top, means the window lies under the status bar. Top padding is then set to the
                // bar height; for example, y=0 and top=72 give 72px of padding. Repeated taps set
                // the same value again.
                if (display[1] <= 0 && statusBarHeight > 0) {
                    contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).setPadding(
                        contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).paddingLeft,
                        statusBarHeight,
                        contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).paddingRight,
                        contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).paddingBottom
                    )
                }

                // Loads the license page from a string resource before the overlay slides in.
                contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout)
                    .findViewById<android.webkit.WebView>(R.id.ekinet_webview_layout_webview)
                    .loadUrl(this@BaseActivity.getString(R.string.top_spafj100_license_url))
                contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).startAnimation(inAnim)
                contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).visibility = View.VISIBLE
                contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout)
                    .findViewById<TextView>(R.id.title_label_text_view).text = this@BaseActivity
                    .getString(R.string.top_spafj100_license_header_title)
                contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout)
                    .findViewById<ImageView>(R.id.close_image_button)
                    .setOnClickListener(object:CustomOnClickListener(this@BaseActivity){
                        override fun onClickExecute(view: View?) {
                            contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).startAnimation(outAnim)
                            contentsRoot.findViewById<ConstraintLayout>(R.id.ekinet_webview_layout).visibility = View.GONE
                        }
                    })

            }
        })

        // ドロワーメニューを閉じる
        this.findViewById<ImageView>(R.id.drawer_menu_close).setOnClickListener(object:CustomOnClickListener(this){
            override fun onClickExecute(view: View?) {
                val drawer: DrawerLayout? = this@BaseActivity.findViewById(R.id.drawer_layout)
                // Closing the drawer fires onDrawerClosed, which resets the app-wide drawer flag.
                drawer?.closeDrawer(Gravity.END)
            }
        })
    }

    /**
     *アンカーリンクを設定
     *
     */
    private fun convertAnchorLink (){

        val baseView = this.window.decorView.rootView
        // stripUnderlines leaves a SpannableString in the text view, so this check stops links
        // from being added a second time when the drawer content is rebuilt.
        if (baseView.findViewById<TextView>(R.id.ekinet_web_text).text is SpannableString){
            // アンカーリンク設定済みの場合処理抜け
            return
        }

        //　文言とリンク先の紐づけ
        val convertInfo = mapOf(
            baseView.findViewById<TextView>(R.id.ekinet_web_text).text to this.ekiNetUtil.getSystemInfos("SPAP.J.TicketLess.TopURL"),
            baseView.findViewById<TextView>(R.id.terms).text to this.ekiNetUtil.getSystemInfos("SPAP.J.TicketLess.EkinetRuleURL"),
            baseView.findViewById<TextView>(R.id.privacy_contact).text to this.ekiNetUtil.getSystemInfos("SPAP.J.TicketLess.InquiryLink"),
            baseView.findViewById<TextView>(R.id.privacy_policy).text to this.ekiNetUtil.getSystemInfos("SPAP.J.TicketLess.PrivacyLink")
        )

        // 該当するパターンに一括で置換
        for ((key, textView) in mapOf(
            baseView.findViewById<TextView>(R.id.ekinet_web_text).text to baseView.findViewById<TextView>(R.id.ekinet_web_text),
            baseView.findViewById<TextView>(R.id.terms).text to baseView.findViewById<TextView>(R.id.terms),
            baseView.findViewById<TextView>(R.id.privacy_contact).text to baseView.findViewById<TextView>(R.id.privacy_contact),
            baseView.findViewById<TextView>(R.id.privacy_policy).text to baseView.findViewById<TextView>(R.id.privacy_policy)
        )) {
            // The view's entire text is compiled as a regex, so the whole text becomes the link;
            // any regex metacharacters in it are treated as pattern syntax.
            val pattern = Pattern.compile(key as String)
            convertAnchorLinkByFilter(convertInfo.getValue(key),pattern, textView)
        }
    }

    /**
     * バージョン情報を設定
     */
    private fun setUpVersionName (){
        val baseView = this.window.decorView.rootView
        // バージョン情報表示
        baseView.findViewById<TextView>(R.id.version_name).text = "1.0.0"
    }

    /**
     * アンカーリンクが下線ありの場合に下線を削除
     */
    private fun stripUnderlines(hyperLinks: TextView) {
        val currentText = hyperLinks.text
        val spannable = SpannableString(currentText)
        // Each URLSpan is replaced, over the same range, with a subclass that draws without an
        // underline. Flags 0 uses the default span behaviour.
        val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        for (span in spans) {

            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            spannable.removeSpan(span)
            val span2 = URLSpanNoUnderline(span.url)
            spannable.setSpan(span2, start, end, 0)
        }
        hyperLinks.text = spannable
    }

    /**
     * Inner class, so it is tied to this activity instance.
     */
    private inner class URLSpanNoUnderline(url: String) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            // The default link styling runs first; the underline is turned off afterwards so that
            // this setting is the one that takes effect.
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }
}
