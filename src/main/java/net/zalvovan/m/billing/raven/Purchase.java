package net.zalvovan.m.billing.raven;

/**
 * One purchase made through a store backend, as saved by DataManager and handed to callers.
 */
public interface Purchase {

	public String getStoreType();
	public String getApplicationId();
	public long getTransactionId();
	public String getProductId();
	public String getTransactionIdOnMarket();
	public String getCurrencyCodeOnMarket();
	public long getAmountMicrosOnMarket();
	public String getIpaddr();
	public String getPurchaseData();
	public String getSignature();
	public String getReceipt();
	public int getPromoFlag();

	public String toJSONString();
}
