// Stand-in for the Realm mobile database (its Java binding needs native code and a build plugin): a small in-memory store.
package io.realm;

/**
 * Whether string conditions of a query care about letter case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
