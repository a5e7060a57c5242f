// Stand-in for the support library's LongSparseArray (the support library is not served; its
// successor androidx.collection is): used by the transition library the app animates with.
package android.support.v4.util;

/**
 * Values by long key (androidx.collection's LongSparseArray under the support name).
 */
public class LongSparseArray<E> extends androidx.collection.LongSparseArray<E> {
}
