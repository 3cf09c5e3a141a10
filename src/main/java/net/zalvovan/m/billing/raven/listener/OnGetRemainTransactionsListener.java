package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnGetRemainTransactionsListener {
	public void onGetRemainTransactions(IAPResult result, List purchases);
}
