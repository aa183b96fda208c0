/*
 * Shows the user's past route searches as a list and, when one is tapped, copies its group,
 * category and station names into the search bean held in CustomApplication.instance.temporaryHold
 * before returning to SearchRouteTicketLessActivity. onCreateExecute sets the layout and title,
 * then asks the presenter for the list, which arrives through setRouteSearchHistoryView. That
 * method binds the adapter and the item click handler to the same ListView. The adapter fills each
 * row with category and station text and, once each text view has a measured size, resizes its
 * text from a base size scaled by screen density. The close button returns to the same search
 * screen without changing the shared bean.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.common.view.RouteSearchHistoryView
import jp.co.lorsanor.ekinet.activity.ticketless.SearchRouteTicketLessActivity
import jp.co.lorsanor.ekinet.bean.view.RouteSearchHistoryBean
import jp.co.lorsanor.ekinet.bean.view.SearchRouteTicketLessBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.common.RouteSearchHistoryPresenter
import jp.co.lorsanor.ekinet.util.EkiNetUtil

class RouteSearchHistoryActivity : BaseActivity(), RouteSearchHistoryView {

    // 履歴リスト表示のPresenter
    private val presenter = RouteSearchHistoryPresenter(this)
    // ユーティリティメソッド
    val ekiNetUtility = EkiNetUtil()

    /**
     * The layout is set before the presenter is asked for data because setRouteSearchHistoryView
     * looks up the ListView by id in this layout.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // contentViewを登録
        setContentView(R.layout.activity_route_search_history)

        // タイトル設定
        val titleTextView = findViewById<TextView>(R.id.title_label_text_view)
        titleTextView.text = getString(R.string.confirm_ticket_less_spafj101_search_history_title)
        // 区間選択履歴リストの取得・表示
        presenter.setRouteSearchHistoryListView()
        // イベントハンドラの設定
        setEventHandlers()
    }

    /**
     *  コントローラ → ビュー
     * 
     *  [引数]
     *  routeSearchHistoryList
     *   区間選択履歴リスト
     */
    override fun setRouteSearchHistoryView(routeSearchHistoryList: List<RouteSearchHistoryBean>) {

        // リストアダプタ取得
        val adapter = RouteSearchHistoryListAdapter(
                this,
                R.layout.route_search_history_list,
                routeSearchHistoryList)

        // アダプタを登録
        val activity = this@RouteSearchHistoryActivity
        // The adapter and the click handler below both read routeSearchHistoryList, so a tapped
        // row's position indexes the same entry that row displays.
        findViewById<ListView>(R.id.route_search_history_list).adapter = adapter

        // リストクリック設定
        findViewById<ListView>(R.id.route_search_history_list).onItemClickListener = object : CustomOnClickListener(activity) {
            override fun onItemClickExecute(parent: AdapterView<*>?, v: View?, position:Int, id:Long) {
                val routeSearchHistory: RouteSearchHistoryBean = routeSearchHistoryList[position]
                // Values reach the search screen by being written into this application-held bean,
                // not through intent extras; its fields are overwritten in place.
                val searchRouteTicketLessBean: SearchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean

                searchRouteTicketLessBean.groupName = routeSearchHistory.groupName
                searchRouteTicketLessBean.categoryName = routeSearchHistory.categoryName
                searchRouteTicketLessBean.arrivalStationName = routeSearchHistory.arrivalStationName
                // The history bean names its departure field departureStation_name, while the
                // target bean uses departureStationName.
                searchRouteTicketLessBean.departureStationName = routeSearchHistory.departureStation_name
                // Set to true on every history pick; nothing in this screen resets it.
                searchRouteTicketLessBean.historySelected = true
                startActivityModalClose(activity,SearchRouteTicketLessActivity::class.java)
            }
        }
    }

    /**
     *  イベント設定
     */
    private fun setEventHandlers() {
        // 閉じるボタン押下
        findViewById<ImageView>(R.id.close_image_button).setOnClickListener(object : CustomOnClickListener(this@RouteSearchHistoryActivity) {
            override fun onClickExecute(view: View?) {
                // Closing leaves the shared bean untouched, so any values already in it stay as
                // they were.
                startActivityModalClose(this@RouteSearchHistoryActivity, SearchRouteTicketLessActivity::class.java)
            }
        })
    }

    // 画面ID取得
    override fun getScreenId(): String {
        // Returns the same screen ID as RouteSelectActivity.
        return "SPAFJ101"
    }

    /**
     * 区間選択履歴リストアダプタ
     */
    inner class RouteSearchHistoryListAdapter(
            context: Context,
            viewResourceId:Int= R.layout.route_search_history_list,
            routeSearchHistoryList: List<RouteSearchHistoryBean>)
        : ArrayAdapter<RouteSearchHistoryBean>(context,viewResourceId,routeSearchHistoryList) {

        /**
         * Obtained once in init and reused for every row that has no recycled view to fill.
         */
        private var inflater: LayoutInflater

        /**
         * Holds the row being bound by the current getView call; textSetting reads it, so
         * textSetting only works after getView has assigned it.
         */
        private lateinit var convertView: View
        private var routeSearchHistory: RouteSearchHistoryBean? = null

        init {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        /**
         *  リストアダプタ作成メソッド
         *
         *  [引数]
         *  position
         *   区間選択履歴リストの表示位置
         *  view
         *   区間選択履歴リストのビュー
         *  parent
         *   親レイアウト
         *
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View? {
            // A recycled row is reused as is; only when the ListView offers none is a new row
            // inflated, with a null parent so it is not attached here.
            convertView = view ?: this.inflater.inflate(R.layout.route_search_history_list, null)

            // Itemを取得
            routeSearchHistory = getItem(position)

            textSetting(routeSearchHistory)

            return convertView
        }

        /**
         * レイアウト配置処理
         *
         *  [引数]
         *  routeSearchHistory
         *   区間選択履歴情報
         */
        private fun textSetting(routeSearchHistory: RouteSearchHistoryBean?) {
            val categoryTextView = convertView.findViewById<View>(R.id.category_text_view) as TextView
            val stationTextView = convertView.findViewById<View>(R.id.station_text_view) as TextView

            // The category takes the item's name directly, and the station line is built from a
            // format string with three arguments: departure name, the shared interval separator
            // string, then arrival name.
            categoryTextView.text = routeSearchHistory?.categoryName
            stationTextView.text = getString(R.string.confirm_ticket_less_spafj101_stations,
                    routeSearchHistory?.departureStation_name,
                    getString(R.string.common_stations_interval),
                    routeSearchHistory?.arrivalStationName)

            // 動的にフォントサイズ調整を行う。
            categoryTextView.let{ view ->
                view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    // The listener runs on every layout pass until the view has a positive width
                    // and height, then removes itself so the resize happens once per registration.
                    // getView registers a fresh pair of listeners each time it binds a row,
                    // recycled or not.
                    @SuppressLint("ObsoleteSdkInt")
                    override
                    // The base size handed to textViewResize is screen density times the constant,
                    // for example 2.0 × 12.0 = 24.0 on a density 2.0 screen; how that base is
                    // applied is decided inside EkiNetUtil.
                    fun onGlobalLayout() {
                        // レイアウトの作成が完了しないとViewのサイズが取れないため、ここで行う。
                        // Viewの描画が正標準的に行われているかチェックする。
                        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                            view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            // テキストサイズ調整
                            ekiNetUtility.textViewResize(applicationContext, categoryTextView, defaultTextSize = application.resources.displayMetrics.density * DefaultValue.DISPLAY_ROUTE_NAME_TEXT_SIZE)
                        }
                    }
                })
            }
            stationTextView.let{ view ->
                view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    @SuppressLint("ObsoleteSdkInt")
                    override
                    // Same pattern as for the category view, with a base of density times 14.0,
                    // which gives 28.0 at density 2.0.
                    fun onGlobalLayout() {
                        // レイアウトの作成が完了しないとViewのサイズが取れないため、ここで行う。
                        // Viewの描画が正標準的に行われているかチェックする。
                        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                            view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            // テキストサイズ調整
                            ekiNetUtility.textViewResize(applicationContext, stationTextView, defaultTextSize = application.resources.displayMetrics.density * DefaultValue.DISPLAY_STATION_NAME_TEXT_SIZE)
                        }
                    }
                })
            }
        }

    }

    /**
     *  選択画面表示内容のデフォルト値
     */
    private object DefaultValue {

        // 路線名表示フォントサイズ
        const val DISPLAY_ROUTE_NAME_TEXT_SIZE = 12.0f

        // 駅名表示フォントサイズ
        const val DISPLAY_STATION_NAME_TEXT_SIZE = 14.0f
    }

}
