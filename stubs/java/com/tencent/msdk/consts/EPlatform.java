// Stand-in for the Tencent MSDK com.tencent.msdk.consts.EPlatform (the int value is the ordinal).
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_None, ePlatform_Weixin, ePlatform_QQ;

    public static EPlatform getEnum(int value) {
        return value > 0 && value < values().length ? values()[value] : ePlatform_None;
    }
}
