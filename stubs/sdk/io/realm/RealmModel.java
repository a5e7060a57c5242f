// Stand-in for the Realm mobile database (its Java binding needs native code and a build plugin): a small in-memory store.
package io.realm;

/**
 * Marks a class whose objects can be kept in a {@link Realm}.
 */
public interface RealmModel {
}
