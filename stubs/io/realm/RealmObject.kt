// Stand-in for Realm's io.realm.RealmObject (see io.realm.Realm).
package io.realm

/**
 * The base class of the model classes. Objects that queries return are managed rows.
 */
abstract class RealmObject {

    /**
     * Deletes this managed object's row. Needs the write transaction.
     */
    fun deleteFromRealm() {
        Realm.delete(this)
    }
}
