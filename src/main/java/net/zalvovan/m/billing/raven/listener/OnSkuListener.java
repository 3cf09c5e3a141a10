package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnSkuListener {
	public void onSkuList(IAPResult result, List skuList);
}
