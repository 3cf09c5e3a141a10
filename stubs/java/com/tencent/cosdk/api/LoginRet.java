// Stand-in for the Tencent COSDK com.tencent.cosdk.api.LoginRet.
package com.tencent.cosdk.api;

import com.tencent.cosdk.framework.consts.eFlag;

public class LoginRet {
    public eFlag ret;
    public int error_code;
    public String msg;
    public String p_openid;
    public String p_accesstoken;
}
