/*
 * Read-only view of one store product: ids, price and currency as strings, display texts, image
 * URL, discount rate and an untyped rewards list.
 */
package net.zalvovan.m.billing.raven;

import java.util.List;

public interface Sku {

	public String getItemId();
	public String getMarketId();
	public String getProductId();
	public String getAmount();
	public String getCurrencyCd();
	public String getCurrencySymbol();
	public String getDispAmount();
	public String getDispName();
	public String getDispNote();
	public String getImgUrl();
	public String getDsntRate();
	public List getRewards();
}
