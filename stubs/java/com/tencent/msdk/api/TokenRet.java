// Stand-in for the Tencent MSDK com.tencent.msdk.api.TokenRet (type 1 QQ access, 2 QQ pay, 3 WeChat access,
// 5 WeChat refresh).
package com.tencent.msdk.api;

public class TokenRet {
    public int type;
    public String value;

    TokenRet(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
