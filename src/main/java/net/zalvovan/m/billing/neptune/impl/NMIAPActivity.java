/*
 * Runs a web-based payment flow inside an activity. onCreate picks the server host from manifest
 * meta-data, then builds the WvHelper view, its JavaScript bridge and callback listener, and an
 * SMS receiver. A caller first runs initializeIAP to store the application id and request runtime
 * permissions, then one of the purchase overloads. These check their input, record the transaction
 * and product ids and the orientation, and post either a new order or a stored transaction to the
 * server page. Results come back through HelperListener and PaymentBridge, which read this
 * activity's package-private fields and report to mPurchaseListener. The static mContext is shared
 * with the static flashback checks.
 */
package net.zalvovan.m.billing.neptune.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import net.zalvovan.m.billing.neptune.helper.DataManager;
import net.zalvovan.m.billing.neptune.helper.DeviceManager;
import net.zalvovan.m.billing.neptune.helper.SmsReceiver;
import net.zalvovan.m.billing.neptune.helper.SmsReceiverListener;
import net.zalvovan.m.billing.neptune.helper.Utility;
import net.zalvovan.m.billing.neptune.helper.WvHelper;
import net.zalvovan.m.billing.neptune.listener.OnNMIAPListener;
import net.zalvovan.m.billing.neptune.protocol.ProtocolInformation;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NMIAPActivity extends Activity {
	private static final String TAG = "NMIAPActivity";

	/**
	 * The codes only need to differ from each other, so onRequestPermissionsResult can tell which
	 * single-permission request is answering.
	 */
	private static final int PERMISSIONS_REQUEST_CALL_PHONE = 1024;
	private static final int PERMISSIONS_REQUEST_RECEIVE_SMS = 1025;
	private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1026;

	private static final String VERSION = "1.0.2";
	private static final String ZONE_REL = "https://nmpay.zalvovan.net";
	private static final String ZONE_DEV = "https://nmpay-dev.zalvovan.net";
	private static final String ZONE_ALP = "https://nmpay-alpha.zalvovan.net";

	private static final String URL_MAIN = "/Service/Payment/Main.aspx";
	private static final String URL_FBAK = "/Service/Payment/AutoTransferPayment.aspx";
	private static final String URL_SUCC = "/Service/Payment/Success.aspx";
	
	/**
	 * Static and set only when still null or by isFlashbackTransaction(Context, ...), so it can
	 * refer to an earlier activity instance or another context.
	 */
	static Context mContext = null;
	
	private String mUrlMain;
	private String mUrlFBack;
	private String mUrlSuccess;

	/**
	 * Set by initializeIAP; HelperListener, PaymentBridge and the back key all use it for
	 * DataManager calls.
	 */
	String applicationId;
	/**
	 * Overwritten by every purchase, and replaced by the stored values on the flashback path;
	 * HelperListener checks the server result against these.
	 */
	long transactionId;
	String productId;
	private String marketTid;
	
	/**
	 * Drives orientation in purchase and onResume, and PaymentBridge passes it on to
	 * NMNoticeActivity.
	 */
	boolean mLandscape = false;

	/**
	 * Index 0 and index 2 both follow CALL_PHONE, and index 1 follows RECEIVE_SMS; all start true
	 * until a check clears them.
	 */
	private boolean[] isAllowPerm = {true, true, true};

	WvHelper mHelper;
	private PaymentBridge mBridge;
	
	private HelperListener mHelperListener;
	private SmsReceiverListener mSmsReceiverListener;
	SmsReceiver mReceiver;
	OnNMIAPListener mPurchaseListener;
	
	public static String getVersion(){
		return VERSION;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Utility.logIAP(TAG, "NMIAPActivity onCreate");
    	super.onCreate(savedInstanceState);

		// Later instances keep the first context instead of replacing it.
		if(mContext == null)
			mContext = this;
		setEnvironment();
		prepareActivty();
    }
    
    private void setEnvironment(){
		
		String urlHost = ZONE_REL;
		String curEnv = Utility.getMetaData(this, "net.zalvovan.m.billing.neptune.env");
		// Any other value, including none, selects the release host.
		if (curEnv != null && curEnv.length() > 0 && curEnv.equals("dev")) {
			urlHost = ZONE_DEV;
		} else if (curEnv != null && curEnv.length() > 0 && curEnv.equals("alpha")) {
			urlHost = ZONE_ALP;
		}
		
		mUrlMain = urlHost + URL_MAIN;
		mUrlFBack = urlHost + URL_FBAK;
		mUrlSuccess = urlHost + URL_SUCC;
		
	}
    
    private void prepareActivty(){
		
		mHelper = new WvHelper(this);
		mHelperListener = new HelperListener(this);
		mBridge = new PaymentBridge(this, this);
		mSmsReceiverListener = new SmsReceiverListener() {
			@Override
			public void onReceive(String sender, String smsText) {
				deliverMobileAuthNumber(smsText);
			}
		};
		mReceiver  = new SmsReceiver(mSmsReceiverListener);

		// The success URL given here is the page at which the helper treats the payment as
		// complete.
		mHelper.init(this, mHelperListener, null, mUrlSuccess);
		// The bridge's @JavascriptInterface methods become callable from page script under the
		// name "NMIAP".
		mHelper.enableJavascriptInterface(mBridge, "NMIAP");
		
		LinearLayout layout = new LinearLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);

		// The layout stays empty; HelperListener.onInitialize adds the helper view on top of it.
		setContentView(layout);
	}
	
    /**
	 * send mobile phone message authentication number.
	 * 
	 * @param text : Mobile phone message	
	 */
	final void deliverMobileAuthNumber(String text){
		try{
			// "Msg [A] code [123456]" splits on '[' into "Msg ", "A] code " and "123456]", and
			// element 2 split on ']' gives "123456". A text with fewer than two '[' throws, is
			// caught, and sends nothing to the page.
			String[] array = text.split("\\[");
			String[] authArray = array[2].split("\\]");
			String authCoder = authArray[0];
			
			Utility.logIAP(TAG, "deliver authCoder : " + authCoder);
			mHelper.execJavaScript("CallBackMobileSMS", authCoder);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	final void deliverMobilePhoneNumber(){
		
		String phoneNumber = DeviceManager.getDeviceInfo(this).getPhoneNumber();
		Utility.logIAP(TAG, "phone number : " + phoneNumber);
		
		if (phoneNumber != null && phoneNumber.length() > 0) {
			try{
				// A "+" number drops its first three characters and gains a leading 0:
				// "+821012345678" becomes "01012345678", then "010-1234-5678". A 10-digit
				// "0161234567" uses a 3-digit middle block and becomes "016-123-4567".
				if (phoneNumber.contains("+"))
					phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());
				String number = "";
				number = phoneNumber.substring(0, 3) + "-";
				if(phoneNumber.length() > 10)
					number = number + phoneNumber.substring(3, 7) + "-";
				else
					number = number + phoneNumber.substring(3, 6) + "-";
				number = number + phoneNumber.substring(phoneNumber.length()-4, phoneNumber.length());
				
				Utility.logIAP(TAG, "deliver phoneNumber : " + number);
				mHelper.execJavaScript("CallBackMobilePhoneNumber", number);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return;
	}
	
	final void deliverMobileDeviceType(){
		/* DEVICE IS TABLET OR PHONE */
		String deviceType = "phone";
		// A device is reported as a tablet only when both DeviceManager checks agree.
		if(DeviceManager.isTabletDevice(this))
			if(DeviceManager.isTablet(this))
				deviceType = "tablet";
		
		mHelper.execJavaScript("CallBackDeviceType", deviceType);
		return;
	}
    
	private void purchase(ProtocolInformation pi){
		Utility.logIAP(TAG, "purchase");
		
		// The id stored by initializeIAP replaces whatever the caller's protocol object carried.
		pi.setApplicationId(applicationId);

		transactionId = pi.getTransactionId();
		productId = pi.getProductId();

		mLandscape = pi.isLandscape();
		pi.setBuildVersion(Build.VERSION.SDK_INT);
		
		if (mLandscape) {
			if(Build.VERSION.SDK_INT >= 9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}else{
			if(Build.VERSION.SDK_INT >= 9)	
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// The flashback path resumes a stored transaction. Its tid, pid and data replace the
		// current ids and are posted as GameTID, ItemNumber and Data. A null store reports
		// PARAMETER_INVALIDATE; malformed JSON returns without telling the listener.
		if(pi.isFlashback()){
			String value = "";
			value = DataManager.getTransactions(mContext, applicationId);
			if (value == null){
				NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);
				mPurchaseListener.onPurchase(result, null);
			}else{
				HashMap<String, String> map = new HashMap<String, String>();
				
				try {
					JSONObject json = new JSONObject(value);
					transactionId = json.getLong("tid");
					productId = json.getString("pid");
					String payload = json.getString("data");
					map.put("GameTID", Long.toString(transactionId));
					map.put("ItemNumber", productId);
					map.put("Data", payload);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				mHelper.purchaseWithPostData(mUrlFBack, map);
			}
		}else{
			mHelper.purchaseWithPostData(mUrlMain, pi.toMapData());
		}
		return;
	}
	
	private void checkRuntimePermission(){
	    
	    // Each permission gets its own request, so every result carries exactly one grant, which
	    // is what onRequestPermissionsResult expects.
	    if(!checkPermission(Manifest.permission.CALL_PHONE)){
	      isAllowPerm[0] = false;
	      isAllowPerm[2] = false;
	      String[] perm = {Manifest.permission.CALL_PHONE};
	      System.out.println("permission : " + perm[0]);
	      requestPermissions(perm, PERMISSIONS_REQUEST_CALL_PHONE);
	    }
	    
	    if(!checkPermission(Manifest.permission.RECEIVE_SMS)){
	      isAllowPerm[1] = false;
	      String[] perm = {Manifest.permission.RECEIVE_SMS};
	      System.out.println("permission : " + perm[0]);
	      requestPermissions(perm, PERMISSIONS_REQUEST_RECEIVE_SMS);
	    }
	    
	    // The toast is skipped when nothing had to be requested.
	    if(isAllowPerm[0] && isAllowPerm[1] && isAllowPerm[2])
	      return;
	    
	    if(shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE) && shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)){
	      
	    }else{
	      // The toast appears unless the system expects a rationale for both permissions.
	      Utility.showToast(this, "결제를 위해 전화 걸기 및 관리 작업 수행 또는 SMS 수신 권한이 필요합니다.");
	    }
	  }
	  
	final boolean checkPermission(String permission){
		boolean isavailable = true;
		// Below API 23 permissions are granted at install, so they always count as available.
		if(Build.VERSION.SDK_INT >= 23){
	      if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
	        isavailable = false;
	      }
	    }

		return isavailable;
	}
  
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
	    
		System.out.println("onRequestPermissionsResult");
		// Only single-permission answers are counted, and a denial leaves the flags false.
		if(grantResults.length == 1 ){
			if(requestCode == PERMISSIONS_REQUEST_CALL_PHONE && grantResults[0] == PackageManager.PERMISSION_GRANTED){   
				isAllowPerm[0] = true;
				isAllowPerm[2] = true;
				System.out.println("CALL_PHONE Allowed");
			}else if(requestCode == PERMISSIONS_REQUEST_RECEIVE_SMS && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			    isAllowPerm[1] = true;
			    System.out.println("RECEIVE_SMS Allowed");
			}
		}
	}
	
	/**
	 * Returns false only for a null or empty id; the permission requests do not affect the result.
	 */
	protected boolean initializeIAP(String applicationId, boolean isdebug){
	    
		boolean isSuccess = true;
		
		if(applicationId == null || applicationId.length() == 0)
			isSuccess = false;
		else{
			this.applicationId = applicationId;
			Utility.setDebuggable(isdebug);

			// check runtime permission on SDK version over than API23 
			if(Build.VERSION.SDK_INT >= 23)
			  checkRuntimePermission();
		}
		
		return isSuccess;
	}
	
	/**
	 * Relies on the static mContext, so it needs an earlier onCreate or a call to the Context
	 * overload.
	 */
	protected static boolean isFlashbackTransaction(String applicationId){
		return DataManager.isTransactions(mContext, applicationId);
	}
	
	/**
	 * Replaces the shared static context used by every later DataManager call in this class.
	 */
	protected static boolean isFlashbackTransaction(Context context, String applicationId){
		mContext = context;
		return DataManager.isTransactions(mContext, applicationId);
	}
	
	protected void purchase(long tid, String payload, OnNMIAPListener purchaseListener){
		
		ProtocolInformation pi;
		try {
			pi = new ProtocolInformation(tid, payload);
		} catch (JSONException e) {
			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);
			purchaseListener.onPurchase(result, null);
			return;
		}
		
		// A tid of 0 is rejected unless the payload asks for flashback, because that path takes
		// its tid from storage.
		if(!pi.isFlashback() && tid == 0){
			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);
			purchaseListener.onPurchase(result, null);
		}else{
			mPurchaseListener = purchaseListener;
			purchase(pi);
		}
		return;
	}
	
	protected void purchase(long tid, ProtocolInformation purchaseInfo, OnNMIAPListener purchaseListener){
		if(!purchaseInfo.isFlashback() && tid == 0){
			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);
			purchaseListener.onPurchase(result, null);
		}else{
			// The tid argument overrides any transaction id already in purchaseInfo.
			purchaseInfo.setTransactionId(tid);
			mPurchaseListener = purchaseListener;
			purchase(purchaseInfo);
		}

		return;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The cancel is reported and the key still goes to super, whose default back handling
		// finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Utility.logIAP(TAG,  "Back Key Event");
			DataManager.getTransactions(mContext, applicationId);

			NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PURCHASE_CANCELD);
			mPurchaseListener.onPurchase(result, null);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// The sensor constants differ from the fixed ones compared here, so once a sensor
		// orientation is requested it is re-applied on every resume.
		if(this.mLandscape && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			if(Build.VERSION.SDK_INT >= 9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}else if(!this.mLandscape && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			if(Build.VERSION.SDK_INT >= 9){	
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		
		super.onResume();
	}
	
}
