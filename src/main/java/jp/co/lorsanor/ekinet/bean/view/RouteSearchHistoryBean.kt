package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

/**
 * お気に入り追加で最近使用した経路履歴を選択した文字列を乗車券なし経路入力画面に渡すBean.
 */
data class RouteSearchHistoryBean(val groupName: String?, val categoryName: String, val departureStation_name: String, val arrivalStationName:String) : Serializable
