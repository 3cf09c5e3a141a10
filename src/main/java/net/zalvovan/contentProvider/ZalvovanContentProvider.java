/*
 * Exposes SDK diagnostics and a configuration override to callers through insert, which is used as
 * a command channel: the URI path picks an action and the returned Uri carries the answer. Read
 * actions return Base64-encoded text, while set and reset actions return plain status strings such
 * as "Success". insert first makes sure Configuration has a Context, because the SDK version, game
 * code and zone lookups rely on it. The override is stored through SessionDataManager, and the
 * configuration dump shows both the bundled nmconfiguration XML and that stored override. Query,
 * delete and update do not serve data.
 */
package net.zalvovan.contentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.Settings;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.impl.LogImpl;
import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.util.Utils;

import org.xmlpull.v1.XmlPullParser;

public class ZalvovanContentProvider extends ContentProvider
{
	private String TAG = "ZalvovanContentProvider"; 
	
	
	/**
	 * Command paths are compared case-insensitively against Uri.getPath() in insert.
	 */
	private final String CONFIGURATION_RESET = "/configuration/reset";
	private final String CONFIGURATION_SET = "/configuration/set";
	private final String CONFIGURATION_GET = "/configuration/get"; 
	
	private final String SDKVERSION_GET = "/sdkVersion/get";

	private final String TRACELOG_GET = "/traceLog/get";
	private final String TRACELOG_RESET = "/traceLog/reset";
    
	
	public ZalvovanContentProvider()
	{
	}

	@Override
	public boolean onCreate()
	{
		// Nothing is prepared here; each command takes its Context from getContext() when it runs.
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
	
    /**
     * Collects "key:value" lines for the SDK, game code, app package and version, then one line
     * for each optional library found on the classpath, and returns the text Base64-encoded as a
     * Uri. Optional libraries are probed with Class.forName, so a missing one only drops its line
     * and does not fail the call.
     */
    private Uri makeSDKVersionUri() {
        Context context = getContext();
        if (Configuration.getContext() == null) {
            Log.w(TAG, "Configuration.getContext is null");
            Configuration.setContext(context);
        }

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("netmarbles").append(':').append(Configuration.getSDKVersion());
        stringBuilder.append("\ngameCode").append(':').append(Configuration.getGameCode());

        // -- app version
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            stringBuilder.append("\npackageName").append(':').append(info.packageName);
            stringBuilder.append("\nversionCode").append(':').append(String.valueOf(info.versionCode));
            stringBuilder.append("\nversionName").append(':').append(String.valueOf(info.versionName));
        } catch (Exception e) {
            System.out.println("versionName Fail - " + e.getMessage());
        }

        // -- IAP
        try {
            // The IAP version is read by reflection through a static getVersion, so this compiles
            // without the billing classes; any failure, a missing class included, just omits the
            // line.
            String IAPVersion = (String) Class.forName("net.zalvovan.m.billing.raven.refer.IAP").getDeclaredMethod("getVersion").invoke(null);
            stringBuilder.append("\nIAP").append(':').append(IAPVersion);
        } catch (Exception e) {
            // do nothing
        }

        // -- social
        stringBuilder.append("\nnaver").append(':').append("4.1.1");
        try {
            Class.forName(Channel.Kakao.getPackageName());
            stringBuilder.append("\nkakao").append(':').append("1.3.0");
        } catch (ClassNotFoundException e) {
            // do nothing
        }
        try {
            Class.forName(Channel.GooglePlus.getPackageName());
            // A resource id of 0 is treated as absent, and then no googlePlus line is written.
            int resourceId = Utils.getResourceId(context, "integer", "google_play_services_version");
            if (resourceId != 0)
            	stringBuilder.append("\ngooglePlus").append(':').append(context.getResources().getInteger(resourceId));
        } catch (ClassNotFoundException e) {
            // do nothing
        }
        try {
            Class.forName(Channel.Facebook.getPackageName());
            stringBuilder.append("\nfacebook").append(':').append(Settings.getSdkVersion());
        } catch (ClassNotFoundException e) {
            // do nothing
        }

        net.zalvovan.Log.v(TAG, "sdk version : " + stringBuilder);
        // Base64.DEFAULT wraps long output and ends with a newline; a reader has to Base64-decode
        // the Uri string to recover the text.
        return Uri.parse(Base64.encodeToString(stringBuilder.toString().getBytes(), Base64.DEFAULT));
    }

    /**
     * Flattens a flat properties XML into "tag=text" lines. Each start tag other than properties
     * opens a new line, and text nodes are appended to the current line. Example:
     * <properties><zone>a</zone><useLog>true</useLog></properties> gives "zone=a\nuseLog=true". A
     * parse error stops the walk and returns whatever was built so far.
     */
    private String loadXml(XmlPullParser parser) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            int eventType = 0;
            while ((eventType = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (!tag.equalsIgnoreCase("properties")) {
                            if (stringBuilder.length() != 0) stringBuilder.append("\n");
                            stringBuilder.append(tag).append("=");
                        }
                        break;
                    case XmlPullParser.TEXT:
                        stringBuilder.append(parser.getText());
                        break;
                    default:
                        break;
                }
                // The parser advances at the end of each pass, and getEventType at the top of the
                // loop then reads the new event until END_DOCUMENT.
                parser.next();
            }
        } catch (Exception e) {
            net.zalvovan.Log.w(TAG, "nmconfiguration.xml file parsing fail.");
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    private Uri makeConfigurationUri() {
        Context context = getContext();
        StringBuilder stringBuilder = new StringBuilder();

        // -- xml
        stringBuilder.append("at res/xml/nmconfiguration.xml\n\n");
        // getIdentifier returns 0 when no such resource exists; the dump then holds only the
        // header and, if stored, the custom section.
        int xml_id = context.getResources().getIdentifier("nmconfiguration", "xml", context.getPackageName());
        if (xml_id == 0) {
            net.zalvovan.Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
        } else {
            XmlResourceParser parser = context.getResources().getXml(xml_id);
            stringBuilder.append(loadXml(parser));
        }

        // -- data
        String custom = SessionDataManager.getCustomConfiguration(context);
        if (!TextUtils.isEmpty(custom)) {
            stringBuilder.append("\n\nat custom configuration\n\n");
            // The override is kept in query-string form, so "zone=a&useLog=true&useTraceLog=false"
            // is shown as three lines.
            stringBuilder.append(custom.replaceAll("&", "\n"));
        }

        return Uri.parse(Base64.encodeToString(stringBuilder.toString().getBytes(), Base64.DEFAULT));
    } 
	
	/**
	 * Reads the trace log through LogImpl and returns it Base64-encoded. If an exception occurs,
	 * its message is encoded and returned in place of the log.
	 */
	private Uri getTraceLog(){
    	String list = null;
		try
		{
			list = LogImpl.getInstance().readTraceLog(getContext());
			return Uri.parse(Base64.encodeToString(list.getBytes(), Base64.DEFAULT));
		} catch (Exception e)
		{
			e.printStackTrace();
			return Uri.parse(Base64.encodeToString(e.getMessage().getBytes(), Base64.DEFAULT));
		}
    }
    
	private Uri resetTraceLog(){
		// Writing null through writeTraceLog is the reset. The reply is the plain text "Success",
		// not Base64.
		LogImpl.getInstance().writeTraceLog(getContext(), null);
		return Uri.parse("Success");
    }
	
	/**
	 * data is the raw query of the insert Uri. It is accepted only when it is non-empty and
	 * contains the substrings zone, useLog and useTraceLog anywhere, in any order; their values
	 * are not checked. On rejection the failure message is returned as the Uri text.
	 */
	private Uri setConfiguration(String data){
		net.zalvovan.Log.v(TAG, "data : " + data);
        if (TextUtils.isEmpty(data)) {
            net.zalvovan.Log.w(TAG, "data is null or empty");
            return Uri.parse("Fail. cause of data is null or empty");
        } else if (!data.contains("zone") || !data.contains("useLog") || !data.contains("useTraceLog")) {
            net.zalvovan.Log.w(TAG, "data is wrong : " + data);
            return Uri.parse("Fail. cause of data is wrong : " + data);
        } else {
            SessionDataManager.setCustomConfiguration(getContext(), data);
            return Uri.parse("Success");
        }
	}
	
	private Uri resetConfiguration(){
		// Storing null clears the override that setConfiguration stored.
		SessionDataManager.setCustomConfiguration(getContext(), null);
		return Uri.parse("Success");
	}
	
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri result = null;
		
        // The provider can be called before the app's own code has given Configuration a Context,
        // so the provider's Context is installed here before any command runs.
        if (Configuration.getContext() == null) {
            Log.w(TAG, "Configuration.getContext is null");
            Configuration.setContext(this.getContext());
        }
		
        if(uri == null){
            net.zalvovan.Log.w(TAG, "uri is null");
        } else {
            String path = uri.getPath();
            net.zalvovan.Log.d(TAG, "path " + path);
            
        	// A null uri, an empty path and an unknown path all fall through and return null.
        	if(TextUtils.isEmpty(path)){
        		net.zalvovan.Log.w(TAG, "path is null or emphy");
        	} else if(path.equalsIgnoreCase(SDKVERSION_GET)){
        		net.zalvovan.Log.v(TAG, "Request get sdkVersion");
        		result = makeSDKVersionUri();
        	} else if(path.equalsIgnoreCase(CONFIGURATION_GET)){
        		net.zalvovan.Log.v(TAG, "Request get congifuration");
        		result = makeConfigurationUri();
        	} else if(path.equalsIgnoreCase(TRACELOG_GET)){
        		net.zalvovan.Log.v(TAG, "Request get traceLog");
        		result = getTraceLog();
        	} else if(path.equalsIgnoreCase(CONFIGURATION_RESET)){
        		net.zalvovan.Log.v(TAG, "Request congifuration reset");
        		result = resetConfiguration();
        	} else if(path.equalsIgnoreCase(TRACELOG_RESET)){
        		net.zalvovan.Log.v(TAG, "Request traceLog reset");
        		result = resetTraceLog();
        	} else if(path.equalsIgnoreCase(CONFIGURATION_SET)){
        		net.zalvovan.Log.v(TAG, "Request set congifuration");
        		// Only this command reads the query. For example, path /configuration/set with
        		// query "zone=a&useLog=true&useTraceLog=true" stores that whole query string.
        		result = setConfiguration(uri.getQuery());
        	}
        }
        
		return result;
	}
	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// delete and update are not supported and report -1 in place of a row count.
		return -1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return -1;
	}

}
