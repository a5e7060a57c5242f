// Stand-in for the support library's ArrayMap (the support library is not served; its successor
// androidx.collection is): used by the transition library the app animates with.
package android.support.v4.util;

/**
 * A java.util.Map kept in arrays (androidx.collection's ArrayMap under the support name).
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> {

    public ArrayMap() {
    }

    public ArrayMap(SimpleArrayMap<K, V> map) {
        super(map);
    }
}
