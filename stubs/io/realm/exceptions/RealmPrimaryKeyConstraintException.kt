// Stand-in for Realm's io.realm.exceptions.RealmPrimaryKeyConstraintException (see io.realm.Realm).
package io.realm.exceptions

/**
 * Thrown when a row is inserted with a primary key value that another row of its class holds.
 */
class RealmPrimaryKeyConstraintException(message: String) : RuntimeException(message)
