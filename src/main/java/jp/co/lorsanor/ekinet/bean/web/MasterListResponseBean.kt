package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

/**
 * WEBサービス「座席マスタ情報取得API」レスポンス[Response]用Bean
 */
@JsonRootName("Response")
class MasterListResponseBean : Serializable {

    /** システム情報　*/
    var systemInfo: ArrayList<SystemInfoBean>? = null
    /** 編成情報　*/
    var trainInfo: ArrayList<TrainInfoBean>? = null
    /** 駅情報　*/
    var stationInfo: ArrayList<StationInfoBean>? = null
    /** レスポンスコード　*/
    var retCode: String? = null
    /** レスポンスタイトル　*/
    var msgId: String? = null
    /** エラーコード　*/
    var errCode: String? = null

}
