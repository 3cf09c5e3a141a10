/*
 * Handles push-service callbacks for the game: each event is logged, then delegated to the
 * superclass or handled here. The registration id is kept in a static field that other code reads
 * through the static getter. Unregistration reaches the game server only when the device is
 * registered there. Two specific error codes open game dialogs on the UI thread unless error
 * dialogs are disabled.
 */
package com.zalvovan.cxgb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.google.gcm.GcmServerUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;

import net.zalvovan.push.GCMIntentService;

public class GCMCustomIntentService extends GCMIntentService
{
    public static boolean registrationPending = false;
    /**
     * When true, onError only logs the error and shows no dialog.
     */
    public static boolean errorDialogsDisabled = false;
    public static boolean isExiting = false;
    
	/**
	 * Shared by the whole process; empty until onRegistered runs.
	 */
	private static String registrationId = "";

    @Override
    protected void onRegistered(Context context, String regId)
    {
		DebugUtil.LogInfo("GCMCustomIntentService", "Device registered: regId = " + regId);
		
		super.onRegistered(context, regId);
		
		// Cached only after the superclass has handled the registration.
		setRegistrationId(regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId)
    {
		DebugUtil.LogInfo("GCMCustomIntentService", "onUnregistered: Device unregistered");
		
		if (GCMRegistrar.isRegisteredOnServer(context))
		{
		    GcmServerUtils.unregisterDevice(context, regId);
		}
		else
		{
			// Not registered on the server, so there is nothing to undo.
		    DebugUtil.LogInfo("GCMCustomIntentService", "Ignoring unregister callback");
		}
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
		DebugUtil.LogDebug("GCMCustomIntentService", "onMessage");

		Bundle extras = intent.getExtras();
		DebugUtil.LogDebug("GCMCustomIntentService", extras.toString());

		super.onMessage(context, intent);
    }

    @Override
    protected void onDeletedMessages(Context context, int total)
    {
    	DebugUtil.LogInfo("GCMCustomIntentService", "Received deleted messages notification, deleted count: " + total);
    }

    @Override
    public void onError(Context context, String error)
    {
    	DebugUtil.LogErr("GCMCustomIntentService", "Received error: " + error);
    	if (GCMCustomIntentService.errorDialogsDisabled)
    	{
    		return;
    	}
     
        // ACCOUNT_MISSING opens dialog 8 through the main handler and AUTHENTICATION_FAILED opens
        // dialog 9 through runOnUiThread, so both dialogs are shown on the UI thread; any other
        // error is only logged.
        if ("ACCOUNT_MISSING".equals(error))
        {
        	GameActivity.mainHandler.post(new Runnable()
        	{
        		public void run()
        		{
        			GameActivity.instance.showDialog(8);
        		}
        	});
        }
        else if ("AUTHENTICATION_FAILED".equals(error))
        {
        	GameActivity.instance.runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			GameActivity.instance.showDialog(9);
        		}
        	});
        }		 
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
    	DebugUtil.LogInfo("GCMCustomIntentService", "Received recoverable error: " + errorId);
		// The superclass result is passed back unchanged.
		return super.onRecoverableError(context, errorId);
    }

	public static String getRegistrationId()
	{
		return registrationId;
	}

	public static void setRegistrationId(String _registrationId)
	{
		registrationId = _registrationId;
	}
}
