// Stand-in for the Tencent MSDK com.tencent.msdk.api.WGPlatform: logs in a local QQ or WeChat test user and
// answers the profile and game-friend queries from an in-memory account (no network); results reach the
// observer on the main thread. A test or the start sets the accounts with setTestAccount and a user cancel
// with setUserCancels.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public class WGPlatform {
    private static final Map<EPlatform, PersonInfo> users = new EnumMap<EPlatform, PersonInfo>(EPlatform.class);
    private static final Map<EPlatform, Vector<PersonInfo>> friendLists = new EnumMap<EPlatform, Vector<PersonInfo>>(EPlatform.class);
    private static boolean userCancels;
    private static MsdkBaseInfo baseInfo;
    private static WGPlatformObserver observer;
    // The platform the local user is logged in with (ePlatform_None when logged out) and its tokens.
    private static EPlatform loggedIn = EPlatform.ePlatform_None;
    private static Vector<TokenRet> tokens = new Vector<TokenRet>();
    private static int tokenCount;
    private static int permission;

    static {
        for (EPlatform platform : new EPlatform[] {EPlatform.ePlatform_QQ, EPlatform.ePlatform_Weixin}) {
            PersonInfo user = new PersonInfo();
            user.openId = platform.name().substring(10) + "OPENID0001";
            user.nickName = platform.name().substring(10) + " Tester";
            setTestAccount(platform, user, new Vector<PersonInfo>());
        }
    }

    public static void setTestAccount(EPlatform platform, PersonInfo user, Vector<PersonInfo> gameFriends) {
        users.put(platform, user);
        friendLists.put(platform, gameFriends == null ? new Vector<PersonInfo>() : gameFriends);
    }

    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    private static void post(Runnable notify) {
        new Handler(Looper.getMainLooper()).post(notify);
    }

    private static void notifyLogin(final LoginRet ret) {
        post(new Runnable() {
            public void run() {
                if (observer != null) {
                    observer.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void Initialized(Activity activity, MsdkBaseInfo info) {
        baseInfo = info;
    }

    /** The local user grants every permission asked for. */
    public static void WGSetPermission(int permissions) {
        permission = permissions;
    }

    /** The permissions the game asked for last. */
    public static int getPermission() {
        return permission;
    }

    public static void WGSetObserver(WGPlatformObserver platformObserver) {
        observer = platformObserver;
    }

    /** The stand-in is never woken by QQ or WeChat, so a launch intent carries nothing for it. */
    public static void handleCallback(Intent intent) {
    }

    /** The test user logs in (flag 0 with the platform's tokens) or cancels (1001 QQ, 2002 WeChat). */
    public static void WGLogin(EPlatform platform) {
        LoginRet ret = new LoginRet();
        ret.platform = platform.ordinal();
        if (baseInfo == null || userCancels) {
            ret.flag = baseInfo == null ? -1 : platform == EPlatform.ePlatform_QQ ? 1001 : 2002;
            ret.desc = baseInfo == null ? "WGPlatform.Initialized was not called" : "user canceled";
        } else {
            loggedIn = platform;
            String token = platform.name().substring(10) + (++tokenCount);
            tokens = new Vector<TokenRet>();
            boolean qq = platform == EPlatform.ePlatform_QQ;
            tokens.add(new TokenRet(qq ? 1 : 3, token + "access"));
            tokens.add(new TokenRet(qq ? 2 : 5, token + (qq ? "pay" : "refresh")));
            fill(ret);
        }
        notifyLogin(ret);
    }

    private static void fill(LoginRet ret) {
        ret.flag = 0;
        ret.desc = "success";
        ret.open_id = users.get(loggedIn).openId;
        ret.token = new Vector<TokenRet>(tokens);
    }

    /** Reports the local login, or flag -2 when no user is logged in. */
    public static void WGLoginWithLocalInfo() {
        LoginRet ret = new LoginRet();
        ret.platform = loggedIn.ordinal();
        if (loggedIn == EPlatform.ePlatform_None) {
            ret.flag = -2;
            ret.desc = "no local login record";
        } else {
            fill(ret);
        }
        notifyLogin(ret);
    }

    public static boolean WGLogout() {
        loggedIn = EPlatform.ePlatform_None;
        tokens = new Vector<TokenRet>();
        return true;
    }

    /** There is no wake-up account in the stand-in, so the local user stays either way. */
    public static void WGSwitchUser(boolean switchToLaunchUser) {
    }

    private static void relation(EPlatform platform, String query, boolean self) {
        final RelationRet ret = new RelationRet();
        ret.platform = platform.ordinal();
        if (loggedIn != platform) {
            ret.flag = -1;
            ret.desc = query + ": not logged in with " + platform;
        } else {
            ret.flag = 0;
            ret.desc = query + " success";
            if (self) {
                ret.persons.add(users.get(platform));
            } else {
                ret.persons.addAll(friendLists.get(platform));
            }
        }
        post(new Runnable() {
            public void run() {
                if (observer != null) {
                    observer.OnRelationNotify(ret);
                }
            }
        });
    }

    public static void WGQueryQQMyInfo() {
        relation(EPlatform.ePlatform_QQ, "QueryQQUserInfo", true);
    }

    public static void WGQueryQQGameFriendsInfo() {
        relation(EPlatform.ePlatform_QQ, "QueryQQFriends", false);
    }

    public static void WGQueryWXMyInfo() {
        relation(EPlatform.ePlatform_Weixin, "QueryWXUserInfo", true);
    }

    public static void WGQueryWXGameFriendsInfo() {
        relation(EPlatform.ePlatform_Weixin, "QueryWXFriends", false);
    }

    /** The pay key of the logged-in user ("" when logged out). */
    public static String WGGetPfKey() {
        return loggedIn == EPlatform.ePlatform_None ? "" : "pfkey-" + users.get(loggedIn).openId + "-" + tokenCount;
    }

    /** The channel string: platform, app id and the pay key it was asked for. */
    public static String WGGetPf(String pfKey) {
        String appId = baseInfo == null ? "" : loggedIn == EPlatform.ePlatform_QQ ? baseInfo.qqAppId : baseInfo.wxAppId;
        return loggedIn.name().substring(10).toLowerCase() + "-" + appId + "-android-" + pfKey;
    }

    public static String WGGetVersion() {
        return "2.x-stand-in";
    }

    public static void onStop() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestory(Activity activity) {
    }

    /** The stand-in's login needs no activity result. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
