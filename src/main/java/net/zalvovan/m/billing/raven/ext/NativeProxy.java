/*
 * Gives Unity static entry points that each fetch one shared NativeProxy, make sure it holds a
 * NativeIAP, and pass the arguments on unchanged to the NativeIAP method of the same name. Both
 * objects are created lazily with new on first use and then kept for the rest of the process.
 * Replies to Unity come from NativeIAP, not from here.
 */
package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

public class NativeProxy extends Activity {

    /**
     * Created by get on first use and never cleared, so every call shares the same NativeIAP.
     */
    static NativeProxy theInstance = null;

    private NativeIAP nativeIAP = null;

    private static final String TAG = "NativeProxy";

    /**
     * Creates the NativeIAP on first need; each forwarding method calls this before using
     * instance.nativeIAP, which would otherwise be null.
     */
    private static void checkNativeIAP(){
        NativeProxy instance = NativeProxy.get();
        if(instance == null) return;

        if(instance.nativeIAP == null)
            instance.nativeIAP = new NativeIAP();
    }
    /**
     * Only prints to standard output, giving Unity a way to check that the Java plugin can be
     * called.
     */
    public static void pluginTest(String test){
        System.out.println("called android pluginTest!!! " + test);
    }
    /**
     * Also prints the target object and callback before forwarding.
     */
    public static void getVersion(final String objectName, final String callback){
        NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();

        System.out.println("called android getVersion!!! " + objectName + " , " + callback);

        instance.nativeIAP.getVersion(objectName, callback);
    }
    public static void setSkuZone(final String zone) {
    	NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();
        instance.nativeIAP.setSkuZone(zone);
    }
    public static void startupSkuService(Activity activity, String storeType, final String zone) {
    	NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();
        instance.nativeIAP.startupSkuService(activity, storeType, zone);
    }
    
    public static void createIAP(String storeType, boolean isTest, final String objectName, final String callback) {
    	NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();
        instance.nativeIAP.createIAP(storeType, isTest, objectName, callback);
    }
    
    public static void initialize(Activity activity, String gameCode, final String objectName, final String callback) {
        NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();
        instance.nativeIAP.initialize(activity, gameCode, objectName, callback);
    }

    public static void getRemainTransactions(Activity activity, final String objectName, final String callback) {
    	NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();
        instance.nativeIAP.getRemainTransactions(activity, objectName, callback);
    }

    public static void purchase(Activity activity, String userId, long itemNo, final String objectName, final String callback) {
    	NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();
        instance.nativeIAP.purchase(activity, userId, itemNo, objectName, callback);
    }

    public static void consumeItems(Activity activity, String purchases, final String objectName, final String callback) {
    	NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();
        instance.nativeIAP.consumeItems(activity, purchases, objectName, callback);
    }
    
    public static void skuList(Activity activity, String source, final String objectName, final String callback) {
    	NativeProxy instance = NativeProxy.get();

        NativeProxy.checkNativeIAP();
        instance.nativeIAP.skuList(activity, source, objectName, callback);
    }
    
    /**
     * Lazily creates the single instance with new; checkNativeIAP and every forwarding method
     * obtain it through here.
     */
    private static NativeProxy get(){
        if(theInstance == null){
            theInstance = new NativeProxy();
        }
        return theInstance;
    }

}
