// Stand-in for the MOL payment SDK's com.jalbenex.payment.PaymentListener: receives a request's
// result Bundle ("result" is "A10000" on success).
package com.jalbenex.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int requestCode, Bundle result);
}
