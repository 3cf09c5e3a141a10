// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap.model.ProductDataResponse): the
// stand-in never sends it; the type is only named by listeners.
package com.amazon.device.iap.model;

public final class ProductDataResponse {
    private ProductDataResponse() {
    }
}
