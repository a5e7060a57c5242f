package com.talrino.mobile.olivegarden.ui.interfaces;

/**
 * Receives taps on the payment card carousel.
 */
public interface ViewPagerClickListener {

    /**
     * A card was tapped.
     *
     * @param position                index of the card in the carousel
     * @param isForCreditCardSelected true for a credit card, false for a gift card
     */
    void onClick(int position, boolean isForCreditCardSelected);

    /**
     * The carousel should scroll to the given page.
     */
    void scrollTo(int position);
}
