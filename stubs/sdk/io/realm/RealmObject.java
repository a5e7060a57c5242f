// Stand-in for the Realm mobile database (its Java binding needs native code and a build plugin): a small in-memory store.
package io.realm;

/**
 * Base class for objects kept in a {@link Realm}.
 */
public abstract class RealmObject implements RealmModel {
}
