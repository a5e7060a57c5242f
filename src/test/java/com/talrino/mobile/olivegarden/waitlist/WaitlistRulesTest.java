/*
 * Checks the CommonUtils helpers the waitlist screens rely on: reading a restaurant's availability
 * reply and turning quotes into wait labels. availability calls the real WebAheadService against
 * the test server, keeps the raw body from the callback and parses it into an Envelope. quote and
 * label build the models by hand, so the label rules are checked without any server.
 */
package com.talrino.mobile.olivegarden.waitlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadSearchModel;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

/** The rules the waitlist screens rest on: the availability reply read per party, and wait labels. */
public class WaitlistRulesTest extends WaitlistTest {

    @Test
    public void quotesFollowThePartySizeAndThePartiesAhead() throws Exception {
        launch();
        Envelope reply = availability("1103");
        assertEquals("Available", CommonUtils.getWebAheadStatus(reply));
        // The quote is picked by party size: size 0 gets 5-15, while sizes 5 and 12 both get
        // 15-25.
        assertEquals("5-15", range(CommonUtils.getWaHeadQuote(reply, 0)));
        assertEquals("15-25", range(CommonUtils.getWaHeadQuote(reply, 5)));
        assertEquals("15-25", range(CommonUtils.getWaHeadQuote(reply, 12)));
        otherPartyJoins("3215550100", 2);
        otherPartyJoins("3215550101", 2);
        // Two parties of 2 joining restaurant 1103 ahead raise the quote for a party of 2 to
        // 17-27.
        assertEquals("17-27", range(CommonUtils.getWaHeadQuote(availability("1103"), 2)));
        Envelope off = availability("2201");
        assertEquals("Disabled", CommonUtils.getWebAheadStatus(off));
        // A reply with the waitlist disabled yields no quote at all.
        assertNull(CommonUtils.getWaHeadQuote(off, 2));
    }

    @Test
    public void waitLabelsFollowTheQuote() {
        launch();
        // Zero low and high give No wait, equal times give one number, different times give a
        // range, and times as high as 290-310 give the call-restaurant text.
        assertEquals("No wait", label("0", "0"));
        assertEquals("20 mins", label("20", "20"));
        assertEquals("5-15 mins", label("5", "15"));
        assertEquals("Estimated Wait:Call Restaurant", label("290", "310"));
        SearchResultRestaurant pin = new SearchResultRestaurant();
        CommonUtils.setWaitListStatus(pin, quote("0", "0"), main);
        // The map pin uses its own wording, Currently No Wait, and a range without mins.
        assertEquals("Currently No Wait", pin.getStatus());
        CommonUtils.setWaitListStatus(pin, quote("5", "15"), main);
        assertEquals("5-15", pin.getStatus());
    }

    private Envelope availability(String restaurantNumber) {
        // A one-element array lets the anonymous callback hand the body back out.
        String[] body = new String[1];
        WebAheadService.getInstance().getWebAheadAvailabilityV2(main, 0, restaurantNumber, "012", new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                body[0] = response.body();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed call is rethrown so the test fails here instead of parsing a null body.
                throw new AssertionError(t);
            }
        });
        // The call only completes while settle runs, so without this step body[0] would still be
        // null when parsed.
        settle();
        return CommonUtils.convertXMLToClass(body[0], Envelope.class);
    }

    private static String range(WAHeadQuote quote) {
        return quote.getLowTime() + "-" + quote.getHighTime();
    }

    private static WAHeadQuote quote(String low, String high) {
        WAHeadQuote quote = new WAHeadQuote();
        quote.setLowTime(low);
        // The exact time is set to the low time so that single-value labels such as 20 mins have a
        // value to show.
        quote.setExactTime(low);
        quote.setHighTime(high);
        return quote;
    }

    private String label(String low, String high) {
        WAHeadSearchModel model = new WAHeadSearchModel();
        model.setmWaHeadQuote(quote(low, high));
        return CommonUtils.getWaitListTimeStatus(model, main);
    }
}
