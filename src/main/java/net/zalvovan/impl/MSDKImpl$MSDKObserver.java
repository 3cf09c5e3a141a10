/*
 * Relays WGPlatform notifications to MSDKImpl. Each callback logs the event and forwards it
 * unchanged to the optional external observer held in impl.wgPlatformObserver, and skips that step
 * when the field is null. Login and relation results also go on to impl's own handlers, after the
 * external observer has seen them, so that pending sign-in callbacks and friend or profile
 * listeners are completed. The field is read on every call, so the external observer may be set or
 * replaced at any time after registration.
 */
package net.zalvovan.impl;

import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.remote.api.RelationRet;

import net.zalvovan.Log;

public class MSDKImpl$MSDKObserver implements WGPlatformObserver {

    /**
     * Instance whose external observer and handlers receive every notification; set once, when
     * initialize constructs this observer.
     */
    final MSDKImpl impl;

    public MSDKImpl$MSDKObserver(MSDKImpl impl) {
        this.impl = impl;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        Log.d(MSDKImpl.TAG, "OnCrashExtMessageNotify");
        // Returns whatever text the external observer supplies, or null when none is registered.
        return null != impl.wgPlatformObserver ? impl.wgPlatformObserver.OnCrashExtMessageNotify() : null;
    }

    @Override
    public void OnFeedbackNotify(int flag, String desc) {
        Log.d(MSDKImpl.TAG, "OnFeedbackNotify. flag : " + flag + ", desc " + desc);
        if (null != impl.wgPlatformObserver) {
            impl.wgPlatformObserver.OnFeedbackNotify(flag, desc);
        }
    }

    @Override
    public void OnLocationGotNotify(LocationRet ret) {
        Log.d(MSDKImpl.TAG, "OnLocationGotNotify : " + ret.toString());
        if (null != impl.wgPlatformObserver) {
            impl.wgPlatformObserver.OnLocationGotNotify(ret);
        }
    }

    @Override
    public void OnLocationNotify(RelationRet ret) {
        Log.d(MSDKImpl.TAG, "OnLocationNotify : " + ret.toString());
        if (null != impl.wgPlatformObserver) {
            impl.wgPlatformObserver.OnLocationNotify(ret);
        }
    }

    @Override
    public void OnLoginNotify(LoginRet loginRet) {
        Log.d(MSDKImpl.TAG, "OnLoginNotify");
        if (null != impl.wgPlatformObserver) {
            impl.wgPlatformObserver.OnLoginNotify(loginRet);
        }
        // Runs after the external observer and regardless of whether one exists, so MSDKImpl's
        // pending sign-in callbacks are always answered and cleared.
        impl.onLoginNotify(loginRet);
    }

    @Override
    public void OnRelationNotify(RelationRet relationRet) {
        Log.d(MSDKImpl.TAG, "OnRelationNotify");
        if (null != impl.wgPlatformObserver) {
            impl.wgPlatformObserver.OnRelationNotify(relationRet);
        }
        // Drives MSDKImpl's profile and friend listeners; for friend queries this may start a
        // further server request before any listener is answered.
        impl.onRelationNotify(relationRet);
    }

    @Override
    public void OnShareNotify(ShareRet ret) {
        Log.d(MSDKImpl.TAG, "OnShareNotify : " + ret.toString());
        if (null != impl.wgPlatformObserver) {
            impl.wgPlatformObserver.OnShareNotify(ret);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.d(MSDKImpl.TAG, "OnWakeupNotify : " + ret);
        if (null != impl.wgPlatformObserver) {
            impl.wgPlatformObserver.OnWakeupNotify(ret);
        }
    }
}
