/*
 * Shows the stations of one category in a grid and records the tapped one as the departure or
 * arrival station of the ticketless route search. onCreateExecute reads the shared
 * selectStationBean, picks the title from isStart and passes categoryName to the presenter, which
 * holds this activity as its StationSelectView. categoryName must be set before this screen opens,
 * because the !! throws when it is null. setStationListView binds the names and the click handler,
 * and both a tap and the close button return to SearchRouteTicketLessActivity.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.common.view.StationSelectView
import jp.co.lorsanor.ekinet.activity.ticketless.SearchRouteTicketLessActivity
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.common.StationSelectPresenter
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import kotlinx.android.synthetic.main.activity_station_select.*

/**
 * 駅選択画面
 */
class StationSelectActivity : BaseActivity(), StationSelectView {
    // Created with this activity as its view during construction, before onCreateExecute runs.
    private val presenter = StationSelectPresenter(this)
    private val ekiNetUtility = EkiNetUtil()

    /**
     * 画面生成時の処理.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // 画面の初期化
        setContentView(R.layout.activity_station_select)

        // 駅方面選択情報を取得
        val selectStationBean = CustomApplication.instance.temporaryHold.selectStationBean

        // タイトル文言設定
        val title = if (selectStationBean.isStart)
            R.string.confirm_ticket_less_spafj101_departure_station_title
        else
            R.string.confirm_ticket_less_spafj101_arrival_station_title
        title_label_text_view.text = getString(title)

        // 駅名一覧表示
        presenter.setStationListView(selectStationBean.categoryName!!)

        // 画面内イベントの登録
        setEventHandlers()
    }

    /**
     * 駅一覧を表示する.
     *
     * @param stationNameList 駅一覧
     */
    override fun setStationListView(stationNameList : List<String>) {
        // 駅一覧リスト表示
        station_name_list.adapter = StationGridListAdapter(this, stationList = stationNameList)

        // Replaces any earlier listener, so calling setStationListView again rebinds both the data
        // and the clicks to the new list.
        station_name_list.onItemClickListener = object : CustomOnClickListener(this) {
            override fun onItemClickExecute(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the same list given to the adapter, so the tapped cell maps
                // straight to its name; for example, position 2 is the third name.
                val stationName = stationNameList[position]
                val inputInfoBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean

                // isStart is read again at tap time from the shared holder, so its current value
                // decides which field is written, and only one of the two names changes per tap.
                if (CustomApplication.instance.temporaryHold.selectStationBean.isStart) {
                    inputInfoBean.departureStationName = stationName
                } else {
                    inputInfoBean.arrivalStationName = stationName
                }

                // The chosen name reaches the search screen only through the shared
                // searchRouteTicketLessBean; nothing is passed with the launch itself.
                startActivityModalClose(this@StationSelectActivity, SearchRouteTicketLessActivity::class.java)
            }
        }
    }

    /**
     * 画面内イベントの設定
     *
     */
    private fun setEventHandlers() {
        // 閉じるボタンの設定
        close_image_button.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(view: View?) {
                // Closing leaves both station names in the bean as they were.
                startActivityModalClose(this@StationSelectActivity, SearchRouteTicketLessActivity::class.java)
            }
        })
    }

    ///////////////////////////////////////////////////////////////////
    //  GridView用アダプター
    ///////////////////////////////////////////////////////////////////

    /**
     * グリッドリスト内のアダプター定義.
     *
     * @see ArrayAdapter
     */
    inner class StationGridListAdapter(context: Context, viewResourceId: Int = R.layout.station_name_list, stationList: List<String>) : ArrayAdapter<String>(context, viewResourceId, stationList) {

        /**
         * レイアウトインフレータ.
         */
        private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * 表示中の行View.
         */
        private lateinit var convertView: View
        /**
         * Overwritten on each getView call, so it only holds the name of the row bound last.
         */
        private var stationName: String? = null

        /**
         * 表示リソース、データ生成処理.
         *
         * @see ArrayAdapter.getView;
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            // 指定行のViewを取得
            convertView = view ?: inflater.inflate(R.layout.station_name_list, null)

            stationName = getItem(position)

            // convertView is a shared field, so the text must be set before the next getView call
            // replaces it.
            textSetting(stationName)

            return convertView
        }

        private fun textSetting(stationName: String?) {
            // 駅名設定
            (convertView.findViewById<View>(R.id.station_name_text_view) as TextView).text = stationName
        }
    }

    /**
     * 画面ID取得処理.<br>
     *
     */
    override fun getScreenId() : String {
        // Screen ID returned to BaseActivity; the title string resource names carry the same
        // identifier.
        return "SPAFJ101"
    }

    private object DefaultValue {
        /** 駅名テキストサイズ  */
        const val DISPLAY_STATION_NAME_TEXT_SIZE = 14f
    }

}
