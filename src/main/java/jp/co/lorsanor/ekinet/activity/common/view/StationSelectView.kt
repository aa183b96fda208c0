package jp.co.lorsanor.ekinet.activity.common.view

/**
 * 駅一覧のビュー定義.
 */
interface StationSelectView {
    /**
     * 駅一覧を表示する
     *
     * @param stationNameList 駅一覧。
     */
    fun setStationListView(stationNameList : List<String>)

}
