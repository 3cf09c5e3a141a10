// Stand-in for the Tencent COSDK com.tencent.cosdk.api.PageRet (the stand-in opens no pages).
package com.tencent.cosdk.api;

public class PageRet {
}
