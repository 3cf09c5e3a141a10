// Stand-in for the Tencent MSDK com.tencent.msdk.api.LoginRet.
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
    public int platform;
    public int flag;
    public String open_id;
    public String desc;
    public Vector<TokenRet> token = new Vector<TokenRet>();

    @Override
    public String toString() {
        return "LoginRet{platform=" + platform + ", flag=" + flag + ", open_id=" + open_id + ", desc=" + desc + "}";
    }
}
