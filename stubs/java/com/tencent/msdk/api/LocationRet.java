// Stand-in for the Tencent MSDK com.tencent.msdk.api.LocationRet (the stand-in never sends one).
package com.tencent.msdk.api;

public class LocationRet {
}
