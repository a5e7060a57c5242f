// Stand-in for the Realm mobile database (its Java binding needs native code and a build plugin): a small in-memory store.
package io.realm;

/**
 * Sort direction.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
