package net.zalvovan.m.billing.neptune.refer;

public interface NMPurchase {
	public long getTransactionId();
	public String getProductId();
	public double getRealAmount();
	public String getTransactionIdOnMarket();
	public String getSignature();
}
