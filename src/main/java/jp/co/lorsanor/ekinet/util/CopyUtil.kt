/*
 * Copies values by field name with reflection, between two objects or between an object and a
 * String-keyed map. propertiesForEach decides which fields take part: Realm proxy classes get
 * their list from DBUtil, and other classes use their own declared fields minus synthetic ones,
 * serialVersionUID and $change. For Realm proxies, values are read through dbUtil.getField.
 * Destination fields that have no matching name are skipped silently.
 */
package jp.co.lorsanor.ekinet.util

import io.realm.internal.RealmObjectProxy

import java.lang.reflect.Field

/**
 * コピー処理を担うクラス<br />
 *
 * メンバ変数から構造が変化した場合は、このクラスにも変更を加える必要がある<br />
 */
class CopyUtil {
    private val dbUtil = DBUtil()

    /**
     * srcと同じ構造の値をdestに設定する
     * @param src コピー元パラメータ
     * @param dest コピー先パラメータ
     */
    fun copy(src: Any, dest: Any) {
        // Fields are taken from src's runtime class. A value whose type does not fit the
        // same-named destination field makes Field.set throw IllegalArgumentException.
        propertiesForEach(src.javaClass) { field ->
            setField(src, field, dest, dest.javaClass)
        }
    }

    /**
     * srcと同じ構造を持ち、srcと同じ値を持つdestを作成して返却する<br/>
     * @param src コピー元パラメータ
     */
    fun <T : Any> copyNewInstance(src: Any, clazz: Class<T>): T {
        // Class.newInstance needs an accessible no-argument constructor, otherwise it throws.
        val dest = clazz.newInstance()
        propertiesForEach(src.javaClass) { field ->
            setField(src, field, dest, clazz)
        }
        return dest
    }

    /**
     * 要素のクラス名＋型をmapのkeyに存在していれば設定する
     * a classの変数名が、b mapのkeyに存在しないと設定されない
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <T : Any> copyMapToObj(src: Map<String, Any?>, clazz: Class<T>): T {
        val obj = clazz.newInstance()
        // Only fields declared on clazz itself are matched, so keys for inherited fields or
        // unknown names are dropped without error.
        src.entries.forEach { entry ->
            try {
                clazz.getDeclaredField(entry.key).apply {
                    isAccessible = true
                    set(obj, entry.value)
                }
            } catch (e: NoSuchFieldException) {
            }
        }
        return obj
    }

    /**
     * クラスの変数名がkeyとなり、変数内容がmapのvalueに設定される
     */
    fun <T> copyObjToMap(src: T, clazz: Class<T>): Map<String, Any?> {
        val dest = mutableMapOf<String, Any?>()
        // Fields come from the clazz argument, not from src's runtime class, so fields that exist
        // only on a subclass are left out.
        propertiesForEach(clazz) { field ->
            dest[field.name] =
                    if (src is RealmObjectProxy) dbUtil.getField(src, field.name)
                    else field.get(src)
        }
        return dest
    }

    fun propertiesForEach(clazz: Class<*>, callback: (Field) -> Unit) {
        // Realmが存在する
        val isRealm = clazz.interfaces.filter {
            it == RealmObjectProxy::class.java
        }.isNotEmpty()

        if (isRealm) {
            dbUtil.getFieldObjectList(clazz).forEach {
                callback(it)
            }
        } else {
            clazz.declaredFields.forEach { declaredField ->
                if (!declaredField.isSynthetic) {
                    // The labelled return skips just this field and continues the loop.
                    when (declaredField.name) {
                        "serialVersionUID", "\$change" -> return@forEach
                        else -> {
                            // Setting accessible lets private fields be read and written by the
                            // callback.
                            declaredField.isAccessible = true
                            callback(declaredField)
                        }
                    }
                }
            }
        }
    }

    fun propertiesForEachIndexed(clazz: Class<*>, callback: (index: Int, declaredField: Field) -> Unit) {
        // The index grows only for fields passed on, so skipped fields take no number: fields a,
        // serialVersionUID, b get indices 0 and 1.
        var i = 0
        propertiesForEach(clazz) {
            callback(i++, it)
        }
    }

    /**
     * @param src コピー元のクラス
     * @param srcField コピー元のフィールド
     */
    private fun setField(src: Any, srcField: Field, dest: Any, destClazz: Class<*>) {
        try {
            // getDeclaredField searches destClazz's own fields only, so inherited destination
            // fields are never set.
            destClazz.getDeclaredField(srcField.name).apply {
                isAccessible = true
                set(
                        dest,
                        if (src is RealmObjectProxy) dbUtil.getField(src, srcField.name)
                        else srcField.get(src)
                )
            }
        } catch (e: NoSuchFieldException) {
        }
    }
}
