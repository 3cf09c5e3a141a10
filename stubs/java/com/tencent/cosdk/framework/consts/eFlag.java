// Stand-in for the Tencent COSDK com.tencent.cosdk.framework.consts.eFlag.
package com.tencent.cosdk.framework.consts;

public enum eFlag {
    SUCC, FAIL
}
