/*
 * Declares an object whose constructor and every method, static ones included, throw
 * java.lang.Error as soon as they run, so no instance can be built and no call returns normally.
 * The fields are typed slots with Java defaults: a session, channel connect options and their
 * listeners, dialog pieces, user and channel identifiers, and billing listeners with a store type
 * and a transaction id. The class has no superclass, so methods named like Android Activity
 * callbacks are ordinary methods that the platform does not invoke. Error is not a subclass of
 * Exception, so a caller that catches only Exception will see it propagate.
 */
package net.zalvovan.uiview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Session;

import com.mobileapptracker.MobileAppTracker;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.StoreType;

/**
 * Extends only Object and implements no interface, so onClick, run and onKeyDown cannot be handed
 * to code expecting a DialogInterface.OnClickListener, a Runnable or an Activity.
 */
public class QuDaoActivity  {

	/**
	 * Public instance field that nothing here assigns, so it keeps its default of null on any
	 * instance.
	 */
	public MobileAppTracker mobileAppTracker;

	/**
	 * Throws Error on every call, and a subclass constructor must chain here through super(), so
	 * subclassing does not produce a usable instance either.
	 */
	public QuDaoActivity() {
		throw new Error("Unresolved compilation problems: \n\tThe declared package \"com.zalvovan.wahu\" does not match the expected package \"net.zalvovan.uiview\"\n\tThe import net.zalvovan.m cannot be resolved\n\tThe import net.zalvovan.m cannot be resolved\n\tThe import net.zalvovan.m cannot be resolved\n\tThe import net.zalvovan.m cannot be resolved\n\tThe import net.zalvovan.m cannot be resolved\n\tThe import net.zalvovan.m cannot be resolved\n\tThe import net.zalvovan.m cannot be resolved\n\tThe import net.zalvovan.m cannot be resolved\n\tThe import com.igaworks cannot be resolved\n\tThe import com.igaworks cannot be resolved\n\tThe import com.mobileapptracker cannot be resolved\n\tThe import com.sqage cannot be resolved\n\tThe import com.sqage cannot be resolved\n\tThe public type QuDaoActivity must be defined in its own file\n\tOgreInstanceActivity cannot be resolved to a type\n\tMobileAppTracker cannot be resolved to a type\n\tOgreInstanceActivity cannot be resolved to a type\n\tThe method getApplicationContext() is undefined for the type new Runnable(){}\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tmBackKeyHandler cannot be resolved\n\tinstance cannot be resolved\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tDATATYPE_LOGIN cannot be resolved to a variable\n\tDATATYPE_LOGIN cannot be resolved to a variable\n\tOnConsumeItemsListener cannot be resolved to a type\n\tOnGetRemainTransactionsListener cannot be resolved to a type\n\tOnPurchaseListener cannot be resolved to a type\n\tString literal is not properly closed by a double-quote\n\tOnInitializeListener cannot be resolved to a type\n\tPurchase cannot be resolved to a type\n\tPurchase cannot be resolved to a type\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tIAP cannot be resolved\n\tStoreType cannot be resolved to a type\n\tStoreType cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tSyntax error, insert \"}\" to complete ClassBody\n\tSyntax error on tokens, delete these tokens\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tmBackKeyHandler cannot be resolved\n\tmBackKeyHandler cannot be resolved\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tmBackKeyHandler cannot be resolved\n\tmBackKeyHandler cannot be resolved\n\tmBackKeyHandler cannot be resolved\n\tIgawCommon cannot be resolved\n\tmBackKeyHandler cannot be resolved\n\tIgawAdbrix cannot be resolved\n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n\tstr cannot be resolved to a variable\n\tstr cannot be resolved to a variable\n\tSyntax error on token \"}\", delete this token\n\tThe method onKeyDown(int, KeyEvent) of type QuDaoActivity must override or implement a supertype method\n\tThe method createSession(Activity) in the type Session is not applicable for the arguments (QuDaoActivity)\n\tTAG cannot be resolved to a variable\n\tSyntax error, insert \"}\" to complete ClassBody\n\tDuplicate method onClick(DialogInterface, int) in type QuDaoActivity\n\tDuplicate field QuDaoActivity.dlg\n\tThe constructor AlertDialog.Builder(QuDaoActivity) is undefined\n\tDuplicate field QuDaoActivity.buf\n\tSyntax error on token \"}\", delete this token\n\tSyntax error, insert \"}\" to complete ClassBody\n\tDuplicate method onClick(DialogInterface, int) in type QuDaoActivity\n\tDuplicate field QuDaoActivity.dlg\n\tThe constructor AlertDialog.Builder(QuDaoActivity) is undefined\n\tDuplicate field QuDaoActivity.buf\n\tSyntax error on token \"}\", delete this token\n\tOgreInstanceActivity cannot be resolved to a type\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tDATATYPE_CLOSE_GAMEREVIEW cannot be resolved to a variable\n\tDATATYPE_OPEN_GAMEREVIEW cannot be resolved to a variable\n\tDATATYPE_CLOSE_GAMEREVIEW cannot be resolved to a variable\n\tDATATYPE_CLOSE_GAMEREVIEW cannot be resolved to a variable\n");
	}

	/**
	 * Without a superclass this does not override anything, and it throws Error before reading
	 * savedInstanceState, so a null or filled bundle makes no difference.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		throw new Error("Unresolved compilation problems: \n\tOgreInstanceActivity cannot be resolved to a type\n\tThe method getApplicationContext() is undefined for the type new Runnable(){}\n");
	}
	

	/**
	 * Throws Error before looking at either string, so null or empty arguments change nothing.
	 */
	private void SecurityLoginGame(String mpackStartGame,String mpackEndGame){
		throw new Error("Unresolved compilation problem: \n\tTAG cannot be resolved to a variable\n");
	}
	
	public void openSDKLogin(){
		throw new Error("Unresolved compilation problem: \n\tmBackKeyHandler cannot be resolved\n");
	}
	//判断开发证书
	public  void DetectAppFalsification(){
		throw new Error("Unresolved compilation problem: \n");
	}
	public  void closeAllWebVeiw(){
		throw new Error("Unresolved compilation problems: \n\tmBackKeyHandler cannot be resolved\n\tinstance cannot be resolved\n");
	}
	/**
	 * Throws Error whatever argruments holds.
	 */
	public  void AgreUsergruments(String argruments){
		throw new Error("Unresolved compilation problems: \n\tmBackKeyHandler cannot be resolved\n\tTAG cannot be resolved to a variable\n");
	}
	
	/**
	 * The parameter named Channel shadows the imported Channel type inside this method, so the
	 * name refers to the String argument here.
	 */
	public void ConnectToChannelDuringGame(String Channel){
		throw new Error("Unresolved compilation problem: \n\tmBackKeyHandler cannot be resolved\n");
	}
	public void SocialSuccessInvite(String SocialSite){
		throw new Error("Unresolved compilation problem: \n\tTAG cannot be resolved to a variable\n");
	}
	public void ResetSessionLogin(){
		throw new Error("Unresolved compilation problem: \n\tDATATYPE_LOGIN cannot be resolved to a variable\n");
	}
	public void GuestLogin(){
		throw new Error("Unresolved compilation problem: \n\tDATATYPE_LOGIN cannot be resolved to a variable\n");
	}
	public void LogOutDuringGame(String SocialSite){
		throw new Error("Unresolved compilation problem: \n");
	}
	public void logOut(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	void onPayFail(String code) {
		throw new Error("Unresolved compilation problem: \n\tTAG cannot be resolved to a variable\n");
	}

	/**
	 * Throws Error before price or productId is used, so no purchase is started and no pay-fail
	 * path is reached from here.
	 */
	public void pay(float price, String productId) {
		throw new Error("Unresolved compilation problems: \n\tTAG cannot be resolved to a variable\n\tIAP cannot be resolved\n");
	}
	/**
	 * aType is an int and aKey a String; neither is checked before the Error is thrown.
	 */
	public void setStringValue(String aKey, int aType) {
		throw new Error("Unresolved compilation problems: \n\tTAG cannot be resolved to a variable\n\tSyntax error, insert \"}\" to complete ClassBody\n");
	}
	private Bundle tBundle;

		

	private void setActivity(){
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * Throws Error regardless of the request code, result code or intent.
	 */
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		throw new Error("Unresolved compilation problem: \n");
	}
	protected void onResume() {
		throw new Error("Unresolved compilation problem: \n");
	}
	protected void onPause() {
		throw new Error("Unresolved compilation problem: \n");
	}
	protected void onStop() {
		throw new Error("Unresolved compilation problem: \n");
	}
	protected void onDestroy() {
		throw new Error("Unresolved compilation problem: \n");
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		throw new Error("Unresolved compilation problem: \n\tThe method onKeyDown(int, KeyEvent) of type QuDaoActivity must override or implement a supertype method\n");
	}


	public void getUserName(String mUserType) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Declared to return boolean, but the Error means a caller never receives true or false.
	 */
	private boolean checkSession() {
		throw new Error("Unresolved compilation problem: \n\tThe method createSession(Activity) in the type Session is not applicable for the arguments (QuDaoActivity)\n");
	}

	private void signIn() {
		throw new Error("Unresolved compilation problem: \n\tTAG cannot be resolved to a variable\n");
	}
	
	/**
	 * connectOptions is a raw List, so the element type is not checked at compile time.
	 */
	private void selectChannelConnectOption(Channel channel, List connectOptions) {
		throw new Error("Unresolved compilation problem: \n\tSyntax error, insert \"}\" to complete ClassBody\n");
	}

	/**
	 * Has the same signature as DialogInterface.OnClickListener.onClick, but since the class does
	 * not implement that interface, dialogs cannot call it directly; the listener field below is a
	 * separate slot.
	 */
	public void onClick(DialogInterface dialog, int which) {
		throw new Error("Unresolved compilation problem: \n\tDuplicate method onClick(DialogInterface, int) in type QuDaoActivity\n");
	}

	private void selectChannelConnectOptionDuringGame(Channel channel, List connectOptions){
		throw new Error("Unresolved compilation problem: \n\tSyntax error, insert \"}\" to complete ClassBody\n");
	}

	Session.SelectChannelConnectOptionListener m_SelectChannelConnectOptionListener;

	Session.SelectChannelConnectOptionListener m_SelectChannelConnectOptionListenerDuringGame;


	Session.ChannelConnectOptionType mSelectChannelConnectOptionType;
	Session.ChannelConnectOption pLoadChannelConnectOption;
	Session.ChannelConnectOption pCreateChannelConnectOption;
	Session.ChannelConnectOption pCancelChannelConnectOption;

	/**
	 * Raw Vector: each single operation is synchronized, but the element type is unchecked and
	 * compound steps such as check-then-add are not atomic.
	 */
	Vector mChannelConnectOptions;
	private Session session;
	private ImageView image1;
	AlertDialog dlg;
	/**
	 * StringBuffer synchronizes each append, unlike StringBuilder.
	 */
	StringBuffer buf;
	/**
	 * Holds a click listener apart from the class's own onClick method; it stays null until some
	 * code assigns it.
	 */
	DialogInterface.OnClickListener listener;
	

	
	/**
	 * Not an override, so the platform's back handling does not reach it; calling it directly
	 * throws Error.
	 */
	public void onBackPressed() {
		throw new Error("Unresolved compilation problem: \n\tOgreInstanceActivity cannot be resolved to a type\n");
	}



	
	/**
	 * Both arguments are ints; neither is range-checked before the Error.
	 */
	public void sendGameLog(int aMsgType,int aWinningPct){
		throw new Error("Unresolved compilation problem: \n");
	}
	public void sendPushNotification(String key, String value){
		throw new Error("Unresolved compilation problem: \n\tTAG cannot be resolved to a variable\n");
	}
	/**
	 * Throws Error for every combination of aType and bOnTap.
	 */
	public void showNoticeView(int aType, boolean bOnTap){
		throw new Error("Unresolved compilation problems: \n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n");
	}
	public void showPromotionView(int aType, boolean bOnTap){
		throw new Error("Unresolved compilation problems: \n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n");
	}
	public void showCustomerSupportView(){
		throw new Error("Unresolved compilation problems: \n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n\tTAG cannot be resolved to a variable\n");
	}
	/**
	 * Takes no arguments and throws Error on every call.
	 */
	public void showGameReviewView(){
		throw new Error("Unresolved compilation problems: \n\tDATATYPE_CLOSE_GAMEREVIEW cannot be resolved to a variable\n\tDATATYPE_OPEN_GAMEREVIEW cannot be resolved to a variable\n\tDATATYPE_CLOSE_GAMEREVIEW cannot be resolved to a variable\n\tDATATYPE_CLOSE_GAMEREVIEW cannot be resolved to a variable\n");
	}
	public void facebookRequestMyProfile(){
		throw new Error("Unresolved compilation problem: \n");
	}
	public void requestFriends(){
		throw new Error("Unresolved compilation problem: \n");
	}
	public void InviteFaceBook(){
		throw new Error("Unresolved compilation problem: \n");
	}

	 void onChanenelConnectSuccess(int requestCode) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void connectToChannel(Channel channel) {
		throw new Error("Unresolved compilation problem: \n");
	 }
	public void requestInviters(){
		throw new Error("Unresolved compilation problem: \n");
	}
	public void deleteInviters(){
		throw new Error("Unresolved compilation problem: \n");
	}
	public void postPhoto(){
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * Throws Error before any of the six strings is read, so null or empty values are never
	 * inspected.
	 */
	public void postFeed(String aImageName, String aLinkName, String aCaption, String aDescription, String aPictureName, String aMessage){
		throw new Error("Unresolved compilation problem: \n");
	}
	public void postStory(){
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * Declared to return a Bitmap, but the Error means no Bitmap is ever returned and no asset
	 * stream is opened.
	 */
	private Bitmap getBitmapFromAssets(String fileName) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void getExecuteUrl(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void DisconnectFromChannel(Channel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}
	private void connectToChannelDuringGame(Channel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * Public static and mutable, so all code in the process shares one value; it starts as null
	 * until something assigns it.
	 */
	public  static String QUDAO_NAME;
	/**
	 * Static slot for an instance of this class; the constructor never completes, so no instance
	 * from it can be stored here and the slot keeps its default of null.
	 */
	public static QuDaoActivity gameActive;
	String mPId;
	String mToken;
	String mUserType;
	String mEveryZalvovanChannelId;
	String mKakaoChannelId;
	String mGooglePlusChannelId;
	String mFaceBookChannelId;


	/**
	 * Raw List with no element type, defaulting to null.
	 */
	List mPurchases;
	String mAapplicationId;
    String mLanguageCode;
    String CountryCode;
	/**
	 * Defaults to false on any instance; nothing here sets it.
	 */
	boolean m_bIAPCreateSuccess;
    String mProductInfo;

    StoreType mStoreType;
    OnPurchaseListener mOnPurchaseListener;
	
	/**
	 * Initialze IAP
	 */
	OnInitializeListener mOnInitializeListener;

	/**
	 * Throws Error before touching inStream, so it neither reads nor closes the stream; closing it
	 * stays the caller's job.
	 */
	public static byte[] readStream(InputStream inStream) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Static, and declared to return Object, so a caller would need a cast; in practice it throws
	 * Error on every call.
	 */
	public static Object getInstanceMe(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	OnConsumeItemsListener mOnConsumeItemsListener;

	OnGetRemainTransactionsListener mOnGetRemainTransactionsListener;

	/**
	 * A long that defaults to 0.
	 */
	long mTransactionId;
	
	/**
	 * Has the shape of Runnable.run, but the class does not implement Runnable, so it cannot be
	 * passed to a Thread or a handler as one.
	 */
	public void run() {
		throw new Error("Unresolved compilation problem: \n\tSyntax error on tokens, delete these tokens\n");
	}

	public void setContext() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This getter and the ones below are declared void, so even a completed call would give its
	 * caller no value.
	 */
	public void getSDKVersion() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void getLanguage() {
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * Takes a Configuration.Language value and throws Error before using it, so the stored
	 * language is never changed.
	 */
	public void setLanguage(Configuration.Language language) {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void getGameCode() {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void setGameCode(String gameCode) {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void getZone() {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void setZone(String zone) {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void getUseLog() {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void setUseLog(boolean useLog) {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void getHttpTimeOutSec() {
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * The timeout is an int count of seconds; zero or negative values are not rejected before the
	 * Error.
	 */
	public void setHttpTimeOutSec(int second) {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void isGlobalGame() {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void setGlobalGame(boolean globalGame) {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void getMaxGameLogDataCount() {
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * The count is an int with no range check before the Error is thrown.
	 */
	public void setMaxGameLogDataCount(int maxGameLogDataCount) {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void getSendGameLogDataIntervalMin() {
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * The interval is an int; given its name it is presumably minutes, and it is not checked
	 * before the Error.
	 */
	public void setSendGameLogDataIntervalMin(int sendGameLogDataIntervalMin) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
