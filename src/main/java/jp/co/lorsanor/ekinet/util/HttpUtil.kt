/*
 * Sends form-encoded HTTP requests and returns the reply body as text or, for POST, as an object
 * converted from XML. doPost and doGet turn a request object's properties into key=value pairs
 * with makeParam and convertString, then pass them to doRequest. doRequest opens a connection
 * through createHttpConnection, writes the body for POST and reads the reply, and turns every
 * failure into one of two app exceptions carrying the same client message. The companion installs
 * a process-wide CookieManager. doRequest copies the session cookie into
 * CustomApplication.instance.sessionId, and createHttpConnection reads that field to decide
 * whether to clear stored cookies.
 */
package jp.co.lorsanor.ekinet.util

import com.net.eki.app.R

import java.io.BufferedWriter
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Date
import java.util.zip.GZIPInputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.exception.InterruptionDialogDisplayException
import jp.co.lorsanor.ekinet.custom.exception.SystemErrorTransitionException
import jp.co.lorsanor.ekinet.util.Const.ApiEndpoint

/**
 * HTTP関連ユーティリティ<br>
 *
 */
class HttpUtil {

    /**
     * The init block runs when the class is initialized, before any HttpUtil instance exists, so
     * the default CookieManager is in place before any connection is opened here.
     */
    companion object {
        // サーバーのcharset
        const val SERVER_CHARSET = "UTF-8"

        /**
         * Cookie name that doRequest matches at the start of response header values and that
         * setSessionId strips as a prefix.
         */
        const val SERVER_SESSION_ID_KEY = "ASP.NET_SessionId"

        init {
            // Cookie自動管理
            CookieHandler.setDefault(CookieManager())
        }
    }

    // EkiNetUtil
    private val ekinetUtil = EkiNetUtil()
    // DateUtil
    private val dateUtil = DateUtil()
    // CopyUtil
    private val copyUtil = CopyUtil()

    /**
     * HTTP POST 送信
     * @param endpoint APIエンドポイントEnum
     * @param request リクエスト情報
     * @param clazz 変換先クラス
     * @param charset 文字セット
     * @return XMLから変換したオブジェクト
     */
    fun <T, U> doPost(endpoint: ApiEndpoint, request: T?, clazz: Class<U>, charset: Charset = Charset.forName(SERVER_CHARSET)): U {
        // パラメーター設定
        var param = makeParam(request) + "&" + ekinetUtil.createRequesterIdParam()
        // 実行
        val response = doRequest(endpoint.value, "POST", param, charset = charset)
        // XML conversion errors are logged and rethrown as SystemErrorTransitionException with the
        // message doRequest uses, so parse failures reach callers the same way as non-timeout
        // transport failures.
        return try {
            XmlUtil().convertXMLToObject(response, clazz)
        } catch (e: Exception) {
            LogUtil.debug("convertXMLToObject exception", e)
            val errorMessage = MessageUtil().getClientMessage("JS7046")
            throw SystemErrorTransitionException(errorMessage)
        }
    }

    /**
     * HTTP GET 通信
     * @param url URL文字列
     * @param request リクエスト情報
     * @param charset 文字セット
     * @return レスポンス文字列
     */
    fun <T> doGet(url: String, request: T?, charset: Charset = Charset.forName(SERVER_CHARSET)): String {
        // GETはパラメーターをクエリ文字列で送る
        val param = makeParam(request)
        // An empty parameter string gives the bare URL with no '?'. isUrl=true makes
        // createHttpConnection use the URL as given instead of prefixing the API root. Example:
        // properties a=1 and b="x y" give url?a=1&b=x+y.
        return doRequest(if (param.isEmpty()) url else "$url?$param", "GET", "", true, charset)
    }

    /**
     * パラメーター作成
     * @param request リクエスト情報
     * @return パラメータ文字列(key1=val1&key2=val2&...)
     */
    private fun <T> makeParam(request: T?): String {
        // A null request gives an empty string. Properties come in the order
        // propertiesForEachIndexed supplies, and index 0 gets no leading '&'.
        var param = ""
        if (request != null) {
            copyUtil.propertiesForEachIndexed( request.javaClass) { i, prop ->
                if (i != 0) {
                    param += "&"
                }
                // Only the value is URL-encoded, by convertString; the property name is written as
                // is. A null value gives "name=".
                param += "${prop.name}=${convertString(prop.get(request))}"
            }
        }
        return param
    }

    /**
     * オブジェクトの文字列変換
     * @param value オブジェクト
     * @param isEncode エンコードするか<br>
     *                 true:する/false:しない<br>
     *                 ※Default:true<br>
     * @return 文字列
     */
    private fun convertString(value: Any?, isEncode: Boolean = true): String {
        // Null values and empty lists give an empty string, which still goes through the encoding
        // step below.
        var str = ""
        if (value != null) {
            when (value) {
                is Boolean -> {
                    // Written out explicitly because Kotlin's own toString would give lowercase
                    // true/false.
                    str = if (value) {
                        "True" // "True"
                    } else {
                        "False" // "False";
                    }
                }
                is Byte, is Short, is Int -> {
                    // Long, Float, Double and other number types are not listed here and fall
                    // through to the else branch, which throws.
                    str = value.toString() // "値"
                }
                is String -> {
                    str = value // "値"
                }
                is Date -> {
                    str = dateUtil.toFormatYMDhms(value) // "yyyy/MM/dd HH:mm:ss"
                }
                is List<*> -> {
                    // カンマ区切り文字列作成
                    str = ""
                    for (data in value) {
                        // A comma is added only when str is already non-empty, so an element that
                        // converts to "" at the front adds none: listOf(null, 1) gives "1", while
                        // listOf(1, null, 2) gives "1,,2".
                        if (str.isNotEmpty()) {
                            str += ","
                        }
                        // Elements are converted unencoded so the joined string is encoded once
                        // below, commas included: listOf(1, true) becomes "1,True", sent as
                        // "1%2CTrue".
                        str += convertString(data, false)
                    }
                }
                else -> {
                    // This is thrown inside makeParam, before doRequest runs, so it reaches the
                    // caller as is and is not turned into an app exception.
                    throw IllegalArgumentException("${value::class.java} is non support type.")
                }
            }
        }
        if (isEncode) {
            // Always encoded with SERVER_CHARSET; the charset argument of doPost and doGet only
            // affects decoding the reply.
            str = URLEncoder.encode(str, SERVER_CHARSET)
        }
        return str
    }

    /**
     * リクエスト実行
     * @param apiEndpoint APIエンドポイントURL文字列
     * @param requestMethod リクエストメソッド
     * @param param パラメーター
     * @param isUrl apiEndPointがURLか
     * @param charset 文字セット
     * @return レスポンス文字列
     */
    private fun doRequest(apiEndpoint: String, requestMethod: String, param: String, isUrl: Boolean = false, charset: Charset = Charset.forName(SERVER_CHARSET)): String {
        LogUtil.debug("param:$param")

        // コネクション作成
        val connection = createHttpConnection(apiEndpoint, requestMethod, isUrl)
        // Everything from connect to reading the body sits in one try, so any failure is caught
        // and mapped below, including the exception thrown for a non-200 status. The finally
        // disconnects on every path. Exceptions from createHttpConnection happen before this try
        // and are not mapped.
        try {
            // 接続
            connection.connect()

            // パラメータ送信(本文を持つPOSTのみ)
            if (connection.doOutput) {
                // doOutput is true only for POST, as set in createHttpConnection. The writer uses
                // SERVER_CHARSET, which matches the Content-Type header.
                val outputStream = connection.outputStream
                val writer = BufferedWriter(OutputStreamWriter(outputStream, SERVER_CHARSET))
                writer.write(param)
                writer.flush()
                writer.close()
                outputStream.close()
            }

            // 結果受信
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                // sessionId取得(APIルートURLへのリクエストの場合のみ)
                var sessionId: String? = null
                // Values of every header are scanned, not only cookie headers. When several values
                // start with the cookie name, the last one in iteration order wins.
                connection.headerFields.forEach { entry ->
                    entry.value.forEach { value ->
                        if (value.startsWith(SERVER_SESSION_ID_KEY)) {
                            sessionId = value
                        }
                    }
                }
                // The ID is stored only when the connection URL is under the API root, so doGet
                // calls to other URLs leave it unchanged.
                if (sessionId != null && connection.url.toString().startsWith(ApiEndpoint.API_ROOT_URL.value)) {
                    setSessionId(sessionId!!)
                }

                // ストリーム読み込みして本体取得
                val inputStream = connection.inputStream
                // readStream decompresses only when Content-Encoding is exactly "gzip".
                return readStream(connection, inputStream, charset)
            } else {
                // Any status other than 200 ends here, including redirects, which are not
                // followed.
                LogUtil.debug("HTTP Response Code:${connection.responseCode}")
                val errorMessage = MessageUtil().getClientMessage("JS7046")
                throw SystemErrorTransitionException(errorMessage)
            }
        } catch (e: Exception) {
            LogUtil.debug("http exception", e)
            val errorMessage = MessageUtil().getClientMessage("JS7046")
            // Only a socket timeout becomes InterruptionDialogDisplayException. Every other
            // exception becomes SystemErrorTransitionException with the same message, including
            // the one thrown above for a non-200 status.
            if (e is SocketTimeoutException) {
                throw InterruptionDialogDisplayException(errorMessage)
            } else {
                throw SystemErrorTransitionException(errorMessage)
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Httpコネクション作成
     * @param apiEndpoint APIエンドポイント文字列
     * @param requestMethod リクエストメソッド
     * @param isUrl apiEndPointがURLか
     * @return Httpコネクション
     */
    private fun createHttpConnection(apiEndpoint: String, requestMethod: String, isUrl: Boolean = false): HttpURLConnection {

        // When isUrl is false, apiEndpoint is joined to API_ROOT_URL by plain string
        // concatenation, and no separator is inserted.
        val url = if (isUrl) {
            URL(apiEndpoint)
        } else {
            URL(ApiEndpoint.API_ROOT_URL.value + apiEndpoint)
        }
        LogUtil.debug("url:$url")

        // 証明書テストモード
        val connection: HttpURLConnection
        // The resource string is parsed with toBoolean, so only "true" (in any case) selects the
        // test-mode connection, and only for https URLs.
        if (CustomApplication.instance.applicationContext.getString(R.string.self_certificate).toBoolean()
            && url.protocol == "https") {
            // Https(SSL)のみ対応
            connection = makeSelfCertificateHttpURLConnection(url)
        } else {
            connection = url.openConnection() as HttpURLConnection
        }

        // The resource value is parsed as an Int and used in milliseconds for both timeouts. A
        // non-numeric value throws NumberFormatException here, outside doRequest's try.
        val timeout = CustomApplication.instance.applicationContext.getString(R.string.http_timeout).toInt()
        connection.readTimeout = timeout
        connection.connectTimeout = timeout
        connection.requestMethod = requestMethod
        // With redirects off, a 3xx reply reaches doRequest as a non-200 code, and connection.url
        // stays the requested URL.
        connection.instanceFollowRedirects = false
        connection.doOutput = requestMethod == "POST"
        connection.doInput = true
        connection.useCaches = false

        connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
        connection.setRequestProperty("Accept-Encoding", " gzip, deflate, br")
        connection.setRequestProperty("Accept-Language", "ja,en-US;q=0.9,en;q=0.8")
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")

        // While no session ID is stored, all cookies in the default store are cleared before each
        // request, so a request made before login sends none left over from earlier exchanges.
        if (CustomApplication.instance.sessionId == null) {
            // 未認証時にCookieをクリア
            val cookieManager = CookieHandler.getDefault()
            if (cookieManager is CookieManager) {
                cookieManager?.cookieStore?.removeAll()
            }
        }

        return connection
    }

    /**
     * 自己証明書テストモード用のHttpsコネクション作成<br>
     * @param url URL
     * @return コネクション
     */
    private fun makeSelfCertificateHttpURLConnection(url: URL): HttpURLConnection {
        val connection = url.openConnection() as HttpsURLConnection
        connection.hostnameVerifier = HostnameVerifier { hostname, session -> true }

        val keyManager : Array<KeyManager>? = null
        val trustManager = arrayOf<TrustManager>(object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return arrayOf()
            }
        })
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(keyManager, trustManager, SecureRandom())
        connection.sslSocketFactory = sslContext.socketFactory
        return connection
    }

    /**
     * セッションIDをグローバル変数にセット<br>
     * @param cookie 取得したcookie
     */
    private fun setSessionId(cookie: String) {
        // Splits a value such as "ASP.NET_SessionId=abc; path=/" on ';' and stores the part after
        // the key. Parts are not trimmed, so a key that comes after "; " does not match.
        val data = cookie.split(";")
        data.forEach {name ->
            if (name.startsWith("$SERVER_SESSION_ID_KEY=")) {
                CustomApplication.instance.sessionId = name.removePrefix("$SERVER_SESSION_ID_KEY=")
                // forEach is inline, so this return leaves setSessionId itself. If no part
                // matches, the stored ID is left unchanged.
                return
            }
        }
    }

    /**
     * Reads the whole body into memory, gunzipping it when Content-Encoding is exactly "gzip", and
     * decodes it with charset, which defaults to SERVER_CHARSET.
     */
    private fun readStream(httpClient: HttpURLConnection, inputStream: InputStream, charset: Charset = Charset.forName(SERVER_CHARSET)): String {
        val response: ByteArray = if ("gzip" == httpClient.getHeaderField("Content-Encoding")) {
            LogUtil.debug("response is gzipped")
            GZIPInputStream(inputStream).readBytes()
        } else {
            inputStream.readBytes()
        }
        val result = String(response, charset)
        LogUtil.debug("response:${result}")
        return result
    }
}
