package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * 駅ネットメッセージ管理 リクエストBeanクラス
 */

class EkiNetMessageRequestBean: Serializable {
}
