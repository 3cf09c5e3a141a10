package net.zalvovan.m.billing.neptune.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers for logging, hashing, manifest metadata and simple dialogs.
 */
public class Utility {

	private static boolean isDebuggable = false;
	/**
	 * Grows without bound while debugging is on; only cleared when the process ends.
	 */
	private static StringBuffer logString = new StringBuffer();
	static final String TAG = "Utility";

	/**
	 * Logs and buffers only when debugging is on, so getLog returns an empty string otherwise.
	 */
	public static void logIAP(String tag, String message) {
		if (isDebuggable) {
			Log.i(tag, message);
			logString.append("[" + tag + "] " + message);
			logString.append("\n");
		}
	}

	public static String getLog() {
		return logString.toString();
	}	

	public static boolean getDebuggable() {
		return isDebuggable;
	}

	public static void setDebuggable(boolean debuggable) {
		isDebuggable = debuggable;
	}

	/**
	 * Returns lowercase hex MD5 of the UTF-8 bytes, 32 characters, or an empty string if MD5 or
	 * UTF-8 is unavailable.
	 */
	public static String generateMD5Encoding(String string) {
		String digestStr = "";
		MessageDigest digest = null;
		byte[] digestBytes = null;
		try {
			digest = MessageDigest.getInstance( "MD5" );
			digestBytes = digest.digest( string.getBytes( "UTF-8" ) );
		} catch ( NoSuchAlgorithmException e ) { return digestStr;
		} catch ( UnsupportedEncodingException e1 ) { return digestStr; }
		StringBuilder sb = new StringBuilder( digestBytes.length * 2 );
		for ( byte b : digestBytes ) {
		    // Integer.toHexString omits leading zeros, so bytes below 0x10 get a "0" prefix to
		    // stay two digits.
		    if ( ( b & 0xFF ) < 0x10 ) sb.append( "0" );
		    sb.append( Integer.toHexString( b & 0xFF ) );
		}
		digestStr = sb.toString();
		return digestStr;
	}
	
	/**
	 * Returns null when the package has no meta-data or the key is absent.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo( 
				context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle mData = ai.metaData;
			if (mData != null) {
				return mData.getString(key);
			} else {
				Log.d(TAG, "metaData is null. Unable to get meta data for " + key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void AlertYesNoContinue(Context c, String title, String message) {
		new AlertDialog.Builder(c).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title).setMessage(message).setPositiveButton("Yes",
		            new DialogInterface.OnClickListener(){
		                public void onClick(DialogInterface dialog, int whichButton){
		                    dialog.cancel();
		                }
		            }
				).setNegativeButton("No", null).show();
	}

	/**
	 * Pressing OK terminates the whole process, not just the dialog.
	 */
	public static void AlertExit(Context c, String title, String message) {
		new AlertDialog.Builder(c).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title).setMessage(message).setNeutralButton("OK", 
							new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int whichButton){
			                        System.exit(0);
			                    }
							}
			    ).show();
	}
	
	public static void AlertContinue(Context c, String title, String message) {
		new AlertDialog.Builder(c).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title).setMessage(message).setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton){
		                    }
						}
			    ).show();
	}

	public static void Alert(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(true).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}	
}
