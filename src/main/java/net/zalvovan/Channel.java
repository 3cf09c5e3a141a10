package net.zalvovan;

/**
 * Login channels. getValue() names the channel in storage keys and texts, getChannelCode() is the
 * server's channel code, getIdKey() the key of the channel's user ID in the auth server's player
 * JSON, and getPackageName() a class that is present only when the channel's SDK is bundled.
 */
public enum Channel {
	EveryZalvovan("EveryZalvovan", "0", "everyZalvovanKey", "net.zalvovan.impl.EveryZalvovanImpl"),
	Facebook("Facebook", "1", "facebookKey", "com.facebook.Session"),
	AppleGameCenter("AppleGameCenter", "2", "appleGameCenterKey", "com.apple.gamecenter.GameCenter"),
	Kakao("Kakao", "3", "kakaoKey", "com.kakao.api.Kakao"),
	Naver("Naver", "4", "naverKey", "com.nhn.android.naverlogin.OAuthLogin"),
	GooglePlus("GooglePlus", "5", "googlePlusKey", "com.google.android.gms.common.api.GoogleApiClient"),
	QQ("QQ", "6", "qqKey", "com.tencent.msdk.api.WGPlatform"),
	WeChat("WeChat", "7", "weChatKey", "com.tencent.msdk.api.WGPlatform"),
	CO("CO", "8", "coKey", "com.tencent.cosdk.api.COSDKApi");

	private final String value;
	private final String channelCode;
	private final String idKey;
	private final String packageName;

	Channel(String value, String channelCode, String idKey, String packageName) {
		this.value = value;
		this.channelCode = channelCode;
		this.idKey = idKey;
		this.packageName = packageName;
	}

	public String getValue() {
		return value;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public String getIdKey() {
		return idKey;
	}

	public String getPackageName() {
		return packageName;
	}
}
