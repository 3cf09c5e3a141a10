/*
 * Wraps the COSDK login, logout, payment and activity-lifecycle calls for the CO channel in one
 * process-wide instance. initialize registers a single SDK listener. It passes each event first to
 * an optional outside listener, then turns login and logout results into Result callbacks and
 * payment results into a broadcast limited to this package. signIn, autoSignIn and signOut store
 * the caller's callback in a field and start the SDK call, and the notify handlers later answer
 * from those fields. Sign-in callbacks fire once and are then cleared, while the sign-out callback
 * stays registered.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.cosdk.api.COSDKApi;
import com.tencent.cosdk.api.COSDKListener;
import com.tencent.cosdk.api.LoginRet;
import com.tencent.cosdk.api.LogoutRet;
import com.tencent.cosdk.api.PageRet;
import com.tencent.cosdk.api.PayRet;
import com.tencent.cosdk.framework.consts.eFlag;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.util.Utils;

public class COImpl {
	final String TAG = COImpl.class.getSimpleName();
	
    /**
     * Meta-data keys read through Utils.getMetaDataString by the getters below.
     */
    public static final String KEY_COSDK_GLOBAL_APP_ID = "cosdk.global.app.id";
    public static final String KEY_COSDK_GLOBAL_APP_KEY = "cosdk.global.app.key";
    public static final String KEY_COSDK_APP_SECRET = "cosdk.global.app.secret";
	
	/**
	 * Interactive and automatic sign-in are held apart so both can be pending at once.
	 * onLoginNotify then answers each with the same result.
	 */
	private SignInCallback signInCallback;
	private SignInCallback autoSignInCallback;
	
	/**
	 * Never cleared, so every later logout notification reaches it, including logouts this class
	 * did not start.
	 */
	private SignOutCallback signOutCallback;
	
	/**
	 * Receives each SDK event before this class handles it. When null, the event is only handled
	 * here.
	 */
	COSDKListener cosdkListener;
	
	/**
	 * Returns null when context is null, and otherwise returns whatever the meta-data lookup
	 * yields. The two getters below follow the same pattern.
	 */
	public String getGlobalAppID(Context context) {
		String result = null;
		
        if (context == null) {
        	Log.e(TAG, "context is null");
        	
        } else {
        	result = Utils.getMetaDataString(context, KEY_COSDK_GLOBAL_APP_ID);
        }
        
        return result;
	}
	
	public String getGlobalAppKey(Context context) {
		String result = null;
		
        if (context == null) {
        	Log.e(TAG, "context is null");
        	
        } else {
        	result = Utils.getMetaDataString(context, KEY_COSDK_GLOBAL_APP_KEY);
        }
        
        return result;
	}	
	
	public String getAppSecret(Context context) {
		String result = null;
		
        if (context == null) {
        	Log.e(TAG, "context is null");
        	
        } else {
        	result = Utils.getMetaDataString(context, KEY_COSDK_APP_SECRET);
        }
        
        return result;
	}
	
	/**
	 * Returns false only for a null activity. Calling it again initializes the SDK again and
	 * replaces the registered listener.
	 */
	public boolean initialize(Activity activity) {
		boolean result = false;
		
        if (activity == null) {
        	Log.e(TAG, "activity is null");
        	
        } else {
        	COSDKApi.init(activity);
        	
        	// Forward every COSDK event to the external listener, then handle it here
        	COSDKApi.setListener(new COSDKListener() {
        		@Override
        		public void OnPayNotify(PayRet payRet) {
        			Log.v(TAG, "OnPayNotify " + payRet);
        			
        			if (cosdkListener != null) {
        				cosdkListener.OnPayNotify(payRet);
        			}
        			
        			// The broadcast is sent whether or not an outside listener exists.
        			broadcastPayRetForIAP(payRet);
        		}
        		
        		@Override
        		public void OnPageClosed(PageRet pageRet) {
        			Log.v(TAG, "OnPageClosed " + pageRet);
        			
                	if (cosdkListener != null) {
        				cosdkListener.OnPageClosed(pageRet);
        			}
        		}
        		
        		@Override
        		public void OnLogoutNotify(LogoutRet logoutRet) {
        			Log.v(TAG, "OnLogoutNotify " + logoutRet);
        			
                	if (cosdkListener != null) {
        				cosdkListener.OnLogoutNotify(logoutRet);
        			}
                	
                	onLogoutNotify(logoutRet);
        		}
        		
        		@Override
        		public void OnLoginNotify(LoginRet loginRet) {
        			Log.v(TAG, "OnLoginNotify " + loginRet);
        			
                	if (cosdkListener != null) {
        				cosdkListener.OnLoginNotify(loginRet);
        			}
        			
                	onLoginNotify(loginRet);
        		}
            });

        	result = true;
        }
        
		return result;
	}
	
    public void setCOSDKListener(COSDKListener cosdkListener) {
    	Log.v(TAG, "previous cosdkListener : " + this.cosdkListener);
    	this.cosdkListener = cosdkListener;
    	Log.v(TAG, "after cosdkListener : " + this.cosdkListener);
    	
    	Log.v(TAG, "cosdkListener was set");
    }	
	
    /**
     * Checks run in order: SDK presence (196611), then a non-empty channel ID (196609), and only
     * then login. With a null callback, login still starts, and its result reaches only callbacks
     * already stored.
     */
    public void autoSignIn(SignInCallback signInCallback) {
    	if (!Utils.checkSDK(Channel.CO)) {
    		Log.v(TAG, "COSDK not found");
    		
    		if (signInCallback != null) {
                signInCallback.onSignIn(new Result(196611, "COSDK not found"), null, null);
    		}
    		
    	} else {
    		if (TextUtils.isEmpty(SessionImpl.getInstance().getChannelID(Channel.CO))) {
                Log.w(TAG, "channelID is null");
                
    			if (signInCallback != null) {
                    signInCallback.onSignIn(new Result(196609, "channelID is null. couldn't execute login process"), null, null);
    			}
                
    		} else {
    			if(signInCallback == null) {
	    			Log.w(TAG, "signInCallback is null");
	    			
    			} else {
    				Log.v(TAG, "previous autoSignInCallback : " + this.autoSignInCallback);
    				// A callback still pending from an earlier call is replaced without being
    				// called.
    				this.autoSignInCallback = signInCallback;
    				Log.v(TAG, "after autoSignInCallback : " + this.autoSignInCallback);
    				
	    			Log.v(TAG, "autoSignInCallback was set");
    			}
    			
    			COSDKApi.login("autoSignIn");
    		}
    	}
    }
    
	/**
	 * Unlike autoSignIn, no channel ID check is done before login.
	 */
	public void signIn(SignInCallback signInCallback) {
    	if (!Utils.checkSDK(Channel.CO)) {
    		Log.v(TAG, "COSDK not found");
    		
    		if (signInCallback != null) {
                signInCallback.onSignIn(new Result(196611, "COSDK not found"), null, null);
    		}
    		
    	} else {
	    	if (signInCallback == null) {
	    		Log.w(TAG, "signInCallback is null");
	    		
	    	} else {
				Log.v(TAG, "previous signInCallback : " + this.signInCallback);
				this.signInCallback = signInCallback;
				Log.v(TAG, "after signInCallback : " + this.signInCallback);
				
				Log.v(TAG, "signInCallback was set");
	    	}
	    	
	    	COSDKApi.login("signIn");
    	}
	}    

	public void signOut(SignOutCallback signOutCallback) {
    	if (!Utils.checkSDK(Channel.CO)) {
    		Log.v(TAG, "COSDK not found");
    		
    		if (signOutCallback != null) {
    			signOutCallback.onSignOut(new Result(196611, "COSDK not found"));
    		}
    		
    	} else {
	    	if (signOutCallback == null) {
	    		Log.w(TAG, "signOutCallback is null");
	    		
	    	} else {
				Log.v(TAG, "previous signOutCallback : " + this.signOutCallback);
				this.signOutCallback = signOutCallback;
				Log.v(TAG, "after signOutCallback : " + signOutCallback);
				
				Log.v(TAG, "signOutCallback was set");
	    	}
	    	
	    	COSDKApi.logout("signOut");
    	}
	}

	/**
	 * The broadcast always carries a result; a null payRet becomes a FAIL result. setPackage keeps
	 * the intent inside this app's package.
	 */
	final void broadcastPayRetForIAP(PayRet payRet) {
    	Context context = SessionImpl.getInstance().getApplicationContext();		
		
		if (context == null) {
	    	Log.e(TAG, "context is null");
	    	
	    } else {
	    	if(payRet == null) {
	    		Log.e(TAG, "payRet is null");
	    		
	    		payRet = new PayRet();
	    		payRet.ret = eFlag.FAIL;
	    		payRet.msg = "payRet is null";
	    	}
	    	
	    	final Intent intent = new Intent("net.zalvovan.m.billing.raven.cn.cosdk.ACTION_PURCHASED");
	    	intent.setPackage(context.getPackageName());
	    	
	    	// Only SUCC sets eFlag to true. FAIL and any other value give false.
	    	switch (payRet.ret) {
			case SUCC:
				intent.putExtra("eFlag", true);
				break;
				
			case FAIL:
			default:				
				intent.putExtra("eFlag", false);
				break;
			}
	        
	        intent.putExtra("error_code", payRet.error_code);
	        intent.putExtra("msg", payRet.msg);
	        intent.putExtra("pay_order", payRet.pay_order);
	        // appid is read from meta-data on every broadcast, so it is null when the key is
	        // absent.
	        intent.putExtra("appid", getGlobalAppID(context));
	        
	        context.sendBroadcast(intent);
	    }
	}
	
	/**
	 * A null result or FAIL reports 65538, and SUCC reports 0. The callback is never cleared.
	 */
	final void onLogoutNotify(LogoutRet logoutRet) {
    	if(logoutRet == null) {
    		Log.e(TAG, "logoutRet is null");
    		
    		if(signOutCallback != null) {
    			Result result = new Result(65538, "logoutRet is null");
    			signOutCallback.onSignOut(result);
    		}
    		
    	} else {
	    	// A ret that is neither SUCC nor FAIL fires no callback.
	    	switch (logoutRet.ret) {
			case SUCC: {
	    		if(signOutCallback != null) {
	    			Result result = new Result(0, "Success");
	    			signOutCallback.onSignOut(result);
	    		}
			}
				break;

			case FAIL: {
		    	String tmp = "errorCode : " + logoutRet.error_code + ", message : " + logoutRet.msg;
		    	Log.e(TAG, tmp);
		    	
	    		if(signOutCallback != null) {
	    			Result result = new Result(65538, tmp);
	    			signOutCallback.onSignOut(result);
	    		}
			}
				break;
	    	}
    	}
	}
	
	/**
	 * Each pending callback is called once and cleared right after, so a later notification
	 * without a new sign-in call reaches nothing. A ret other than SUCC or FAIL leaves both
	 * callbacks pending.
	 */
	final void onLoginNotify(LoginRet loginRet) {
    	if(loginRet == null) {
    		Log.e(TAG, "loginRet is null");

    		if(signInCallback != null) {
    			Result result = new Result(65538, "loginRet is null");
    			
	            signInCallback.onSignIn(result, null, null);
	            signInCallback = null;    			
    		}
    		
    		if(autoSignInCallback != null) {
    			Result result = new Result(65538, "loginRet is null");
    			
    			autoSignInCallback.onSignIn(result, null, null);
    			autoSignInCallback = null;
    		}
    		
    	} else {
	    	switch (loginRet.ret) {
			case SUCC: {
                // The SDK open id is reported as the user key, together with the access token, and
                // only on success.
                String userKey = loginRet.p_openid;
                String accessToken = loginRet.p_accesstoken;
                
                Log.d(TAG, "userKey : " + userKey);
                
        		if(signInCallback != null) {
	    			Result result = new Result(0, "Success");
	    			
        			signInCallback.onSignIn(result, userKey, accessToken);
        			signInCallback = null;
        		}
        		
        		if(autoSignInCallback != null) {
        			Result result = new Result(0, "Success");
        			
        			autoSignInCallback.onSignIn(result, userKey, accessToken);
        			autoSignInCallback = null;
        		}
			}
				break;
				
			case FAIL: {
                int errorCode = loginRet.error_code;
                String tmp = null;
                Result result = null;
                
	            // For example, error_code -10108 yields Result(131073, "user canceled"), while
	            // error_code -1 with msg "x" yields Result(65538, "errorCode : -1, message : x").
	            switch(errorCode) {
	            // COSDK error code for a login cancelled by the user
	            case -10108:
	            	tmp = "user canceled";
	            	Log.d(TAG, tmp);
	            	
	            	result = new Result(131073, tmp);
	            	break;
	            	
	            default:
	            	tmp = "errorCode : " + errorCode + ", message : " + loginRet.msg;
	            	result = new Result(65538, tmp);
	            	break;
	            }
                
        		if(signInCallback != null) {
                    signInCallback.onSignIn(result, null, null);
                    signInCallback = null;        			
        		}
        		
        		if(autoSignInCallback != null) {
        			autoSignInCallback.onSignIn(result, null, null);
        			autoSignInCallback = null;
        		}
			}
				break;		
	    	}
    	}
	}	
	
	/**
	 * Each lifecycle forwarder works only when the SDK is present. It passes the activity stored
	 * in SessionImpl, not one from the caller, and a null activity is logged and skipped.
	 */
	public void onStop() {
    	if (Utils.checkSDK(Channel.CO)) {
    		Activity activity = SessionImpl.getInstance().getActivity();
    		
    		if (activity == null) {
    			Log.e(TAG, "activity is null");
    			
    		} else {
	    		COSDKApi.onStop(activity);
    		}
    	}
	}
	
	public void onResume() {
    	if (Utils.checkSDK(Channel.CO)) {
    		Activity activity = SessionImpl.getInstance().getActivity();
    		
    		if (activity == null) {
    			Log.e(TAG, "activity is null");
    			
    		} else {
	    		COSDKApi.onResume(activity);
    		}
    	}
	}
	
	public void onPause() {
    	if (Utils.checkSDK(Channel.CO)) {
    		Activity activity = SessionImpl.getInstance().getActivity();
    		
    		if (activity == null) {
    			Log.e(TAG, "activity is null");
    			
    		} else {
	    		COSDKApi.onPause(activity);
    		}
    	}
	}
	
	public void onDestroy() {
    	if (Utils.checkSDK(Channel.CO)) {
    		Activity activity = SessionImpl.getInstance().getActivity();
    		
    		if (activity == null) {
    			Log.e(TAG, "activity is null");
    			
    		} else {
	    		COSDKApi.onDestroy(activity);
    		}
    	}
	}		
	
	/**
	 * Forwarded unchanged. Unlike the lifecycle methods, no activity is needed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (Utils.checkSDK(Channel.CO)) {
    		COSDKApi.onActivityResult(requestCode, resultCode, data);
    	}
	}
	
	/**
	 * The holder class is loaded on the first call, so the instance is created lazily, and JVM
	 * class initialization makes that creation thread-safe.
	 */
	public static COImpl getInstance() {
        return COImplHolder.instance;
    }

	static class COImplHolder {
	    static final COImpl instance = new COImpl();
	    
	    private COImplHolder() { }
	}

	/**
	 * userKey and accessToken are non-null only on successful sign-in. Every failure passes null
	 * for both.
	 */
	public interface SignInCallback {
	    void onSignIn(Result result, String userKey, String accessToken);
	}

	public interface SignOutCallback {
	    void onSignOut(Result result);
	}
}
