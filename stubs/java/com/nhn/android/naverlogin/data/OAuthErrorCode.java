// Stand-in for the Naver login SDK com.nhn.android.naverlogin.data.OAuthErrorCode.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    CLIENT_USER_CANCEL
}
