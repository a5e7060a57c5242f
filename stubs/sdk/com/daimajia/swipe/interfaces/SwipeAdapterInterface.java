// Stand-in for a swipe-to-reveal layout library (not served by any registry): a small working version.
package com.daimajia.swipe.interfaces;

/**
 * An adapter whose rows hold a {@link com.daimajia.swipe.SwipeLayout}.
 */
public interface SwipeAdapterInterface {

    /** Id of the SwipeLayout inside the row at this position. */
    int getSwipeLayoutResourceId(int position);
}
