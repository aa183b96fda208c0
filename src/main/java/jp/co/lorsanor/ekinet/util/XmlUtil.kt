/*
 * Reads an XML string into an instance of the given class using Jackson's XmlMapper. It first
 * strips one fixed xsi:nil attribute text so those elements read as empty ones.
 */
package jp.co.lorsanor.ekinet.util

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import java.io.IOException
import java.text.SimpleDateFormat

class XmlUtil {

    @Throws(IOException::class)
    fun <T> convertXMLToObject(xml: String?, cls: Class<T>): T {

        // xsi:nil属性を除去
        var AssignXML =
            "p2:nil=\"true\" xmlns:p2=\"http://www.w3.org/2001/XMLSchema-instance\""
        var replaceXML = ""
        // Only this exact text is removed, prefix p2 included, with case ignored; nil declarations
        // using any other prefix stay.
        var convertXml = xml?.replace(
            oldValue = AssignXML,
            newValue = replaceXML,
            ignoreCase = true
        )
        // XMLファイルをパースするためのオブジェクトインスタンスを作成
        val module = JacksonXmlModule()
        // Without wrappers, repeated elements map straight to a collection field with no enclosing
        // element.
        module.setDefaultUseWrapper(false)
        // A new mapper is built on each call, and Date fields in the XML must be written as
        // yyyy/MM/dd HH:mm:ss.
        val objectMapper = XmlMapper(module)
        // サービスからの戻り値であるXMLの文字列を読み込み、呼び出し元サービスのモデルにセッティングする
        return objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .setDateFormat(SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
            .readValue(convertXml, cls)
    }
}
