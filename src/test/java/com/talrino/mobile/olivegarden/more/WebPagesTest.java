/*
 * Opens web-backed screens either through a link passed to launch or through MORE tab and settings
 * rows, and checks the HTML each WebView was given using Robolectric's shadow records. Taps and
 * page loads are simulated by calling the WebViewClient callbacks the app installed, and the offer
 * test reaches the page's script bridge by reflection. FAQ and privacy pages are checked through
 * the groups of the expandable list built from the page. The header title is read after each step
 * to show how the screen names itself from the page or its URL.
 */
package com.talrino.mobile.olivegarden.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsDetailFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** Jobs 8.5–8.7 and 8.12: specials and their offers, gift cards, and the text pages, as the server serves them. */
public class WebPagesTest extends MoreAppTest {

    @Test
    public void specialsLinkShowsTheListAndAnOfferLinkOpensTheOfferWithItsTitle() throws Exception {
        // Launching with a link makes the app route it to the specials list screen.
        launch("https://www.restaurant.example/specials");
        waitScreen(SpecialNewsFragment.class);
        WebView list = view(R.id.special_news_webview_container);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(list).getLastLoadDataWithBaseURL();
        // The base URL is the site root, so a relative link such as specials/family-bundle
        // resolves under it.
        assertEquals("https://www.restaurant.example", page.baseUrl);
        assertTrue(page.data.contains("<h2>Family Bundle</h2>") && page.data.contains("href=\"specials/family-bundle\""));

        // a tap on the offer's link, as the page hands it to the app
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "https://www.restaurant.example/specials/family-bundle");
        settle();
        waitScreen(SpecialNewsDetailFragment.class);
        WebView offer = view(R.id.special_news_detail_webview_container);
        assertTrue(shadowOf(offer).getLastLoadDataWithBaseURL().data.contains("<title>Family Bundle</title>"));
        // the page reports its title through the app's script bridge once loaded
        shadowOf(offer).getWebViewClient().onPageFinished(offer, "https://www.restaurant.example/");
        // The bridge is looked up by the name it was registered under; its class is not visible to
        // the test, hence the reflective call.
        Object bridge = shadowOf(offer).getJavascriptInterface("SPECIALS");
        Method setTitle = bridge.getClass().getDeclaredMethod("setPageTitle", String.class);
        // setAccessible lets the call through even when the method or its class is not public.
        setTitle.setAccessible(true);
        setTitle.invoke(bridge, "Family-Bundle");
        settle();
        // The bridge receives Family-Bundle and the header shows Family Bundle, so hyphens become
        // spaces on the way to the title.
        assertEquals("Family Bundle", text(R.id.header_home_title));
    }

    @Test
    public void anUnknownOfferShowsTheServersMessage() {
        launch("https://www.restaurant.example/specials/no-such-offer");
        waitScreen(SpecialNewsDetailFragment.class);
        // The slug at the end of the link appears in the server's error message, shown in a dialog
        // titled Error.
        assertEquals("Error|No special offer no-such-offer.", dialogText());
    }

    @Test
    public void giftCardsRowShowsTheGiftCardPageTitledByWhereItGoes() {
        launch();
        tapTab(3);
        press(R.id.giftcard_content);
        waitScreen(GiftCardFragment.class);
        WebView web = view(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Order a plastic gift card"));
        assertEquals("Gift cards", text(R.id.header_home_title));
        // The header follows each page load that starts: it begins with the row's title and
        // changes when the purchase path starts loading.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.restaurant.example/gift-cards/purchase", null);
        assertEquals("Buy plastic gift cards", text(R.id.header_home_title));
    }

    @Test
    public void settingsFaqRowShowsTheQuestionsAsAnAccordion() {
        launch();
        tapTab(3);
        press(R.id.settings_content);
        press(R.id.faqContent);
        waitScreen(WebViewFragment.class);
        assertEquals("FAQs", text(R.id.header_home_title));
        ExpandableListView faq = view(R.id.categories);
        assertTrue(faq.getExpandableListAdapter().getGroupCount() > 0);
        // Group 0 is the first question, taken as plain text.
        assertEquals("How do I order to go?", faq.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void privacyRowShowsTheFirstSectionAsTheIntroductionAboveTheOthers() {
        launch();
        tapTab(3);
        press(R.id.settings_content);
        press(R.id.privacyContent);
        waitScreen(WebViewFragment.class);
        ExpandableListView privacy = view(R.id.categories);
        assertEquals(2, privacy.getExpandableListAdapter().getGroupCount());
        // Group 0 is the untitled first section, kept as raw HTML that starts with a paragraph
        // tag, while group 1 is a plain heading.
        assertTrue(privacy.getExpandableListAdapter().getGroup(0).toString().startsWith("<p>Your name, e-mail"));
        assertEquals("How we use it", privacy.getExpandableListAdapter().getGroup(1));
    }
}
