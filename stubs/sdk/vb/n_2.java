// Stand-in for the Google Pay payments client under its shrunk name (not served under this name): wraps the PaymentsClient stand-in.
package vb;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

/**
 * Payments client: asks readiness and loads payment data.
 */
public class n_2 {

    private final PaymentsClient mClient;

    n_2(PaymentsClient client) {
        mClient = client;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return mClient.isReadyToPay(request);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return mClient.loadPaymentData(request);
    }
}
