// Stand-in for the Tencent COSDK com.tencent.cosdk.api.LogoutRet.
package com.tencent.cosdk.api;

import com.tencent.cosdk.framework.consts.eFlag;

public class LogoutRet {
    public eFlag ret;
    public int error_code;
    public String msg;
}
