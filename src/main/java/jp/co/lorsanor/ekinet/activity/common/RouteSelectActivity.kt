/*
 * Lists the routes a user can board and, on a tap, writes the route's group and category into the
 * application-held search bean before returning to SearchRouteTicketLessActivity. onCreateExecute
 * sets the layout and title and asks the presenter for routes, which come back through
 * setRouteListView to bind the adapter and click handler to one ListView. Each row shows the
 * category in one of two text views, chosen by whether the route has a group name. Choosing a
 * route in a different category also clears the bean's departure and arrival station names, so
 * stations from another line are not kept.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.common.view.RouteSelectView
import jp.co.lorsanor.ekinet.activity.ticketless.SearchRouteTicketLessActivity
import jp.co.lorsanor.ekinet.bean.view.BoardingRoute
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.common.RouteSelectPresenter
import jp.co.lorsanor.ekinet.util.EkiNetUtil

class RouteSelectActivity : BaseActivity(), RouteSelectView {

    // 経路選択リスト表示のPresenter
    private val presenter = RouteSelectPresenter(this)
    // ユーティリティメソッド
    private val ekiNetUtility = EkiNetUtil()


    /**
     * The presenter is asked only after setContentView because setRouteListView finds the ListView
     * in this layout.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // contentViewを登録
        setContentView(R.layout.activity_route_select)

        // タイトル設定
        val titleTextView = findViewById<TextView>(R.id.title_label_text_view)
        titleTextView.text = getString(R.string.confirm_ticket_less_spafj101_ride_title)
        // 列車情報リストの取得・表示
        presenter.setRouteListView()
        // イベントハンドラの設定
        setEventHandlers()

    }

    /**
     * コントローラ → ビュー
     *
     *   [引数]
     *    boardingRouteList
     *     列車情報リスト
     */
    override fun setRouteListView(boardingRouteList: List<BoardingRoute>) {
        // 列車情報リストアダプタを取得
        val adapter = BoardingRouteListAdapter(
                this,
                R.layout.boarding_route_list,
                boardingRouteList)


        // アダプタを登録
        val activity = this@RouteSelectActivity
        findViewById<ListView>(R.id.route_info_list).adapter = adapter


        // リストクリック設定
        findViewById<ListView>(R.id.route_info_list).onItemClickListener = object : CustomOnClickListener(activity) {
            override fun onItemClickExecute(parent: AdapterView<*>?, v: View?, position:Int, id:Long) {
                // The position indexes the same list the adapter was built from, so it picks the
                // route shown in the tapped row.
                val route = boardingRouteList[position]
                val searchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean

                // The group name is always overwritten, even when the category stays the same.
                searchRouteTicketLessBean.groupName = route.groupName
                // カテゴリが変更になる場合は、駅名をクリアする。
                if(searchRouteTicketLessBean.categoryName != route.categoryName) {
                    searchRouteTicketLessBean.departureStationName = null
                    searchRouteTicketLessBean.arrivalStationName = null
                }
                searchRouteTicketLessBean.categoryName = route.categoryName

                startActivityModalClose(activity, SearchRouteTicketLessActivity::class.java)
            }
        }
    }

    /**
     *  イベント設定
     */
    private fun setEventHandlers() {
        // 閉じるボタン押下
        findViewById<ImageView>(R.id.close_image_button).setOnClickListener(object : CustomOnClickListener(this@RouteSelectActivity) {
            override fun onClickExecute(view: View?) {
                // Leaves the shared bean as it is, so closing makes no route change.
                startActivityModalClose(this@RouteSelectActivity, SearchRouteTicketLessActivity::class.java)
            }
        })
    }

    // 画面ID取得
    override fun getScreenId(): String {
        // Same screen ID as RouteSearchHistoryActivity.
        return "SPAFJ101"
    }

    /**
     * 列車情報リストアダプタ
     */
    inner class BoardingRouteListAdapter(
            context: Context,
            viewResourceId:Int= R.layout.boarding_route_list,
            boardingRouteList: List<BoardingRoute>)
        : ArrayAdapter<BoardingRoute>(context,viewResourceId,boardingRouteList) {

        private var inflater: LayoutInflater

        /**
         * Set by getView just before textSetting reads it; textSetting depends on that order.
         */
        private lateinit var convertView: View
        private var boardingRouteInfo: BoardingRoute? = null

        init {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        /**
         *  リストアダプタ作成メソッド
         *
         *  [引数]
         *  position
         *   列車情報リストの表示位置
         *  view
         *   列車情報リストのビュー
         *  parent
         *   親レイアウト
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View? {
            // Reuses the recycled row when one is given, otherwise inflates a new row without a
            // parent.
            convertView = view ?: this.inflater.inflate(R.layout.boarding_route_list, null)

            // Itemを取得
            boardingRouteInfo = getItem(position)

            textSetting(boardingRouteInfo)

            // 処理が終わったらViewオブジェクトを返す
            return convertView
        }

        /**
         * レイアウト配置処理
         *
         *  [引数]
         *  boardingRouteInfo
         */
        private fun textSetting(boardingRouteInfo: BoardingRoute?) {
            // 各Viewを取得
            val groupTextView = convertView.findViewById<View>(R.id.group_text_view) as TextView
            val categoryTextView = convertView.findViewById<View>(R.id.category_text_view) as TextView
            val singleCategoryTextView = convertView.findViewById<View>(R.id.single_category_text_view) as TextView

            // レイアウトに値を設定する
            if (boardingRouteInfo == null)
                // A null item is treated as an error rather than drawn as a blank row.
                throw NullPointerException()

            // グループに値を設定する
            groupTextView.text = boardingRouteInfo.groupName

            // カテゴリはグループ名が設定されているか否かで2種類のレイアウトを切り替える
            if (boardingRouteInfo.groupName == null || boardingRouteInfo.groupName.isEmpty()) {
                // 路線名
                singleCategoryTextView.text = boardingRouteInfo.categoryName
                // The unused view is cleared each time because rows are recycled and would
                // otherwise still show an earlier route's text. Example: a groupName of "" puts
                // the category only in the single view.
                categoryTextView.text = null
            } else {
                // 路線名
                categoryTextView.text = boardingRouteInfo.categoryName
                singleCategoryTextView.text = null
            }
        }

    }

    /**
     *  選択画面表示内容のデフォルト値
     */
    private object DefaultValue {

        // 路線名表示フォントサイズ
        const val DISPLAY_ROUTE_NAME_TEXT_SIZE = 12.0f

        // 列車名表示フォントサイズ
        const val DISPLAY_TRAINS_NAME_TEXT_SIZE = 14.0f
    }
}
