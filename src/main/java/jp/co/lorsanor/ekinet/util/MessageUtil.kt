/*
 * Builds user-facing message text from a message ID. It looks the ID up in three places, in this
 * order: the application's system-info cache, the database through MSystemInfosAccessor, and
 * Android string resources. Every store uses the key message_{ID}_{E|W|I}. Text found by the
 * database or resource stage is written back to the cache, so later lookups for that ID stop at
 * the cache. getClientMessage and getServerMessage both use getMessageForResource and differ only
 * in what they append to ERROR-level text: a code built from the ID and the current screen, or an
 * error code the caller supplies.
 */
package jp.co.lorsanor.ekinet.util

import jp.co.lorsanor.ekinet.accessor.db.MSystemInfosAccessor
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.entity.MSystemInfos

class MessageUtil {
    companion object {
        /**
         * Output shape for ERROR messages: text "Failed" with code "0012S01A" becomes
         * "Failed(0012S01A)".
         */
        const val MSG_FORMAT = "%s(%s)"
        /**
         * Matches positional placeholders such as "%1$s" or "%2$d", which getClientMessage fills
         * in by order of appearance rather than by their number.
         */
        const val REPLACE_PATTERN = "%[0-9]+\\$[s|d]"
    }

    private val mSystemInfosAccessor = MSystemInfosAccessor()

    /**
     * クライアントメッセージの生成
     * @param msgId メッセージID
     * @param repParams 置換文字列群
     */
    fun getClientMessage(msgId: String, vararg repParams: String): String {
        // リソースからメッセージを取得
        val messageContainer = getMessageForResource(msgId)
        // 画面IDを取得
        val screenId = BaseActivity.frontActivity.getScreenId()
        var message = messageContainer.first
        // 置換文字列が設定されている場合
        val replacer = Regex(REPLACE_PATTERN)
        // Each parameter replaces the first placeholder still left. So "%2$s to %1$s" with params
        // ("A","B") gives "A to B". Extra parameters change nothing, and escapeReplacement keeps a
        // "$" or "\" in a parameter as literal text.
        repParams.forEach { param ->
            message = replacer.replaceFirst(message, Regex.escapeReplacement(param))
        }
        // メッセージ種別毎に判断
        when(messageContainer.second) {
            // The appended code is characters 2 to 5 of the ID, then the screen ID, then "A":
            // msgId "CE0012" on screen "S01" gives "(0012S01A)". An ID shorter than six characters
            // makes substring throw here.
            MessageLevelAlphabet.ERROR -> {
                // 「ERROR」の場合は、業務エラーコード(ID連番 + 画面ID + A(A:Android))を付加
                message = String.format(
                    MSG_FORMAT,
                    message,
                    "${msgId.substring(2, 6)}${screenId}A"
                )

            }
            else -> {}
        }
        return message
    }

    /**
     * サーバーメッセージの生成
     * @param msgId メッセージID
     * @param errCode エラーコード
     */
    fun getServerMessage(msgId: String, errCode: String): String {
        // リソースからメッセージを取得
        val messageContainer = getMessageForResource(msgId)
        // メッセージ種別毎に判断
        return when(messageContainer.second) {
            // Only ERROR text gets errCode appended, e.g. "Failed" with "E500" becomes
            // "Failed(E500)". This method does not fill placeholders.
            MessageLevelAlphabet.ERROR -> {
                // 「ERROR」の場合は、エラーコードを付加
                String.format(
                    MSG_FORMAT,
                    messageContainer.first, errCode
                )
            }
            else -> {
                messageContainer.first
            }
        }
    }

    /**
     * リソースからメッセージを取得
     * @param msgId メッセージID
     */
    private fun getMessageForResource(msgId: String): Pair<String, MessageLevelAlphabet> {
        // システム情報のメッセージを取得
        val messageContainer = getSystemInfosMessage(msgId)
        // getSystemInfosMessage returns this empty pair only when neither the cache nor the DB has
        // the ID at any level, so resources are consulted only then. Resources are tried at E,
        // then W, then I, and the first hit wins.
        if (messageContainer.first.isEmpty() && messageContainer.second == MessageLevelAlphabet.Empty) {
            // リソースからID名(message_{メッセージID}_{messageLevel(E/W/I)})でメッセージを取得
            // エラーメッセージを取得
            val errorKey = "message_${msgId}_${MessageLevelAlphabet.ERROR.value}"
            // getIdentifier returns 0 when no string resource has that name.
            var errorID = CustomApplication.instance.resources.getIdentifier(errorKey, "string", CustomApplication.instance.applicationContext.packageName)
            if (errorID != 0) {
                var message = CustomApplication.instance.resources.getString(errorID)
                // システム情報キャッシュに保持(取得キーは、message_{メッセージID}_{messageLevel})
                CustomApplication.instance.systemInfosCache.put(
                    "message_${msgId}_${MessageLevelAlphabet.ERROR.value}",
                    message
                )
                return Pair(
                    message,
                    MessageLevelAlphabet.ERROR
                )
            }
            // 警告メッセージを取得
            val warningKey = "message_${msgId}_${MessageLevelAlphabet.WARNING.value}"
            var warningID = CustomApplication.instance.resources.getIdentifier(warningKey, "string", CustomApplication.instance.applicationContext.packageName)
            if (warningID != 0) {
                var message = CustomApplication.instance.resources.getString(warningID)
                // システム情報キャッシュに保持(取得キーは、message_{メッセージID}_{messageLevel})
                CustomApplication.instance.systemInfosCache.put(
                    "message_${msgId}_${MessageLevelAlphabet.WARNING.value}",
                    message
                )
                return Pair(
                    message,
                    MessageLevelAlphabet.WARNING
                )
            }

            // 情報メッセージを取得
            val infoKey =
                "message_${msgId}_${MessageLevelAlphabet.INFO.value}"
            var infoID = CustomApplication.instance.resources.getIdentifier(infoKey, "string", CustomApplication.instance.applicationContext.packageName)
            // If even the INFO resource is missing, the key name itself becomes the message and is
            // cached as INFO. Later calls then return it from the cache without touching the DB or
            // resources again.
            var message = "message_${msgId}_${MessageLevelAlphabet.INFO.value}"
            if (infoID != 0) {
                message = CustomApplication.instance.resources.getString(infoID)
            }
            // システム情報キャッシュに保持(取得キーは、message_{メッセージID}_{messageLevel})
            CustomApplication.instance.systemInfosCache.put(
                "message_${msgId}_${MessageLevelAlphabet.INFO.value}",
                message
            )
            return Pair(
                message,
                MessageLevelAlphabet.INFO
            )
        }
        return messageContainer
    }

    /**
     * システム情報のメッセージ取得
     */
    private fun getSystemInfosMessage(msgId: String): Pair<String, MessageLevelAlphabet> {
        // キャッシュからエラーメッセージを取得
        var message = getSystemInfosCache(msgId, MessageLevelAlphabet.ERROR.value)
        // All three cache levels are checked before any DB query, so a cached entry at any level
        // wins over a DB row at a higher level. Empty strings count as not found.
        if (message.isNotEmpty()) {return Pair(message, MessageLevelAlphabet.ERROR)}
        // キャッシュから警告メッセージを取得
        message = getSystemInfosCache(msgId, MessageLevelAlphabet.WARNING.value)
        if (message.isNotEmpty()) {return Pair(message, MessageLevelAlphabet.WARNING)}
        // キャッシュから情報メッセージを取得
        message = getSystemInfosCache(msgId, MessageLevelAlphabet.INFO.value)
        if (message.isNotEmpty()) {return Pair(message, MessageLevelAlphabet.INFO)}
        // キャッシュに無ければDBへ問い合わせ(エラーメッセージ)
        message = getMSystemInfosAccess(msgId, MessageLevelAlphabet.ERROR.value)
        if (message.isNotEmpty()) {return Pair(message, MessageLevelAlphabet.ERROR)}
        // DBへ問い合わせ(警告メッセージ)
        message = getMSystemInfosAccess(msgId, MessageLevelAlphabet.WARNING.value)
        if (message.isNotEmpty()) {return Pair(message, MessageLevelAlphabet.WARNING)}
        // DBへ問い合わせ(情報メッセージ)
        message = getMSystemInfosAccess(msgId, MessageLevelAlphabet.INFO.value)
        if (message.isNotEmpty()) {return Pair(message, MessageLevelAlphabet.INFO)}

        // Sentinel pair that getMessageForResource tests for.
        return Pair("", MessageLevelAlphabet.Empty)
    }


    private fun getSystemInfosCache(msgId: String, messageType: String): String {
        var key = ""
        // Builds the same message_{ID}_{level} key that the DB and resource lookups use.
        when(messageType){
            MessageLevelAlphabet.ERROR.value -> {
                // エラーメッセージキー取得
                key = "message_${msgId}_${MessageLevelAlphabet.ERROR.value}"
            }
            MessageLevelAlphabet.WARNING.value -> {
                // 警告メッセージキー取得
                key ="message_${msgId}_${MessageLevelAlphabet.WARNING.value}"
            }
            MessageLevelAlphabet.INFO.value -> {
                // 情報メッセージキー取得
                key ="message_${msgId}_${MessageLevelAlphabet.INFO.value}"
            }
        }
        var message = ""
        // A key that is not in the cache yields an empty string, which callers treat as a miss.
        if (CustomApplication.instance.systemInfosCache.containsKey(key)) { message = CustomApplication.instance.systemInfosCache.get(key)!!}
        return message
    }

    /**
     * メッセージをDBから取得
     * @param msgId メッセージID
     * @param messageType 種別(E/W/I)
     */
    private fun getMSystemInfosAccess(msgId: String, messageType: String): String {
        var key = ""
        when(messageType){
            MessageLevelAlphabet.ERROR.value -> {
                // エラーメッセージキー取得
                key = "message_${msgId}_${MessageLevelAlphabet.ERROR.value}"
            }
            MessageLevelAlphabet.WARNING.value -> {
                // 警告メッセージキー取得
                key ="message_${msgId}_${MessageLevelAlphabet.WARNING.value}"
            }
            MessageLevelAlphabet.INFO.value -> {
                // 情報メッセージキー取得
                key ="message_${msgId}_${MessageLevelAlphabet.INFO.value}"
            }
        }
        var entity = MSystemInfos()
        entity.systemInfoName = key // 取得キーは、[message_{messageID}_{messageLevel}]
        var message = ""
        // システム情報プロパティとして取得
        var systemInfos = mSystemInfosAccessor.selectById(entity)
        systemInfos?.let {
            // システム情報キャッシュに保持(取得キーは、message_{メッセージID}_{messageLevel})
            CustomApplication.instance.systemInfosCache.put(
                key,
                it.value
            )
            // The value is put in the cache before it is returned, so the next call for this ID is
            // served by getSystemInfosCache.
            message = CustomApplication.instance.systemInfosCache.get(key)!!
        }
        return message
    }

    /**
     * Levels in lookup priority order. value is the key suffix, and Empty marks a message found
     * nowhere.
     */
    enum class MessageLevelAlphabet(val value: String){
        ERROR("E"),
        WARNING("W"),
        INFO("I"),
        Empty("")
    }

}
