package net.zalvovan.m.billing.raven.impl.factory;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.impl.kr.KakaoMarketIAP;
import net.zalvovan.m.billing.raven.impl.kr.NMPayIAP;
import net.zalvovan.m.billing.raven.impl.kr.NStoreIAP;
import net.zalvovan.m.billing.raven.impl.kr.TStoreIAP;
import net.zalvovan.m.billing.raven.impl.th.OTCallIAP;
import net.zalvovan.m.billing.raven.impl.th.TMoneyIAP;
import net.zalvovan.m.billing.raven.impl.th.TrueIAP;
import net.zalvovan.m.billing.raven.impl.tw.CayenneIAP;
import net.zalvovan.m.billing.raven.impl.tw.FetIAP;
import net.zalvovan.m.billing.raven.impl.tw.MOLWalletIAP;
import net.zalvovan.m.billing.raven.impl.us.AmazonIAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

/**
 * Makes the backend for a store type; null for a null type.
 */
public class IAPFactory {

	public static IIAP create(StoreType type) {
		if (type == null) {
			return null;
		}

		switch (type) {
		case Dummy:			return new DummyIAP();
		case NStore:		return new NStoreIAP();
		case TStore:		return new TStoreIAP();
		case KakaoMarket:	return new KakaoMarketIAP();
		case NMPay:			return new NMPayIAP();
		case OneTwoCall:	return new OTCallIAP();
		case TMoney:		return new TMoneyIAP();
		case True:			return new TrueIAP();
		case Cayenne:		return new CayenneIAP();
		case FET:			return new FetIAP();
		case MOLWallet:		return new MOLWalletIAP();
		case Amazon:		return new AmazonIAP();
		default:			return null;
		}
	}
}
