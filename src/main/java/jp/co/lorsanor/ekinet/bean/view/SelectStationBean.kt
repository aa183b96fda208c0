/*
 * Serializable holder of a category name and a start flag.
 */
package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

/**
 * 駅選択画面から経路入力画面に渡すBean.
 */
class SelectStationBean :Serializable{
    var categoryName:String? = null
    /**
     * Defaults to true unless set.
     */
    var isStart:Boolean = true
}
