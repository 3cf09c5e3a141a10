// Stand-in for the Naver login SDK com.nhn.android.naverlogin.OAuthLoginDefine (the stand-in makes no network calls).
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
    public static int TIMEOUT = 10000;
}
