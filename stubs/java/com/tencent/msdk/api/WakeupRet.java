// Stand-in for the Tencent MSDK com.tencent.msdk.api.WakeupRet (the stand-in never sends one).
package com.tencent.msdk.api;

public class WakeupRet {
}
