package net.zalvovan.m.billing.raven.refer;

import net.zalvovan.m.billing.neptune.impl.NMIAPActivity;

/**
 * The store backends IAPFactory can create. getType is the store name callers pass in and that
 * purchases are stamped with.
 */
public enum StoreType {
	Dummy("Dummy", IAP.getVersion()),
	NStore("NStore", IAP.getVersion()),
	TStore("TStore", IAP.getVersion()),
	KakaoMarket("KakaoMarket", IAP.getVersion()),
	NMPay("NMPay", NMIAPActivity.getVersion()),
	OneTwoCall("OneTwoCall", IAP.getVersion()),
	TMoney("TMoney", IAP.getVersion()),
	True("True", IAP.getVersion()),
	Cayenne("Cayenne", IAP.getVersion()),
	FET("FET", IAP.getVersion()),
	MOLWallet("MOLWallet", IAP.getVersion()),
	Amazon("Amazon", IAP.getVersion());

	private String type;
	private String version;

	StoreType(String type, String version) {
		this.type = type;
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Matches the name without regard to case; an unknown or null name gives null.
	 */
	public static StoreType getType(String type) {
		for (StoreType value : values()) {
			if (value.type.equalsIgnoreCase(type)) {
				return value;
			}
		}
		return null;
	}
}
