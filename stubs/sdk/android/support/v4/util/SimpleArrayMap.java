// Stand-in for the support library's SimpleArrayMap (the support library is not served; its
// successor androidx.collection is): used by the transition library the app animates with.
package android.support.v4.util;

/**
 * A small map kept in arrays, as androidx.collection's ArrayMap (which also is a java.util.Map,
 * so that {@link ArrayMap} can extend this class as it does in the support library).
 */
public class SimpleArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {

    public SimpleArrayMap() {
    }

    public SimpleArrayMap(SimpleArrayMap<K, V> map) {
        super(map);
    }
}
