// Stand-in for the Realm mobile database (its Java binding needs native code and a build plugin): a small in-memory store.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * List field of a model (of other models or of plain values).
 *
 * @param <E> element type
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
