// Stand-in for the Tencent MSDK com.tencent.msdk.api.MsdkBaseInfo.
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String wxAppKey;
    public String offerId;
}
