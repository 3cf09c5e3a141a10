package net.zalvovan.impl;

import net.zalvovan.Result;

/**
 * Receives code 0 on success, 65537 when WGLogout returns false, and 196611 when MSDK is absent.
 */
public interface MSDKImpl$SignOutCallback {
    void onSignOut(Result result);
}
