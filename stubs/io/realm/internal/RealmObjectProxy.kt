// Stand-in for Realm's io.realm.internal.RealmObjectProxy (see io.realm.Realm).
package io.realm.internal

/**
 * Implemented by the run-time subclass of a model class whose objects are managed rows. That
 * subclass declares realmGet$<field>() and realmSet$<field>(value) for each stored field.
 */
interface RealmObjectProxy
