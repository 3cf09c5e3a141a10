// Stand-in for the Tencent COSDK com.tencent.cosdk.api.PayRet.
package com.tencent.cosdk.api;

import com.tencent.cosdk.framework.consts.eFlag;

public class PayRet {
    public eFlag ret;
    public int error_code;
    public String msg;
    public String pay_order;
}
