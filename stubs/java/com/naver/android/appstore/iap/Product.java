// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// a product's details: a() is the product code, b() its type.
package com.naver.android.appstore.iap;

public class Product {
    public enum ProductType {
        ONE_OFF,
        MANAGED
    }

    private final String productCode;
    private final ProductType productType;

    Product(String productCode, ProductType productType) {
        this.productCode = productCode;
        this.productType = productType;
    }

    public String a() {
        return productCode;
    }

    public ProductType b() {
        return productType;
    }
}
