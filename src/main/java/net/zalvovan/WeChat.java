package net.zalvovan;

import android.app.Activity;

import com.tencent.msdk.remote.api.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.MSDKImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * WeChat 프로필과 친구 정보를 조회하는 API
 */
public class WeChat
{
	/**
	 * Shared by the nested profile class, so log lines from both carry the same tag.
	 */
	static final String TAG = WeChat.class.getSimpleName();

	/**
	 * WeChat 프로필 정보 구조체
	 */
	public static class WeChatProfile
	{
		/**
		 * playerID is only set through setPlayerID; parse never touches it.
		 */
		private String playerID;
		private String weChatID;
		private String nickname;
		private String profileImageURL;
		private String profileThumbnailImageURL;
		private String province;
		private String gender;
		private String city;
		private String gpsCity;
		private float distance;
		private boolean isFriend;
		private long timestamp;
		private String lang;
		private String country;

		/**
		 * Every field starts as null, 0, or false. The error path hands out a profile in exactly
		 * this state.
		 */
		public WeChatProfile() { }

		/**
		 * Copies WeChat fields from the MSDK person record. A null record leaves every field as it
		 * was, so earlier values survive. The large picture becomes profileImageURL and the small
		 * one becomes the thumbnail URL.
		 */
		public void parse(PersonInfo personInfo) {
			Log.v(TAG, "personInfo = " + personInfo);
			if (personInfo != null) {
				weChatID = personInfo.openId;
				nickname = personInfo.nickName;
				profileImageURL = personInfo.pictureLarge;
				profileThumbnailImageURL = personInfo.pictureSmall;
				province = personInfo.province;
				gender = personInfo.gender;
				city = personInfo.city;
				gpsCity = personInfo.gpsCity;
				distance = personInfo.distance;
				isFriend = personInfo.isFriend;
				timestamp = personInfo.timestamp;
				lang = personInfo.lang;
				country = personInfo.country;
			}
		}

		/**
		 * 성 정보
		 * @return 성 정보
		 */
		public String getProvince() {
			return this.province;
		}

		/**
		 * 성별
		 * @return 성별
		 */
		public String getGender() {
			return this.gender;
		}

		/**
		 * 시 정보
		 * @return 시 정보
		 */
		public String getCity() {
			return this.city;
		}

		/**
		 * GPS 기준 시 정보
		 * @return 시 정보
		 */
		public String getGpsCity() {
			return this.gpsCity;
		}

		/**
		 * 거리
		 * @return 거리
		 */
		public float getDistance() {
			return this.distance;
		}

		/**
		 * 친구 여부
		 * @return 친구이면 true, 아니면 false
		 */
		public boolean isFriend() {
			return this.isFriend;
		}

		/**
		 * timestamp
		 * @return timestamp
		 */
		public long getTimestamp() {
			return this.timestamp;
		}

		/**
		 * 언어 정보
		 * @return 언어 정보
		 */
		public String getLang() {
			return this.lang;
		}

		/**
		 * 국가 정보
		 * @return 국가 정보
		 */
		public String getCountry() {
			return this.country;
		}

		public void setProvince(final String province) {
			this.province = province;
		}

		public void setGender(final String gender) {
			this.gender = gender;
		}

		public void setCity(final String city) {
			this.city = city;
		}

		public void setGpsCity(final String gpsCity) {
			this.gpsCity = gpsCity;
		}

		public void setDistance(final float distance) {
			this.distance = distance;
		}

		public void setFriend(final boolean friend) {
			this.isFriend = friend;
		}

		public void setTimestamp(final long timestamp) {
			this.timestamp = timestamp;
		}

		public void setLang(final String lang) {
			this.lang = lang;
		}

		public void setCountry(final String country) {
			this.country = country;
		}

		public void setPlayerID(final String id) {
			this.playerID = id;
		}

		/**
		 * 유저의 Zalvovan 플레이어 아이디
		 * @return playerID 유저의 Zalvovan 플레이어 아이디
		 */
		public String getPlayerID() {
			return this.playerID;
		}

		public void setWeChatID(final String id) {
			this.weChatID = id;
		}

		/**
		 * 유저 WeChat ID
		 * @return weChatID 유저WeChatID
		 */
		public String getWeChatID() {
			return this.weChatID;
		}

		public void setNickname(final String nickname) {
			this.nickname = nickname;
		}

		/**
		 * 유저 WeChat 닉네임
		 * @return nickname 유저WeChat닉네임
		 */
		public String getNickname() {
			return this.nickname;
		}

		public void setProfileImageURL(final String url) {
			this.profileImageURL = url;
		}

		/**
		 * 유저프로필사진주소
		 * @return profileImageURL
		 */
		public String getProfileImageURL() {
			return this.profileImageURL;
		}

		public void setProfileThumbnailImageURL(final String url) {
			this.profileThumbnailImageURL = url;
		}

		/**
		 * 유저프로필썸네일사진주소
		 * @return profileThumbnailImageURL 유저프로필썸네일사진주소
		 */
		public String getProfileThumbnailImageURL() {
			return this.profileThumbnailImageURL;
		}

		@Override
		public String toString() {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("WeChatProfile{");
			strBuilder.append("playerID=");
			strBuilder.append(this.playerID);
			strBuilder.append(",WeChatID=");
			strBuilder.append(this.weChatID);
			strBuilder.append(",nickname=");
			strBuilder.append(this.nickname);
			strBuilder.append(",profileImageURL=");
			strBuilder.append(this.profileImageURL);
			strBuilder.append(",profileThumbnailImageURL=");
			strBuilder.append(this.profileThumbnailImageURL);
			strBuilder.append(",province=");
			strBuilder.append(this.province);
			strBuilder.append(",gender=");
			strBuilder.append(this.gender);
			strBuilder.append(",city=");
			strBuilder.append(this.city);
			strBuilder.append(",gpsCity=");
			strBuilder.append(this.gpsCity);
			strBuilder.append(",distance=");
			strBuilder.append(this.distance);
			strBuilder.append(",isFriend=");
			strBuilder.append(this.isFriend);
			strBuilder.append(",timestamp=");
			strBuilder.append(this.timestamp);
			strBuilder.append(",lang=");
			strBuilder.append(this.lang);
			strBuilder.append(",country=");
			strBuilder.append(this.country);
			strBuilder.append("}");
			return strBuilder.toString();
		}
	}

	/**
	 * 유저 WeChat 정보 조회 결과를 받는 Listener 인터페이스
	 */
	public interface RequestMyProfileListener
	{
		/**
		 * 유저 WeChat 정보 조회 결과
		 * @param result 조회 결과
		 * @param profile WeChat 프로필 구조체
		 */
		void onReceived(final Result result, final WeChatProfile profile);
	}

	/**
	 * WeChat 친구 리스트 조회 결과를 받는 Listener 인터페이스
	 */
	public interface RequestFriendsListener
	{
		/**
		 * WeChat 친구 리스트 조회 결과
		 * @param result 조회 결과
		 * @param appBuddyList 앱을 사용하는 WeChat 친구 리스트
		 * @param buddyList WeChat 친구 리스트
		 */
		void onReceived(final Result result, final List appBuddyList, final List buddyList);
	}

	/**
	 * 유저 WeChat 정보 조회
	 * Activity가 없으면 빈 프로필과 함께 바로 결과를 전달하고,
	 * 그렇지 않으면 조회 결과를 UI 스레드에서 listener로 전달한다.
	 *
	 * @param listener 조회 결과를 받을 RequestMyProfileListener
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener)
	{
		// Built once for logging and reused below for the callback log text.
		String parameters = "Parameters" +
				"\nlistener : " + listener;

		Log.APICalled("void WeChat.requestMyProfile()", parameters);
		Log.d(TAG, parameters);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		// Without an Activity there is no thread to post to. The listener is called synchronously
		// on the caller's thread, not the UI thread, with an empty profile.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			final Result result = new Result(196610, "Activity is null");
			final WeChatProfile profile = new WeChatProfile();

			parameters = result +
					"\nprofile : " + profile;
			Log.d(TAG, "requestMyProfile_callback " + parameters);
			Log.APICallback("void WeChat.requestMyProfile()", parameters);

			// A null listener is allowed. The call is then only logged.
			if (listener != null) {
				listener.onReceived(result, profile);
			}
			return;
		}

		// The MSDK callback may arrive on any thread. The result is logged there and then
		// delivered to the listener through the Activity captured at call time.
		MSDKImpl msdkImpl = MSDKImpl.getInstance();
		msdkImpl.requestMyWeChatProfile(new RequestMyProfileListener() {
			public void onReceived(final Result result, final WeChatProfile profile)
			{
				String parameters = result +
						"\nprofile : " + profile;
				Log.d(TAG, "requestMyProfile_callback " + parameters);
				Log.APICallback("void WeChat.requestMyProfile()", parameters);

				if (listener != null) {
					// Delivery is posted, so the listener runs after this callback returns. If the
					// Activity has been replaced since the call, it still uses the original one.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(result, profile);
						}
					});
				}
			}
		});
	}

	/**
	 * WeChat 친구 리스트 조회
	 * Activity가 없으면 빈 리스트와 함께 바로 결과를 전달하고,
	 * 그렇지 않으면 조회 결과를 UI 스레드에서 listener로 전달한다.
	 *
	 * @param listener 조회 결과를 받을 RequestFriendsListener
	 */
	public static void requestFriends(final RequestFriendsListener listener)
	{
		String parameters = "Parameters" +
				"\nlistener : " + listener;

		Log.APICalled("void WeChat.requestFriends()", parameters);
		Log.d(TAG, parameters);

		// Same Activity requirement as requestMyProfile.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			final Result result = new Result(196610, "Activity is null");
			// These lists exist only for the log text. The listener receives its own fresh empty
			// lists below.
			final List appBuddyList = new ArrayList();
			final List buddyList = new ArrayList();

			parameters = result +
					"\nappBuddyList : " + appBuddyList +
					"\nbuddyList : " + buddyList;
			Log.d(TAG, "requestFriends_callback " + parameters);
			Log.APICallback("void WeChat.requestFriends()", parameters);

			if (listener != null) {
				// Called synchronously on the caller's thread, not posted to the UI thread.
				listener.onReceived(result, new ArrayList(), new ArrayList());
			}
			return;
		}

		MSDKImpl msdkImpl = MSDKImpl.getInstance();
		// Lists from the MSDK are passed through as-is, raw-typed. Elements are not checked or
		// copied here.
		msdkImpl.requestWeChatFriends(new RequestFriendsListener() {
			@SuppressWarnings("unchecked")
			public void onReceived(final Result result, final List appBuddyList, final List buddyList)
			{
				String parameters = result +
						"\nappBuddyList : " + appBuddyList +
						"\nbuddyList : " + buddyList;
				Log.d(TAG, "requestFriends_callback " + parameters);
				Log.APICallback("void WeChat.requestFriends()", parameters);

				if (listener != null) {
					// Posted to the UI thread, so the listener never runs on the MSDK callback
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(result, appBuddyList, buddyList);
						}
					});
				}
			}
		});
	}
}
