/*
 * Shows the confirmation screen for buying a favorite's provisionally held seats. All of its data
 * comes from the favoriteConfirmTicketLessBean kept in CustomApplication.instance.temporaryHold.
 * onCreateExecute sorts the held seats by date, then uses a single-seat layout when exactly one
 * seat came back and otherwise a multi-date layout with a ViewPager and numbered date tabs, which
 * selectIndex keeps in step with the pager. The done button either confirms straight away or first
 * lists the purchasable seats in a dialog, and both paths call
 * presenter.tryMultiReservationConfirm. The cancel button asks first and then calls
 * presenter.cancelMultiReservation. goToFavoriteCompleteTicketLess updates the favorite record,
 * adds the unpurchased seats to the purchase result, stores it in temporaryHold and opens the
 * completion screen.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.regex.Pattern

import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.FavoriteConfirmTicketLessView
import jp.co.lorsanor.ekinet.bean.view.FavoriteCompleteTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.FavoriteConfirmTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatPurchaseResponseBean
import jp.co.lorsanor.ekinet.custom.BookingContent
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.custom.MultiPriceContentEx
import jp.co.lorsanor.ekinet.presenter.ticketless.FavoriteConfirmTicketLessPresenter
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil

/**
 * おきにいり購入確認画面（SPAFJ112）
 * 単一予約と複数枚申込の両方を表示する
 */
class FavoriteConfirmTicketLessActivity: BaseActivity(), FavoriteConfirmTicketLessView {

    /** お気に入り情報 */
    private lateinit var favoriteInfo: FavoriteInfoBean

    /** 購入枚数 */
    private var purchaseCount: Int = 0

    /** プレゼンタークラス */
    var presenter = FavoriteConfirmTicketLessPresenter(this)

    /** ユーティリティークラス */
    private val ekiNetUtil = EkiNetUtil()

    /** 日付のユーティリティークラス */
    private val dateUtil = DateUtil()

    /** 左右フリックのインデックス */
    private var selectIndex = 1

    /** 全日程が購入可能かどうか */
    private var purchaseFlg = true

    /**
     * 画面作成メソッド
     *
     * @param savedInstanceState 保存された状態
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {

        // Webのレスポンスを設定
        val bean = CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean
        // お気に入り情報
        favoriteInfo = bean.favoriteInfo
        // 仮保留の結果
        val response = bean.multiSeatHoldResponse

        // 座席情報をソート
        sortSeatInfo()

        // 座席情報が1件なら単一予約、それ以外は複数枚の画面を表示
        if (response.seatInfoList?.size == 1) {

            // The layout must be set before settingField and the findViewById calls below can find
            // their views; settingField reads seatInfoList[0], which exists in this branch because
            // the list size is exactly one.
            setContentView(R.layout.activity_favorite_confirm_ticket_less)

            // 画面の各項目を設定
            settingField()
            // 【決定】ボタンを押したときのイベントリスナー
            val doneButton = findViewById<Button>(R.id.done_button)
            // Both layouts share setEventListener and only the done button id differs; the cancel
            // button is looked up by one shared id, so both layouts need cancel_Button.
            setEventListener(doneButton)
        } else {

            // Any seat count other than one takes this branch.
            setContentView(R.layout.activity_favorite_confirm_multi_ticket_less)

            // ビューページャの設定
            val pager = findViewById<ViewPager>(R.id.pager)
            pager.pageMargin = 20
            // Pager positions start at 0 while date boxes, icons, texts and subtotal rows are
            // numbered from 1, so page p belongs to date_box(p+1).
            pager.adapter = MyPageAdapter(supportFragmentManager, bean)

            // 左右フリックインの日付選択時の表示処理
            changeClickState(response.seatInfoList, 1)

            // イベントリスナーを設定
            changePager()
            // changeClickState(list, 1) above runs while selectIndex is still its initial 1, so no
            // previous tab is reset; from here on, swiping and tapping a date box both end in
            // onPageSelected, which restyles the tabs.
            setScrollEventListener()

            // 画面の各項目を設定
            settingMaltiField()

            // フッターの枚数
            val purchaseCount = findViewById<TextView>(R.id.count_purchase)
            // Must come after settingMaltiField, which counts the purchasable seats into the
            // field; the local val with the same name is the TextView, so the field is reached
            // through this. For example, four seats with one not purchasable show "3".
            purchaseCount.text = this.purchaseCount.toString()

            // 全日程が購入可能な場合は非表示
            if (purchaseFlg) {

                val handoverLayout = findViewById<RelativeLayout>(R.id.activity_favorite_confirm_multi_ticket_less)
                // purchaseFlg stays true unless settingMaltiField found a seat that is not
                // purchasable, so this box is shown only when at least one date cannot be bought.
                handoverLayout.findViewById<ConstraintLayout>(R.id.box_constraint_layout).visibility = View.GONE
            }

            val doneButton = findViewById<Button>(R.id.done_multi_button)
            // The multi layout has its own done button id but the same handler as the single-seat
            // screen.
            setEventListener(doneButton)
        }

        // ヘッダーを設定
        setWhiteHeader(resources.getString(R.string.multiple_purchase_confirm_ticket_less_spafj112_title), false)

        // アンカーリンクの変換
        convertAnchorLink()
    }

    /**
     * 座席情報を年・月・日の順にソート
     */
    private fun sortSeatInfo() {
        // The sorted list replaces the one inside temporaryHold itself, so every later reader
        // (settingField, the adapter, changeClickState, the dialog and
        // goToFavoriteCompleteTicketLess) sees the same date order and list position i matches tab
        // i+1.
        val response: MultiSeatHoldResponseBean = CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.multiSeatHoldResponse
        // compareBy uses month only when years tie and day only when months also tie, so a date in
        // December sorts before one in February of the following year; a null list stays null.
        response.seatInfoList = response.seatInfoList?.sortedWith(compareBy({ it.year }, { it.month }, { it.day }))
    }

    /**
     * Keeps the date tabs in step when the user swipes the pager; the two empty overrides exist
     * only because the listener interface requires them.
     */
    private fun changePager() {
        val bean = CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // The order matters: changeClickState uses the old selectIndex to restore the previous
            // tab, so selectIndex is updated only afterwards. Moving from page 0 to page 2
            // highlights date_box3, restores date_box1, then sets selectIndex to 3.
            override fun onPageSelected(position: Int) {
                changeClickState(bean.multiSeatHoldResponse.seatInfoList, position + 1)
                selectIndex = position + 1
            }
        })
    }

    /**
     * 日付横スクロールのイベントリスナー
     */
    private fun setScrollEventListener() {

        // Each date box moves the pager to its 0-based page with smooth scrolling; the highlight
        // itself is applied by onPageSelected, not here.
        findViewById<CardView>(R.id.date_box1).setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(0, true)
            }
        })
        findViewById<CardView>(R.id.date_box2).setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(1, true)
            }
        })
        findViewById<CardView>(R.id.date_box3).setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(2, true)
            }
        })
        findViewById<CardView>(R.id.date_box4).setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(3, true)
            }
        })
        findViewById<CardView>(R.id.date_box5).setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(4, true)
            }
        })
    }

    /**
     * 横スクロールの選択日時表示
     *
     * @param seatInfoList 仮保留レスポンスの座席情報
     * @param clickIndex フリックで選択されたindex
     */
    private fun changeClickState(seatInfoList: List<MultiSeatHoldResponseBean.SeatInfo>?, clickIndex: Int) {

        // View ids are built at run time by appending a 1-based index to these prefixes and
        // resolving them with getIdentifier, so the layout must define date_boxN, iconN and textN
        // under exactly these names for every index used.
        var dateBoxID = "date_box"
        var iconBoxID = "icon"
        var textID = "text"

        // リソースIDを取得
        var resID = resources.getIdentifier(dateBoxID + clickIndex, "id", packageName)
        var iconResID = resources.getIdentifier(iconBoxID + clickIndex, "id", packageName)
        var textResID = resources.getIdentifier(textID + clickIndex, "id", packageName)

        // 直前のフリックで選択したリソースIDを取得
        var preResID =  resources.getIdentifier(dateBoxID + selectIndex, "id", packageName)
        var preIconResID = resources.getIdentifier(iconBoxID + selectIndex, "id", packageName)
        var preTextResID = resources.getIdentifier(textID + selectIndex, "id", packageName)

        // 選択日時の背景色変更と文字を白色へ
        findViewById<CardView>(resID).setCardBackgroundColor(resources.getColor(R.color.btn_bgc_green_shadow, null))
        // Text and icon lookups use ?. and are skipped when the view is absent, whereas the card
        // lookup has no such guard.
        findViewById<TextView>(textResID)?.setTextColor(resources.getColor(R.color.white, null))
        findViewById<TextView>(textResID)?.typeface = Typeface.DEFAULT_BOLD

        // アイコン表示処理
        if (seatInfoList?.get(clickIndex - 1)?.purchasable!!) {

            // The selected tab shows a white check on the green card when its date is purchasable
            // and a white cross otherwise; clickIndex - 1 turns the tab number back into a list
            // position.
            findViewById<ImageView>(iconResID)?.let {
                it.setImageResource(R.drawable.ic_done_white)
            }

        } else {

            findViewById<ImageView>(iconResID)?.let {
                it.setImageResource(R.drawable.ic_close_white)
            }
        }

        // 選択していた日時の選択解除
        if (selectIndex != clickIndex) {

            // 前に選択していた背景色とテキスト色を戻す
            findViewById<CardView>(preResID).setCardBackgroundColor(resources.getColor(R.color.white, null))
            // Restores the unselected look: white card, black regular text, and the colored check
            // or red cross that settingMaltiField also uses for unselected tabs.
            findViewById<TextView>(preTextResID)?.setTextColor(resources.getColor(R.color.black, null))
            findViewById<TextView>(preTextResID)?.typeface = Typeface.DEFAULT

            // selectIndex - 1 is the list position of the tab being deselected.
            if (seatInfoList.get(selectIndex - 1).purchasable) {

                findViewById<ImageView>(preIconResID)?.let {
                    it.setImageResource(R.drawable.ic_done)
                }
            } else {

                findViewById<ImageView>(preIconResID)?.let {
                    it.setImageResource(R.drawable.ic_close_red)
                }
            }
        }
    }

    /**
     * アンカーリンク処理の設定
     */
    private fun convertAnchorLink() {

        // サーバー情報マスタテーブルから値を取得
        val infoUrl = EkiNetUtil().getSystemInfos("SPAP.J.TicketLess.TicketLessInfoURL")

        // 整形対象の「TextView」のID及び「Pattern」を取得
        val confirmCautionUrl: TextView = findViewById(R.id.confirm_caution_link)
        // The caution view's own text is compiled as the regex passed to convertAnchorLinkByFilter
        // together with the URL read by getSystemInfos; the cast needs that text to be a plain
        // String.
        val pattern: Pattern = Pattern.compile(confirmCautionUrl.text as String)

        // アンカーリンクを処理の共通メソッドを実行
        convertAnchorLinkByFilter(infoUrl, pattern, confirmCautionUrl, false)
    }

    /**
     * 画面の各項目を設定(単一予約)
     */
    private fun settingField() {
        // Single-seat setup uses the first seat together with the hold response's station and time
        // fields and the favorite's train name, equipment type and smoking setting; each !! throws
        // if its field is null.
        val bean: FavoriteConfirmTicketLessBean = CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean
        val response = bean.multiSeatHoldResponse
        val seatInfo = bean.multiSeatHoldResponse.seatInfoList?.get(0)!!

        // 乗車日/列車名/座席情報を設定
        findViewById<BookingContent>(R.id.booking_contents).setupGetOnTrainInfo(seatInfo.year.toString(), seatInfo.month.toString(), seatInfo.day.toString(), response.departureTime!!)
        findViewById<BookingContent>(R.id.booking_contents).setupFromStationInfo(response.departureStationName!!, response.departureTime!!)
        findViewById<BookingContent>(R.id.booking_contents).setupToStationInfo(response.arrivalStationName!!, response.arrivalTime!!)
        findViewById<BookingContent>(R.id.booking_contents).setupTrainInfo(favoriteInfo.displayTrainName)
        findViewById<BookingContent>(R.id.booking_contents).setupSheetsInfo(seatInfo.vehicleNo.toString(), seatInfo.seatNumber.toString(), seatInfo.seatAlphabet, favoriteInfo.equipmentType, favoriteInfo.nonSmoking)

        // 単一予約画面のプライス表を設定
        findViewById<LinearLayout>(R.id.subtotal_item1).visibility = View.VISIBLE
        // With one seat, the subtotal shows the response's totalPrice rather than the seat's
        // unitPrice, and the same total appears again below.
        findViewById<TextView>(R.id.subtotal_price1).text = ekiNetUtil.convertNumberToStringWithComma(response.totalPrice!!)
        // The date and weekday are filled in, for example "5/3" and "(W)", but are hidden just
        // below on the single-seat screen.
        val date = String.format("%s/%s", seatInfo.month, seatInfo.day)
        findViewById<TextView>(R.id.date1).text = date
        val week = String.format("(%s)", seatInfo.week)
        findViewById<TextView>(R.id.week1).text = week

        // 単一予約のときの日付表示
        findViewById<TextView>(R.id.date1).visibility = View.GONE
        findViewById<TextView>(R.id.week1).visibility = View.GONE

        // 合計金額を設定(単一予約)

        findViewById<MultiPriceContentEx>(R.id.price_contents_ex).findViewById<TextView>(R.id.total_price).text = ekiNetUtil.convertNumberToStringWithComma(response.totalPrice!!)
        // Card class and card number are shown as they come in the hold response.
        findViewById<MultiPriceContentEx>(R.id.price_contents_ex).findViewById<TextView>(R.id.card_class).text = response.cardClass!!
        findViewById<TextView>(R.id.credit_card_number).text = response.cardNumber!!
    }

    /**
     * 画面の各項目を設定(複数枚)
     */
    private fun settingMaltiField() {
        // Multi-seat setup walks the sorted seats with a 1-based index that names each seat's date
        // box, subtotal row, date, weekday and tab text, and sets the purchaseCount and
        // purchaseFlg fields that onCreateExecute reads afterwards.
        val bean: FavoriteConfirmTicketLessBean = CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean
        val response = bean.multiSeatHoldResponse

        // 複数予約画面のプライス表を設定
        var index = 1
        // Counts every seat, purchasable or not, and decides below whether tab texts are shown.
        var isPurchasedCount = response.seatInfoList!!.size
        for (seatInfo in response.seatInfoList!!) {

            // Only boxes up to the seat count are made visible here, so taps can reach only pages
            // that exist.
            var dateBoxID = "date_box"
            var iconBoxID = "icon"

            // リソースIDを取得
            var resID = resources.getIdentifier(dateBoxID + index, "id", packageName)


            // 枚数ぶんしか表示しない
            findViewById<CardView>(resID).visibility = View.VISIBLE

            // 購入の判定フラグがFALSEの場合は、購入しない×ボタンを表示する
            if (!seatInfo.purchasable) {

                // 選択中の日付以外は×アイコンを表示
                var iconResID = resources.getIdentifier(iconBoxID + index, "id", packageName)

                // The selected tab (selectIndex, 1 on first display) is skipped because
                // changeClickState has already given it a white cross on green, which a red cross
                // would overwrite.
                if (selectIndex != index) {

                    findViewById<ImageView>(iconResID)?.let {
                        it.setImageResource(R.drawable.ic_close_red)
                    }
                }

                // A single unpurchasable seat is enough to keep the bottom box visible in
                // onCreateExecute.
                purchaseFlg = false
            } else {

                // リソースIDを設定
                var clusterID = "subtotal_item"
                var priceID = "subtotal_price"
                var dateID = "date"
                var weekID = "week"

                // Subtotal rows are numbered by the seat's position in the full list, so with
                // seats ok, not ok and ok, rows 1 and 3 are shown and row 2 is not made visible.
                var clusterResID = resources.getIdentifier(clusterID + index, "id", packageName)
                var priceResID = resources.getIdentifier(priceID + index, "id", packageName)
                var dateResID = resources.getIdentifier(dateID + index, "id", packageName)
                var weekResID = resources.getIdentifier(weekID + index, "id", packageName)

                // 日付ごとの小計を設定
                findViewById<LinearLayout>(clusterResID).visibility = View.VISIBLE
                // seatInfoList[index - 1] is the same element as seatInfo in this loop.
                findViewById<TextView>(priceResID).text = ekiNetUtil.convertNumberToStringWithComma(response.seatInfoList!![index - 1].unitPrice)

                // 日付表示
                val date = String.format("%s/%s", response.seatInfoList!![index - 1].month, response.seatInfoList!![index - 1].day)
                val week = String.format("(%s)", response.seatInfoList!![index - 1].week)

                findViewById<TextView>(dateResID)?.text = date
                // Only purchasable seats add to purchaseCount.
                findViewById<TextView>(weekResID)?.text = week

                // 枚数をカウント
                this.purchaseCount++
            }

            var textID = "text"
            // 日付タブの表記
            var textResID = resources.getIdentifier(textID + index, "id", packageName)
            // Every seat gets tab text such as "5/3 (W)", whether it is purchasable or not.
            val text = String.format("%s/%s (%s)", seatInfo.month, seatInfo.day, seatInfo.week)

            findViewById<TextView>(textResID)?.text = text

            // isPurchasedCount is the full seat count, so the text is hidden only when the whole
            // list holds a single seat.
            if (isPurchasedCount == 1) {

                // 1枚の場合は日表示しない
                findViewById<TextView>(textResID)?.visibility = View.GONE
            } else {

                // 複数枚の場合は日表示する
                findViewById<TextView>(textResID)?.visibility = View.VISIBLE
            }

            // index advances for every seat, so it stays equal to list position + 1 even for
            // unpurchasable seats.
            index++
        }

        // 合計金額の設定
        findViewById<MultiPriceContentEx>(R.id.multi_price_content).findViewById<TextView>(R.id.total_price).text = ekiNetUtil.convertNumberToStringWithComma(response.totalPrice!!)
        // The total shown is the response's totalPrice, not a sum of the visible subtotals.
        findViewById<MultiPriceContentEx>(R.id.multi_price_content).findViewById<TextView>(R.id.card_class).text = response.cardClass!!
        findViewById<TextView>(R.id.credit_card_number).text = response.cardNumber!!
    }

    /**
     * ボタンのイベントリスナー
     */
    private fun setEventListener(doneButton: Button) {
        // 仮保留/テンポラリ情報を取得
        val bean = CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean

        // 【決定】ボタン
        doneButton.setOnClickListener(object : CustomOnClickListener(this) {
            // The dialog appears only when the favorite's seatSelect is 0; any other value
            // confirms at once, and both paths pass the same bean to tryMultiReservationConfirm.
            override fun onClickExecute(v: View?) {

                // 座席選択が0の場合は購入確認のダイアログを表示
                if (bean.favoriteInfo.seatSelect == 0) {

                    // 購入の判定がTRUEのもの
                    val buffer = StringBuffer()
                    val seatInfoList = bean.multiSeatHoldResponse.seatInfoList!!
                    // index counts every seat, purchasable or not, and decides whether a line
                    // break follows an entry.
                    var index = 0

                    // 仮保存の情報分ループさせる
                    for (seatInfo in seatInfoList) {

                        // 購入判定がTRUEのものだけ表示
                        if (seatInfo.purchasable) {

                            val week = String.format("%s/%s (%s)", seatInfo.month, seatInfo.day, seatInfo.week)
                            // A line reads like "5/3 (W) : 7号車12番A席" for car 7, row 12, seat A.
                            val vehicleNo = String.format("%s号車%s番%s席", seatInfo.vehicleNo, seatInfo.seatNumber, seatInfo.seatAlphabet)
                            val date = week + " : " + vehicleNo
                            buffer.append(date)
                            if (index != seatInfoList.size - 1) {
                                buffer.append("\n")
                            }
                        }
                        index++
                    }

                    // カスタムダイアログを生成
                    val message = buffer.toString()

                    // The dialog is built on BaseActivity.frontActivity; confirmation is sent only
                    // from its positive button, and this code gives the negative button no action.
                    CustomDialog(BaseActivity.frontActivity).let {
                        val title = getString(R.string.multiple_purchase_confirm_ticket_less_spafj112_purchase_dialog_title)
                        val positive = getString(R.string.common_confirm_dialog_submit)
                        val negative = getString(R.string.common_confirm_dialog_cancel)
                        val dialog = it.create(title, message, positive, negative)
                        dialog.setPositiveOnClick {
                            presenter.tryMultiReservationConfirm(bean)
                        }.show()
                    }
                } else {

                    // 複数予約APIを呼び出し
                    presenter.tryMultiReservationConfirm(bean)
                }
            }
        })

        // 取消ボタン
        val cancelButton = findViewById<Button>(R.id.cancel_Button)
        // Cancellation also asks first; only the positive button passes the hold response to
        // cancelMultiReservation.
        cancelButton.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {

                CustomDialog(BaseActivity.frontActivity).let {
                    val title = getString(R.string.multiple_purchase_confirm_ticket_less_spafj112_cancel_dialog_title)
                    val message = getString(R.string.multiple_purchase_confirm_ticket_less_spafj112_cancel_dialog_message)
                    val positive = getString(R.string.common_confirm_dialog_submit)
                    val negative = getString(R.string.common_confirm_dialog_cancel)
                    val dialog = it.create(title, message, positive, negative)
                    dialog.setPositiveOnClick {

                        presenter.cancelMultiReservation(bean.multiSeatHoldResponse)
                    }.show()
                }
            }
        })
    }

    /**
     * 複数予約APIから呼ばれるメソッド
     *
     * @param responseInfo 購入結果のレスポンス
     */
    override fun goToFavoriteCompleteTicketLess(responseInfo: MultiSeatPurchaseResponseBean) {

        // The seat list comes from the held data in temporaryHold, not from responseInfo, because
        // it is used to find the seats that were left out of the purchase.
        val bean = CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean
        val seatInfoList = bean.multiSeatHoldResponse.seatInfoList!!

        // お気に入り情報のDB更新
        if (presenter.updateFavoriteDb(favoriteInfo, dateUtil.getTerminalDate()) != 1) {

            // The favorite update, given the terminal's current date, must report exactly 1; any
            // other result shows the error page and returns before the completion data is built or
            // the screen changes.
            showErrorPage()
            return
        }

        // インテントに渡すデータをBeanに詰める
        val completeTicketLessBean = FavoriteCompleteTicketLessBean()
        // The purchase response is reused as the completion data, and unpurchased seats are
        // appended to its seatInfoList below.
        completeTicketLessBean.multiSeatPurchaseResponseBean = responseInfo

        // 未購入の場合は未購入情報を保持
        for (seatInfo in seatInfoList) {

            // Each seat that was not purchasable becomes an entry with isPurchase false and
            // carries its booking number, date, weekday and unitPrice as price, so it can be
            // listed next to the purchased ones.
            if (!seatInfo.purchasable) {

                val noPuchaseBean = MultiSeatPurchaseResponseBean.SeatInfo()
                noPuchaseBean.isPurchase = seatInfo.purchasable
                noPuchaseBean.bookNumber = seatInfo.bookNumber
                noPuchaseBean.year = seatInfo.year
                noPuchaseBean.month = seatInfo.month
                noPuchaseBean.day = seatInfo.day
                noPuchaseBean.week = seatInfo.week
                noPuchaseBean.price = seatInfo.unitPrice

                (completeTicketLessBean.multiSeatPurchaseResponseBean.seatInfoList as MutableList<MultiSeatPurchaseResponseBean.SeatInfo>).add(noPuchaseBean)
            }
        }

        completeTicketLessBean.favoriteInfo = favoriteInfo
        // The completion data is stored in temporaryHold before startActivityForward, so it is in
        // place when the next screen starts.
        CustomApplication.instance.temporaryHold.favoriteCompleteTicketLessBean = completeTicketLessBean

        // おきにいり申込完了画面への遷移
        startActivityForward(applicationContext, FavoriteCompleteTicketLessActivity::class.java)
    }

    /**
     * 画面遷移（予約トップ画面）
     */
    override fun goToTopTicketLess() {

        // 予約トップ画面への遷移
        startActivityNoAnim(applicationContext, TopTicketLessActivity::class.java)
    }

    /**
     * 画面IDを返す
     */
    override fun getScreenId(): String {
        // Screen identifier shared by both the single-seat and the multi-seat layouts.
        return "SPAFJ112"
    }
}
