/*
 * Builds the ticketless top screen, which shows a notice, the latest booking and a list of saved
 * favorites, and sends the user on to booking, calendar and route-search screens. onCreateExecute
 * sets the layout first, then lets TopTicketLessPresenter drive the display through the
 * TopTicketLessView callbacks in this class (setNotice, setReserveInfo, setRegisterNewReserve,
 * displayFavorites, showErrorDialog), all of which look up views in that layout. The inner
 * FavoriteListAdapter binds one FavoriteInfoBean per row and hands button taps back to the
 * presenter. The activity field favoriteInfo and the adapter's convertView are shared state that
 * getView rewrites on every call before its helper methods read them.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.text.HtmlCompat
import android.support.v7.widget.CardView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.TopTicketLessView
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.LatestBookingResponseBean
import jp.co.lorsanor.ekinet.custom.BookingContent
import jp.co.lorsanor.ekinet.custom.BookingContents
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.ticketless.TopTicketLessPresenter
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil

import com.net.eki.app.R

import java.util.regex.Pattern

import kotlin.text.Regex

/**
 * Activity that is both the Android screen and the view half of the presenter pair; the presenter
 * is created with this instance, so it exists before onCreateExecute runs.
 */
class TopTicketLessActivity : BaseActivity(), TopTicketLessView {

    // Presenter
    val presenter = TopTicketLessPresenter(this)

    // Adapter
    private var favoriteListAdapter: FavoriteListAdapter? = null

    // 表示するお気に入り情報
    private var favoriteInfo = FavoriteInfoBean()

    // ユーザー名の文字サイズ(sp)
    private val DISPLAY_USER_NAME_TEXT_SIZE: Float = 14f

    // util

    val ekinetUtil = EkiNetUtil()

    /**
     * Supplies the device clock time that the adapter compares against each favorite's departure
     * time.
     */
    private val dateUtil = DateUtil()

    /**
     * A pixel size: 14 times the screen density, so with a density of 3.0 it is 42 px. It uses
     * density rather than the font scale, and it is read at construction, so
     * CustomApplication.instance must already exist.
     */
    val defaultUserNameSize: Float =
            DISPLAY_USER_NAME_TEXT_SIZE * CustomApplication.instance.resources.displayMetrics.density

    // 列車名の表示サイズ(sp)
    private val DISPLAY_DISPLAY_TRAIN_NAME_TEXT_SIZE: Float = 11f

    /**
     * Same conversion for train names: 11 times the density, for example 11 × 2.0 = 22 px, passed
     * to textViewResize as the default size.
     */
    val defaultDisplayTrainNameSize: Float =
            DISPLAY_DISPLAY_TRAIN_NAME_TEXT_SIZE * CustomApplication.instance.resources.displayMetrics.density

    // 処理
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun onCreateExecute(savedInstanceState: Bundle?) {

        // レイアウトをセットする
        setContentView(R.layout.activity_top)

        // ヘッダーをセットする
        setGreenHeader("")

        // ステータスバーの色をセットする
        setStatusBar()

        // 画面の初期表示
        presenter.initDisplay()

        // フッターをセットする
        setFooter()

        // ユーザー表記
        setUserName()

    }

    /**
     * ステータスバーの色をセットします。
     */
    private fun setStatusBar() {
        // Sets the system status bar to the app's primary background color; it runs after
        // setContentView so that the window already has its decor.
        window.statusBarColor = ContextCompat.getColor(this, R.color.backgroundPrimary)
    }

    /**
     * ユーザー表記をセットします。
     */
    private fun setUserName() {

        // ユーザー名の設定
        val userName = findViewById<TextView>(R.id.userName)
        // The name comes from the application's temporary holder, not from the presenter, so it
        // shows whatever was stored there before this screen opened.
        userName.text = CustomApplication.instance.temporaryHold.userName

        // This is the same TextView as userName, looked up a second time; the listener below is
        // attached to it.
        val layout = findViewById<TextView>(R.id.userName)

        // レイアウトが確定した時に処理を行うようにイベントを設定する
        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Global layout fires on every layout pass; until the view has a nonzero measured
            // width and height, the resize is skipped and the listener stays registered.
            override fun onGlobalLayout() {
                // 一度だけ実行するため、リスナーをすぐに破棄する
                if (layout.measuredWidth > 0 && layout.measuredHeight > 0) {
                    // The listener removes itself before resizing, so layout passes caused by the
                    // resize do not run it again.
                    layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Passes the pixel default computed in defaultUserNameSize, so the resize
                    // starts from 14 sp scaled by density.
                    ekinetUtil.textViewResize(
                            layout.context,
                            findViewById(R.id.userName),
                            defaultTextSize = defaultUserNameSize)
                }
            }
        })
    }

    /**
     * お知らせを設定します。
     * 引数が空だった場合、お知らせがないと判断して表示は行いません。
     */
    override fun setNotice(noticeStr: String) {

        // noticeが未設定の場合、お知らせがないと判断し、何も行わない
        if (noticeStr.isEmpty() || noticeStr == "null") {
            // Both an empty string and the literal text "null" count as no notice; the notice
            // frame then keeps its layout visibility.
            return
        }

        // お知らせを表示する
        val noticeFrame = findViewById<ConstraintLayout>(R.id.noticeFrame)
        // The notice frame is only ever made visible here; nothing in this class hides it again.
        noticeFrame.visibility = View.VISIBLE
        // The TextView that receives the HTML-rendered message and, later, the link filter.
        val notice = findViewById<TextView>(R.id.notice)

        // お知らせ内のリンクを取り出す

        val linkPattern = """(.*)<a .*href=(.*).*>(.*)</a>(.*)"""
        // Pulls the target out of the href remainder, skipping an optional opening quote and
        // stopping at a quote, whitespace or '>'. For the input 'page' it captures page.
        val targetPattern = """["']?([^"'\s>]+)"""
        // For the input see <a href='page'>here</a>. the groups are "see ", 'page', "here" and
        // ".". Backtracking leaves group 2 ending at the '>' that opens the link text.
        val partternLink = Regex(linkPattern)
        // Group 1 of this pattern is the bare target; find returns null when the href remainder
        // has no usable character.
        val pattarnTarget = Regex(targetPattern)

        // <a></a>で囲まれたリンク文字列
        var linkText: String? = null

        // リンク先
        var linkTarget: String? = null

        // [1] : リンク前の文字列 [2] : href以降の文字列 [3] : リンク文字列 [4] : リンク後の文字列
        // 表示するメッセージは "[1] [3] [4]" とする
        var message = noticeStr

        // If the notice has no anchor, find returns null, the block is skipped, and message stays
        // the full notice with linkTarget null.
        partternLink.find(noticeStr, 0)
                ?.let {
                    // Drops the anchor markup and keeps only the surrounding text and the link
                    // text; in the example the message becomes "see here.".
                    message = it.groups[1]!!.value + it.groups[3]!!.value + it.groups[4]!!.value
                    // The visible link text is kept so that the same characters can later be
                    // matched inside the rendered TextView.
                    linkText = it.groups[3]!!.value
                    // [2] から引用符で囲まれた、または囲まれていないリンク先を取り出す
                    linkTarget = pattarnTarget.find(it.groups[2]!!.value, 0)?.groups?.get(1)?.value
                }

        // Style blocks are removed before HTML parsing, so their CSS text does not appear as plain
        // text in the notice.
        message = temporaryGetNoticeMessage(message)

        // From API 24 the compat call with legacy mode is used; older devices use the
        // single-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode keeps the older spacing of block elements, such as paragraphs separated
            // by blank lines.
            notice.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            // The deprecation warning is suppressed only for this pre-N branch.
            @Suppress("DEPRECATION")
            notice.text = Html.fromHtml(message)
        }

        // リンク
        linkTarget?.let {
            // The link text is quoted, so characters such as `(` or `.` in it match themselves.
            // linkText is set in the same block as linkTarget, so it is non-null here.
            val pattern = Pattern.compile(Pattern.quote(linkText))
            // Hands the target, a literal pattern of the link text and the notice view to the
            // BaseActivity helper; this runs only when a target was found.
            convertAnchorLinkByFilter(it, pattern, notice)
        }
    }

    /**
     * 一時的に動的お知らせのスタイル指定を取り除きます。
     */
    private fun temporaryGetNoticeMessage(message: String): String {
        // <style></style>を取り除く
        return message.replace(Regex("<style>.*?</style>"), "")
    }


    /**
     * Fills the booking card from the latest-booking response. Any retCode other than "0" makes
     * this method do nothing, and the ticket frame keeps its layout visibility.
     */
    override fun setReserveInfo(responseBean: LatestBookingResponseBean) {

        // The code is compared as a string, so only the exact text "0" counts as success.
        if (responseBean.retCode == "0") {
            // Throws if reserveNumber is null. A count of 2 or more uses the multi-ticket card; 1
            // or less uses the single card.
            if (responseBean.reserveNumber!! > 1) {

                // The static type BookingContents is what makes Kotlin pick the multi-ticket
                // overload of setLatestBookingData below.
                val booking_contents_layout =
                        findViewById<BookingContents>(R.id.booking_multi_contents)

                // 複数枚処理
                setLatestBookingData(responseBean, booking_contents_layout)

            } else {

                // With the static type BookingContent, the single-ticket overload is chosen.
                val booking_contents_layout = findViewById<BookingContent>(R.id.booking_contents)

                // 単数枚処理
                setLatestBookingData(responseBean, booking_contents_layout)

            }

            // 各表示設定を行う
            val ticketFrame = findViewById<ConstraintLayout>(R.id.ticketFrame)
            // The ticket frame becomes visible only after a success code; the chosen card was made
            // visible inside setLatestBookingData.
            ticketFrame.visibility = View.VISIBLE

            // The link to the booking list; it is found again by id when its click handler is set
            // below.
            val reserveList = findViewById<TextView>(R.id.reserveList)
            // Shown together with reserveTrain, whenever a booking exists.
            reserveList.visibility = View.VISIBLE

            // Heading for the train booking area; like reserveList, it is shown only on success.
            val reserveTrain = findViewById<TextView>(R.id.reserveTrain)
            // Made visible together with the ticket frame and reserveList.
            reserveTrain.visibility = View.VISIBLE

            // The new-reservation prompt that setRegisterNewReserve shows; this method hides it
            // when a booking exists, so the two set the same frame in opposite ways.
            val reserveTrainFrame = findViewById<ConstraintLayout>(R.id.reserveTrainFrame)
            // GONE rather than INVISIBLE, so the hidden prompt takes no space in the layout.
            reserveTrainFrame.visibility = View.GONE

            // The click handler goes through CustomOnClickListener, which calls onClickExecute.
            findViewById<TextView>(R.id.reserveList).setOnClickListener(
                    object : CustomOnClickListener(this@TopTicketLessActivity) {
                        // Opens the booking list with no extras, so that screen has to load its
                        // own data.
                        override fun onClickExecute(v: View?) {
                            // Uses the BaseActivity helper that starts an activity without a
                            // transition animation.
                            startActivityNoAnim(this@TopTicketLessActivity,
                                    BookingListTicketLessActivity::class.java)
                        }
                    })
        }
    }

    // 予約情報を埋め込む。（1件）
    private fun setLatestBookingData(
            responseBean: LatestBookingResponseBean,
            booking_contents_layout: BookingContent) {

        // The single card is hidden in the layout until a success response reaches this overload.
        booking_contents_layout.visibility = View.VISIBLE

        // 日付＋乗車時間
        booking_contents_layout.setupGetOnTrainInfo(
                responseBean.year!!.toString(),
                responseBean.month!!.toString(),
                responseBean.day!!.toString(),
                responseBean.departureTime!!)

        // 出発駅
        booking_contents_layout.setupFromStationInfo(
                responseBean.departureTrainName!!,
                responseBean.departureTime!!)

        // 到着駅
        booking_contents_layout.setupToStationInfo(
                responseBean.arrivalTrainName!!,
                responseBean.arrivalTime!!)

        // 列車名
        booking_contents_layout.setupTrainInfo(responseBean.displayTrainName!!)

        // 車両／座席
        booking_contents_layout.setupSheetsInfo(
                responseBean.seatMapInfo!![0].vehicleNo!!.toString(),
                responseBean.seatMapInfo!![0].seatNumber!!.toString(),
                responseBean.seatMapInfo!![0].seatAlphabet!!,
                responseBean.seatType!!)

        // 詳細画面遷移アクション
        booking_contents_layout.setOnClickListener(
                object : CustomOnClickListener(this@TopTicketLessActivity) {
                    // No booking data is attached to the intent, so the details screen gets
                    // nothing from this card beyond being started.
                    override fun onClickExecute(v: View?) {
                        // Same no-animation start as the booking-list link.
                        startActivityNoAnim(
                                this@TopTicketLessActivity,
                                BookingDetailsTicketLessActivity::class.java)
                    }
                })
    }

    // 予約情報を埋め込む。（2件以上）
    private fun setLatestBookingData(
            responseBean: LatestBookingResponseBean,
            booking_contents_layout: BookingContents) {

        // Made visible here because the multi-ticket card starts hidden, like the single card.
        booking_contents_layout.visibility = View.VISIBLE

        // The icon area that marks the card as holding several tickets.
        val booking_contents_tickets = booking_contents_layout.findViewById<ConstraintLayout>(R.id.icon_multi_layout)
        // Shown only in this overload, so the single card never displays it.
        booking_contents_tickets.visibility = View.VISIBLE

        // The CardView inside the multi-ticket layout whose margins are pulled outward below.
        val ticketItemCard = booking_contents_layout.findViewById<CardView>(R.id.ticket_item_card)
        // The cast assumes the parent gives margin-aware layout params; any other type throws
        // ClassCastException.
        var p = ticketItemCard.layoutParams as ViewGroup.MarginLayoutParams

        // Margins on layout params are raw pixels, so -20 and -15 do not scale with density.
        p.topMargin = -20
        // Together with the right margin, this widens the card by 15 px on each side.
        p.leftMargin = -15
        // Matches the left margin so that the card stays centered.
        p.rightMargin = -15
        // Assigning the params back requests a new layout so that the changed margins take effect.
        booking_contents_layout.findViewById<CardView>(R.id.ticket_item_card).layoutParams = p

        // カードビューの角丸と内容が重ならないようにする
        booking_contents_layout.findViewById<CardView>(R.id.ticket_item_card).preventCornerOverlap =
                true

        // 枚数
        booking_contents_layout.setupTicketNumInfo(responseBean.reserveNumber!!.toString())

        // 日付＋乗車時間
        booking_contents_layout.setupGetOnTrainInfo(
                responseBean.year!!.toString(),
                responseBean.month!!.toString(),
                responseBean.day!!.toString(),
                responseBean.departureTime!!)

        // 出発駅
        booking_contents_layout.setupFromStationInfo(
                responseBean.departureTrainName!!,
                responseBean.departureTime!!)

        // 到着駅
        booking_contents_layout.setupToStationInfo(
                responseBean.arrivalTrainName!!,
                responseBean.arrivalTime!!)

        // 列車名
        booking_contents_layout.setupTrainInfo(responseBean.displayTrainName!!)

        // 車両／座席
        booking_contents_layout.setupSheetsInfo(
                responseBean.seatMapInfo!![0].vehicleNo!!.toString(),
                responseBean.seatMapInfo!![0].seatNumber!!.toString(),
                responseBean.seatMapInfo!![0].seatAlphabet!!,
                responseBean.seatType!!)

        // 詳細画面遷移アクション
        booking_contents_layout.setOnClickListener(
                object : CustomOnClickListener(this@TopTicketLessActivity) {
                    // Same details navigation as the single card; the ticket count does not change
                    // where the tap leads.
                    override fun onClickExecute(v: View?) {
                        // Same no-animation start as in the single-ticket overload.
                        startActivityNoAnim(
                                this@TopTicketLessActivity,
                                BookingDetailsTicketLessActivity::class.java)
                    }
                })
    }

    /**
     * Shows the prompt for a new reservation and wires its button to the route-search screen.
     */
    override fun setRegisterNewReserve() {
        // The same frame that setReserveInfo hides when a booking exists.
        val reserveTrainFrame = findViewById<ConstraintLayout>(R.id.reserveTrainFrame)
        // Only ever made visible here.
        reserveTrainFrame.visibility = View.VISIBLE

        // The button that starts a new reservation search.
        val newReserve = findViewById<TextView>(R.id.newReserve)
        // The tap goes through CustomOnClickListener before reaching onClickExecute.
        newReserve.setOnClickListener(
                object : CustomOnClickListener(this@TopTicketLessActivity) {
                    // Delegates to clickNewReserve, the same path the error dialog's positive
                    // button takes.
                    override fun onClickExecute(v: View?) {
                        // Opens route search without storing a favorite first, unlike the dialog
                        // path.
                        clickNewReserve()
                    }
                })
    }

    /**
     * お気に入りの表示を行います。
     */
    override fun displayFavorites(favorites: List<FavoriteInfoBean>) {

        // お気に入りが存在しない場合、表示処理は行わない
        if (favorites.isEmpty()) {
            // With no favorites, favoriteFrame stays as laid out, and setFavoriteListHeight is
            // never reached with a count of zero.
            return
        }

        // 表示を切り替える
        favoriteListAdapter = FavoriteListAdapter(
                this, R.id.top_favorite_list_ticket_less_item, favorites)
        // The passed id is not used for inflation, because getView inflates the row layout itself.
        val favoriteFrame = findViewById<ConstraintLayout>(R.id.favoriteFrame)
        // Hides the no-favorites frame in place of the list.
        favoriteFrame.visibility = View.GONE
        // The frame that holds the favorites ListView.
        val favoriteListFrame = findViewById<ConstraintLayout>(R.id.favoriteListFrame)
        // Shown together with the divider view below it.
        favoriteListFrame.visibility = View.VISIBLE
        // A gray separator that appears only when favorites exist.
        val favorite_gray_solid = findViewById<View>(R.id.favorite_gray_solid)
        // Shown together with the list frame.
        favorite_gray_solid.visibility = View.VISIBLE
        // The adapter must be set before setFavoriteListHeight, which reads it back from the
        // ListView.
        findViewById<ListView>(R.id.favoriteListItem).setAdapter(favoriteListAdapter)
        // Runs after the adapter is attached, so it can measure each row.
        setFavoriteListHeight()
    }

    /**
     * お気に入り情報一覧の高さを設定します。
     */
    private fun setFavoriteListHeight() {
        // The adapter is read from the ListView, so this works only after displayFavorites has set
        // it.
        val adapter = findViewById<ListView>(R.id.favoriteListItem).adapter
        // At least 1 here, because displayFavorites returns early on an empty list.
        val adapterCount = adapter.count
        // Sum of the measured heights of all rows, in pixels.
        var totalListHeight = 0
        // Every row is built and measured, not only the visible ones.
        for (i in 0 until adapterCount) {
            // Passing null builds a fresh row each time. getView also rewrites favoriteInfo and
            // the adapter's convertView, and adds a layout listener to the throwaway view.
            val listItem = findViewById<ListView>(R.id.favoriteListItem).adapter
                    .getView(i, null, findViewById<ListView>(R.id.favoriteListItem))
            // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
            // height.
            listItem.measure(0, 0)
            // Adds each row's natural height to the running total.
            totalListHeight += listItem.measuredHeight
        }
        // The ListView's current params; only their height is changed below.
        val p = findViewById<ListView>(R.id.favoriteListItem).layoutParams
        // Rows plus dividers between them: 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 =
        // 364.
        p.height = (totalListHeight
                + findViewById<ListView>(R.id.favoriteListItem).dividerHeight
                * (findViewById<ListView>(R.id.favoriteListItem).adapter.count - 1))
        // Assigning the params applies the full content height, so every row shows without the
        // list scrolling on its own.
        findViewById<ListView>(R.id.favoriteListItem).layoutParams = p
    }

    /**
     * お気に入りの確認画面に遷移します。
     */
    override fun goToFaoriteConfirm() {
        // Opens the favorite confirmation screen without a transition animation.
        startActivityNoAnim(this@TopTicketLessActivity,
                FavoriteConfirmTicketLessActivity::class.java)
    }


    /**
     * Shared route to the route-search screen, used by the new-reserve button and by the dialog's
     * positive button.
     */
    private fun clickNewReserve() {
        // 新規予約画面へ遷移
        startActivityNoAnim(
                this@TopTicketLessActivity, SearchRouteTicketLessActivity::class.java)
    }

    /**
     * Shows an error dialog with two buttons and keeps the favorite that caused it for the
     * positive action.
     */
    override fun showErrorDialog(
            errorMsg: String,
            positiveText: String,
            negativeText: String,
            favorite: FavoriteInfoBean) {
        // The dialog has no title; the message and both button labels come from the caller.
        val customDialog = CustomDialog(this).create(
                "", errorMsg, positiveText, negativeText)
        // Only the positive action is handled here; no handler is set for the negative button.
        customDialog.setPositiveOnClick {
            // 選択されたお気に入りを設定し、ルート選択画面に遷移
            presenter.setSearchRouteTicketLessBean(favorite)
            // The favorite is stored through the presenter before navigating, so the route screen
            // can read it.
            clickNewReserve()
        }
        // The dialog is shown at once.
        customDialog.show()
    }

    /*
    * 画面IDを返します。
    */
    override fun getScreenId(): String {
        // Returns a fixed identifier for this screen.
        return "SPAFJ100"
    }

    /**
     * お気に入り一覧を表示するためのアダプターです。
     */
    inner class FavoriteListAdapter(
            context: Context,
            viewResourceId: Int = R.layout.top_favorite_list_ticket_less_item,
            objects: List<FavoriteInfoBean>
    ) : ArrayAdapter<FavoriteInfoBean>(context, viewResourceId, objects) {

        // 対象となるView
        private lateinit var convertView: View

        /**
         * The inflater is fetched from the adapter's context once and reused for every row.
         */
        private val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Binds one favorite to a row view. The steps must follow this order: convertView and
         * favoriteInfo are set first, and each helper reads those shared fields.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View? {

            // 対象のViewを決定
            convertView = view ?: inflater.inflate(R.layout.top_favorite_list_ticket_less_item, null)

            // 表示対象のお気に入り情報
            favoriteInfo = getItem(position)!!

            // ボタン押下時の挙動を決定
            setOnClickListener(position)

            // 曜日種別の表示を切り替える
            setWeekDayType()

            // 今すぐ買うボタンの活性制御
            setTodayBuyButtonDisabled()

            // お気に入り表示項目個別設定
            displayListItem()

            // 座席指定時の表記変更
            displaySeatNumber()

            // The same view that the helpers above filled; it may be a recycled row passed in by
            // the ListView.
            return convertView
        }

        /**
         * ボタンの押下時のアクションです。
         * position はお気に入りの選択行を表します。
         */
        private fun setOnClickListener(position: Int) {
            // 今すぐ買う
            convertView.findViewById<Button>(R.id.todayBuy).setOnClickListener(
                    object : CustomOnClickListener(context) {
                        // position is captured when the row is bound, and the favorite is looked
                        // up again at tap time, because favoriteInfo holds whichever row was bound
                        // last.
                        override fun onClickExecute(v: View?) {

                            // 選択されたお気に入り情報を取得し、座席照会処理を行う
                            val selectedFavorite = findViewById<ListView>(R.id.favoriteListItem)
                                    .getItemAtPosition(position) as FavoriteInfoBean
                            // The presenter handles today's purchase with a seat inquiry, and may
                            // answer through showErrorDialog.
                            presenter.tryTentativeReservationWithSeatInquiry(selectedFavorite)
                        }
                    })
            // 日時選択する
            convertView.findViewById<Button>(R.id.selectBuy).setOnClickListener(
                    object : CustomOnClickListener(context) {
                        // Like the buy button, this reads the row's favorite through the ListView
                        // rather than the shared field.
                        override fun onClickExecute(v: View?) {
                            // 選択されたお気に入り情報を取得し、Bean設定後カレンダー画面へ遷移する
                            val selectedFavorite = findViewById<ListView>(R.id.favoriteListItem)
                                    .getItemAtPosition(position) as FavoriteInfoBean

                            // The favorite is stored in the presenter before the calendar screen
                            // opens, so that screen can read it.
                            presenter.setCalendarTicketLessBean(selectedFavorite)
                            // Starts the calendar with the application context rather than the
                            // activity.
                            startActivityNoAnim(
                                    applicationContext, CalendarTicketLessActivity::class.java)
                        }
                    })
        }

        /**
         * 曜日種別の表示を切り替えます。
         */
        private fun setWeekDayType() {
            // Holiday rows show the holiday label and hide the weekday label.
            if (favoriteInfo.dayType == Const.DayType.HOLIDAY.value) {
                convertView.findViewById<TextView>(R.id.holiday)
                        ?.let {
                            it.visibility = View.VISIBLE
                        }
                convertView.findViewById<TextView>(R.id.weekday)
                        ?.let {
                            it.visibility = View.GONE
                        }
            }

            // 平日
            if (favoriteInfo.dayType == Const.DayType.WEEKDAY.value) {
                // Weekday rows reverse the holiday case. For any other dayType neither branch
                // runs, so a recycled row keeps its earlier labels.
                convertView.findViewById<TextView>(R.id.weekday)
                        ?.let {
                            it.visibility = View.VISIBLE
                        }
                convertView.findViewById<TextView>(R.id.holiday)
                        ?.let {
                            it.visibility = View.GONE
                        }
            }
        }

        /**
         * 今すぐ買うボタンの活性制御を行います。
         */
        private fun setTodayBuyButtonDisabled() {
            // Removes the colon from the device time and reads it as an integer: "14:05" becomes
            // 1405. Text that is not all digits throws NumberFormatException.
            val tt = Integer.parseInt(dateUtil.terminalTime.replace(":", ""))
            // The favorite's departure time is turned into a number the same way: "13:50" becomes
            // 1350.
            val dt = Integer.parseInt(favoriteInfo.departureTime.replace(":", ""))

            // 設定時刻を過ぎていた場合、ボタンを操作不可としてグレーで表示する。
            if (tt > dt) {
                // With 1405 > 1350 the departure has passed, so buying today is blocked. Equal
                // times leave the button enabled.
                convertView.findViewById<Button>(R.id.todayBuy).isEnabled = false
                // The gray text marks the disabled state, since only the enabled flag and the
                // color change.
                convertView.findViewById<Button>(R.id.todayBuy).setTextColor(context.getColor(R.color.lightGray))
                // 設定時刻を過ぎていなかったら、有効状態で表示する
            } else {
                // Enabling is explicit because a recycled row may have been disabled for an
                // earlier favorite.
                convertView.findViewById<Button>(R.id.todayBuy).isEnabled = true
                // Restores the green text color for the enabled state.
                convertView.findViewById<Button>(R.id.todayBuy).setTextColor(context.getColor(R.color.btn_bgc_green_shadow))
            }
        }

        /**
         * お気に入り一覧の各項目を表示します。
         */
        private fun displayListItem() {

            // 列車名
            // 発着時刻
            // 設備
            val displayTrainName =
                    convertView.findViewById<TextView>(R.id.displayTrainName)
            // Shows the departure and arrival times together in one field.
            val departureArrivalTime =
                    convertView.findViewById<TextView>(R.id.departureArrivalTime)
            // Receives the seat-type text built by ekinetUtil.
            val equipment = convertView.findViewById<TextView>(R.id.equipment)
            // Set before the layout listener below resizes the text.
            displayTrainName.text = favoriteInfo.displayTrainName

            // Fills the departure and arrival times into the two slots of the common_format_mmss
            // resource.
            val time = String.format(
                    getString(R.string.common_format_mmss),
                    favoriteInfo.departureTime,
                    favoriteInfo.arrivalTime)
            // The formatted time pair is placed in the row.
            departureArrivalTime.text = time


            // 「displayTrainName」の文字サイズを調整する
            // レイアウトが確定した時に処理を行うようにイベントを設定する
            displayTrainName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // This runs on each layout pass of the row until the view has a real size.
                override fun onGlobalLayout() {
                    // The captured TextView of this bound row.
                    val target = displayTrainName
                    // A zero width or height means the row has not been laid out yet, so the
                    // listener waits for the next pass.
                    if (target.measuredWidth > 0 && target.measuredHeight > 0) {
                        // 一度だけ実行するため、リスナーをすぐに破棄する
                        target.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Resizes from the 11 sp default in pixels; the listener was removed
                        // first, so this happens once per bound view.
                        ekinetUtil.textViewResize(
                                target.context,
                                displayTrainName,
                                defaultTextSize = defaultDisplayTrainNameSize)
                    }
                }
            })

            // 駅
            setStartAndArrivalStationArea(
                    favoriteInfo.departureStationName, favoriteInfo.arrivalStationName)

            // 設備
            equipment.text = ekinetUtil.createSeatType(
                    favoriteInfo.equipmentType, favoriteInfo.nonSmoking)
        }

        /**
         * 駅情報を設定します。
         */
        private fun setStartAndArrivalStationArea(departureStationName: String, arrivalStationName: String) {
            // 乗車駅
            // 到着駅
            val stationAreaText = "$departureStationName <font color='#888888'>→</font> $arrivalStationName"

            // The station names are placed into HTML as given, so the gray arrow between them is
            // the only styling applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Legacy mode on API 24 and above.
                convertView.findViewById<TextView>(R.id.station_area).text =
                        HtmlCompat.fromHtml(stationAreaText, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                // The deprecated call is used only below API 24.
                @Suppress("DEPRECATION")
                convertView.findViewById<TextView>(R.id.station_area).text =
                        Html.fromHtml(stationAreaText)
            }

            // Passes a line count of 2 to ekinetUtil together with the station TextView.
            ekinetUtil.textViewResizeLines(applicationContext, convertView.findViewById<TextView>(R.id.station_area), 2)
        }

        /**
         * 座席指定時の表記変更を行います。
         */
        private fun displaySeatNumber() {

            // 座席指定でない場合、座席番号は表示しない
            if (favoriteInfo.seatSelect != Const.SeatSelect.SPECIFY.value) {
                // Turns all seat views off and shows the second equipment text instead.
                switchSeatDisplay(false)
                // The seat numbers are left unset when no seat is specified.
                return
            }

            // 座席指定されていた場合は座席番号を表示する
            switchSeatDisplay(true)

            // These views were just made visible by switchSeatDisplay(true).
            val vehicleNumberView = convertView.findViewById<TextView>(R.id.vehicleNumber)
            // Shows the seat number.
            val seatNumberView = convertView.findViewById<TextView>(R.id.seatNumber)
            // Shows the seat letter.
            val seatAlphabetView = convertView.findViewById<TextView>(R.id.seatAlphabet)

            // Numbers are shown through toString, so a null value shows the text "null".
            vehicleNumberView.text = favoriteInfo.vehicleNumber.toString()
            // Same conversion as the car number.
            seatNumberView.text = favoriteInfo.seatNumber.toString()
            // Assigned directly, because it is already text.
            seatAlphabetView.text = favoriteInfo.seatAlphabet
        }

        /**
         * 座席指定時の表示切替えを行います。
         */
        private fun switchSeatDisplay(showSeatDesired: Boolean) {

            // 座席指定有効の場合、設備種別を非表示とする（隠す）
            convertView.findViewById<TextView>(R.id.equipment2).visibility =
                    if (showSeatDesired) View.GONE else View.VISIBLE

            // all or none
            // 座席指定有効の場合、座席指定時用のラベルを表示する
            val setVisibility = if (showSeatDesired) View.VISIBLE else View.GONE

            // Labels and values use the same visibility value, so they always appear or disappear
            // together.
            val vehicleNumberLabel = convertView.findViewById<TextView>(R.id.vehicleNumberLabel)
            // Label for the seat number.
            val seatNumberLabel = convertView.findViewById<TextView>(R.id.seatNumberLabel)
            // Label for the seat letter.
            val seatAlphabetLabel = convertView.findViewById<TextView>(R.id.seatAlphabetLabel)

            // The label visibility is the opposite of equipment2's.
            vehicleNumberLabel.visibility = setVisibility
            // Same visibility as the car-number label.
            seatNumberLabel.visibility = setVisibility
            // Same visibility as the car-number label.
            seatAlphabetLabel.visibility = setVisibility

            // 座席指定有効の場合、実際の号車／座席番号を表示する
            val vehicleNumberRef = convertView.findViewById<TextView>(R.id.vehicleNumber)
            // Seat number value view.
            val seatNumberRef = convertView.findViewById<TextView>(R.id.seatNumber)
            // Seat letter value view.
            val seatAlphabetRef = convertView.findViewById<TextView>(R.id.seatAlphabet)

            // Set to the same value as the labels.
            vehicleNumberRef.visibility = setVisibility
            // Set to the same value as the labels.
            seatNumberRef.visibility = setVisibility
            // Set to the same value as the labels.
            seatAlphabetRef.visibility = setVisibility
        }
    }
}
