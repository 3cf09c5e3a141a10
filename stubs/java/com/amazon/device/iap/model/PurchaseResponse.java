// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap.model.PurchaseResponse).
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        ALREADY_PURCHASED,
        INVALID_SKU,
        NOT_SUPPORTED,
        FAILED
    }

    private final RequestId requestId;
    private final UserData userData;
    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, UserData userData, RequestStatus requestStatus, Receipt receipt) {
        this.requestId = requestId;
        this.userData = userData == null ? new UserData(null, null) : userData;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
