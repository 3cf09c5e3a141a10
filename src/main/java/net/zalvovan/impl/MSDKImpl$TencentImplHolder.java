package net.zalvovan.impl;

/**
 * Holder idiom: the instance is created lazily, and thread-safely, on first getInstance.
 */
class MSDKImpl$TencentImplHolder {
      static final MSDKImpl instance = new MSDKImpl();

      private MSDKImpl$TencentImplHolder() {}
}
