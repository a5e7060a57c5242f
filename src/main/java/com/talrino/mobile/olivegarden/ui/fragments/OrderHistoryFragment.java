/*
 * Shows the user's past orders as a list and lets them reopen one or start a reorder. When the tab
 * resumes, the order list is either requested from the server or read from a cached JSON string in
 * preferences. Each order's details then pass through getOrderDetail, which fills a map keyed by
 * order id and counts calls. When the count reaches the order count, setAdapterView either shows
 * the empty-state text or sorts the orders newest first and binds them to the adapter. Tapping a
 * row pushes a detail fragment onto the current tab, and the header's reorder button routes by the
 * stored restaurant's ordering options.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Orders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.adapters.OrderHistoryAdapter;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrderHistoryFragment extends OGBaseTabFragment {

    public static final String TAG = "OrderHistoryFragment";

    /**
     * HTTP status compared with the response code. Any other code dismisses progress and shows the
     * service-off dialog.
     */
    public static final int SUCCESS_RESPONSE = 200;
    TextView noOrdersTView;
    RecyclerView orderHistoryListView;
    View view;
    public static final String ERROR = "error";
    public static final String ORDERS = "orders";
    public static final String ORDERDETAILS = "orderDetails";
    OrderService orderService;
    Orders mOrders;
    /**
     * Created lazily by getOrderDetail and passed to the adapter together with the order list.
     * setAdapterView treats a null or empty map as "no orders".
     */
    HashMap<String, OrderDetails> orderDetailsHashMap;
    String orderId;
    /**
     * Set to the number of orders before the per-order loop runs. getOrderDetail compares its call
     * count against it to find the last order.
     */
    int orderListSize;
    /**
     * Counts the orders already stored by getOrderDetail. Only the call that finds this value plus
     * one equal to orderListSize renders the list.
     */
    int serviceRecursiveCount = 0;
    private RestaurantDetail mRestaurantDetail;

    /**
     * Handles the order-list response. The body is parsed as plain JSON first, and if that fails
     * it is decrypted and parsed again.
     */
    private RetrofitCallBack<String> orderListCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == SUCCESS_RESPONSE) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        // Fallback for a body that is not plain JSON. If decryption or parsing
                        // also fails, jsonObject stays null and the null branch below shows the
                        // service-off dialog.
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                // A null object means neither the plain nor the decrypted body could be parsed.
                if (jsonObject == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                } else {
                    try {

                        // A server error renders with whatever orders are currently held. When
                        // none are loaded, setAdapterView shows the empty-state text.
                        if (jsonObject.has(ERROR)) {
                            dismissProgressDialog();
                            setAdapterView();
                        } else if (jsonObject.has(ORDERS)) {
                            // Saves the response cookie and records the current time in
                            // milliseconds as the time of the order-list fetch.
                            saveCookie(getActivity(), response);
                            PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(),
                                    Calendar.getInstance().getTimeInMillis());
                            mOrders = CommonUtils.convertJsonToClass(jsonObject.toString(), Orders.class);
                            if (mOrders != null) {
                                dismissProgressDialog();
                                orderListSize = mOrders.getOrders().size();
                                // Each order's details go through getOrderDetail, and the last one
                                // triggers rendering. With an empty list the loop runs no times,
                                // so nothing here renders the list.
                                for (int i = 0; i < orderListSize; i++) {
                                    getOrderDetail((mOrders.getOrders().get(i)).getOrderDetails());
                                }
                            } else {
                                dismissProgressDialog();
                                setAdapterView();
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }

                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_history, container, false);
        noOrdersTView = (TextView) view.findViewById(R.id.noOrdersTView);
        orderHistoryListView = (RecyclerView) view.findViewById(R.id.order_history_listView);
        // Vertical list with default item animations. The adapter is attached later by
        // setAdapterView once the data is ready.
        LinearLayoutManager orderHistoryLayoutManager = new LinearLayoutManager(getContext());
        orderHistoryListView.setLayoutManager(orderHistoryLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        orderHistoryListView.setItemAnimator(itemAnimator);

        // Records the analytics page state each time the view is created.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options | My Account : Order History",
                "More Options : My Account");
        return view;
    }

    private void setAdapterView() {
        // The empty-state text is shown when there are no orders or no collected details.
        // Otherwise the list is shown and the text hidden.
        if ((mOrders == null) || (mOrders.getOrders().size() <= 0) || (orderDetailsHashMap == null)
                || orderDetailsHashMap.isEmpty()) {
            orderHistoryListView.setVisibility(View.GONE);
            noOrdersTView.setVisibility(View.VISIBLE);
        } else {
            OrderHistoryAdapter addOptionAdapter = new OrderHistoryAdapter(getActivity());
            orderHistoryListView.setVisibility(View.VISIBLE);
            noOrdersTView.setVisibility(View.GONE);
            // Sorts in place, newest first, by comparing the decimal strings of the submission
            // timestamps in reverse. For example, "1700" sorts before "1600".
            Collections.sort(mOrders.getOrders(), new Comparator<Order>() {
                public int compare(Order order1, Order order2) {
                    return Long.toString(order2.getSubmittedDateTimeStamp()).compareTo(Long.toString(order1.getSubmittedDateTimeStamp()));
                }
            });
            // Row taps carry the order and its details to OnTapOrderHistoryItem.
            addOptionAdapter.setOrderList(mOrders.getOrders(), orderDetailsHashMap, new OrderHistoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Order item, OrderDetails orderDetails) {
                    OnTapOrderHistoryItem(item, orderDetails);
                }
            });
            orderHistoryListView.setAdapter(addOptionAdapter);
        }


    }

    /**
     * Called when order history item is clicked from Order history list
     *
     * @param item         Order object clicked from order history list
     * @param orderDetails object contains order detail
     */
    private void OnTapOrderHistoryItem(Order item, OrderDetails orderDetails) {
        // The order and its details travel to the detail fragment as serializable arguments, under
        // the same ORDERS and ORDERDETAILS keys.
        Bundle bundle = new Bundle();
        bundle.putSerializable(ORDERS, item);
        bundle.putSerializable(ORDERDETAILS, orderDetails);
        OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
        orderDetailFragment.setArguments(bundle);
        getTabFragmentManager().addFragmentInCurrentTab(orderDetailFragment);
    }


    /**
     * Stores one order's details under its order id. Once every order has been stored, it renders
     * the list and dismisses progress.
     */
    private void getOrderDetail(OrderDetails orderDetails) {
        if (orderDetails != null) {
            if (orderDetailsHashMap == null) {
                orderDetailsHashMap = new HashMap<>();
            }
            orderDetailsHashMap.put(orderDetails.getOrderId(), orderDetails);
            // For example, with three orders the first two calls raise the count to 1 and 2. The
            // third call sees 2 + 1 == 3 and builds the list.
            if ((serviceRecursiveCount + 1) == orderListSize) {
                setAdapterView();
                dismissProgressDialog();
            } else {
                serviceRecursiveCount++;
            }
        } else {
            // Missing details for any order show the service-off dialog. That call neither renders
            // the list nor advances the count.
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());

        }

    }


    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Sets the header title and adds a white "reorder" text button. It also hides the cart,
        // shows the footer menu, and reloads the stored restaurant.
        String title = getResources().getString(R.string.order_history);
        setHeaderContent(true, title, true, false);
        mRestaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .convertJsonToClass(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .getHierarchicalRestaurant(getActivity()),
                        RestaurantDetail.class);
        setTextLayout(true, getString(R.string.reorder_text), ContextCompat.getColor(getActivity(),
                R.color.white), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnalyticsReOrder();
                // The reorder button needs at least one loaded order. Otherwise a modal offers to
                // open the menu instead.
                if (mOrders != null && mOrders.getOrders() != null && mOrders.getOrders().size() > 0) {
                    handleFranchiseLocation(true);
                } else {
                    showEmptyOrderModal();
                }
            }
        });
        setCartLayout(false);
        showFooterMenu();
        // A fresh request is made only when the network is available and the cached list has
        // expired. Otherwise the list is rebuilt from the cached JSON in preferences.
        if (CommonUtils.isNetworkAvailable(getActivity()) && CommonUtils.isOrderListExpired(getActivity())) {
            getOrderHistoryList(orderListCallBack, TAG, "-365", 10);
        } else {
            String orderHistoryList = PreferenceManager.ORDER_HISTORY_LIST.getStringValue(getContext());
            mOrders = CommonUtils.convertJsonToClass(getContext(), orderHistoryList, Orders.class);
            // A cached list that cannot be converted leaves mOrders null, so setAdapterView shows
            // the empty state.
            if (mOrders != null) {
                orderListSize = mOrders.getOrders().size();
                for (int i = 0; i < orderListSize; i++) {
                    getOrderDetail((mOrders.getOrders().get(i)).getOrderDetails());
                }
            } else {
                setAdapterView();
            }
        }
    }

    /**
     * Handle the franchise filter based on dining options
     *
     * @param isFromReorder true to open the reorder screen, false to open the menu categories
     */
    private void handleFranchiseLocation(boolean isFromReorder) {
        // Nothing happens when no restaurant is stored. Without a static menu link, the to-go
        // flags decide the outcome: order-to-go opens the order tab, in-restaurant to-go shows a
        // popup with the restaurant phone, and otherwise a not-available dialog appears.
        if (mRestaurantDetail != null) {
            if (CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getRestStaticMenuLink())) {
                if (mRestaurantDetail.isOrderToGo()) {
                    if (isFromReorder) {
                        selectOrderTabReorder();
                    } else {
                        selectOrderTabMenuCategory();
                    }
                } else if (mRestaurantDetail.isInRestaurantTogo()) {
                    CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, mRestaurantDetail.getPhoneNumber());
                } else {
                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                            getResources().getString(R.string.currently_not_available_to_go_message));
                }
            } else {
                String url = mRestaurantDetail.getRestStaticMenuLink();
                if (mRestaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                    url = "https://docs.google.com/viewer?embedded=true&url=" + mRestaurantDetail.getRestStaticMenuLink();
                } else if (!mRestaurantDetail.getRestStaticMenuLink().contains("https://")) {
                    url = "https://" + mRestaurantDetail.getRestStaticMenuLink();
                }
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // Starts the activity only if some installed app can handle the intent. This
                // avoids an exception when no browser is available.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    private void setAnalyticsReOrder() {
        // Context data for the reorder link click, sent as an action on the "Order History" page.
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.lh.traffic.linkName", "reorder");
        contextData.put("talrino.lh.traffic.pagename", "Order History");
        contextData.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Order History", contextData);
    }

    /**
     * Shows alert popup
     */
    private void showEmptyOrderModal() {
        // OK dismisses the dialog and opens the menu categories path through
        // handleFranchiseLocation(false). Cancel only dismisses it.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String mesageString = getResources().getString(R.string.you_have_no_previous_order);
        dialog.createDialog(mesageString, "", getResources().getString(R.string.ok),
                getResources().getString(R.string.cancel_btn));
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handleFranchiseLocation(false);
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }
}
