package net.zalvovan;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import net.zalvovan.impl.ConfigurationImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * Entry point of the SDK: creates the session, signs in and connects login channels. The work is
 * done by SessionImpl, which answers listeners on the UI thread.
 */
public class Session {
	private static final String TAG = "Session";
	private static Session instance = null;

	/**
	 * Result of signIn. On code 327681 channelConnectOptions lists the channels found.
	 */
	public interface SignInListener {
		public void onSignIn(Result result, List channelConnectOptions);
	}

	/**
	 * Result of connectToChannel. On codes 327682/327683 channelConnectOptions lists the
	 * {@link ChannelConnectOption}s to choose from with selectChannelConnectOption.
	 */
	public interface ConnectToChannelListener {
		public void onConnect(Result result, List channelConnectOptions);
	}

	public interface DisconnectFromChannelListener {
		public void onDisconnect(Result result);
	}

	public interface SelectChannelConnectOptionListener {
		public void onSelect(Result result);
	}

	/**
	 * Result of a channel sign-in the SDK starts by itself (auto sign-in after signIn).
	 */
	public interface ChannelSignInListener {
		public void onChannelSignIn(Result result, Channel channel);
	}

	public enum ChannelConnectOptionType {
		Cancel, UpdateChannelConnection, LoadChannelConnection, CreateChannelConnection
	}

	/**
	 * One choice offered when a channel ID and the player are mapped differently on the server.
	 */
	public static class ChannelConnectOption {
		private final ChannelConnectOptionType type;
		private final String playerID;
		private final Channel channel;
		private final String channelID;
		private final String region;

		public ChannelConnectOption(ChannelConnectOptionType type, String playerID, Channel channel, String channelID, String region) {
			this.type = type;
			this.playerID = playerID;
			this.channel = channel;
			this.channelID = channelID;
			this.region = region;
		}

		public ChannelConnectOptionType getType() {
			return type;
		}

		public String getPlayerID() {
			return playerID;
		}

		public Channel getChannel() {
			return channel;
		}

		public String getChannelID() {
			return channelID;
		}

		public String getRegion() {
			return region;
		}

		@Override
		public String toString() {
			return "ChannelConnectOption{Type=" + type + ", PlayerID=" + playerID + ", Channel=" + channel
					+ ", ChannelID=" + channelID + ", Region=" + region + "}";
		}
	}

	private Session() {
	}

	/**
	 * @return the session made by createSession, or null before it succeeded
	 */
	public static Session getInstance() {
		return instance;
	}

	/**
	 * Hands the Activity to the SDK, reads res/xml/nmconfiguration.xml and checks it.
	 * Initialisation itself runs on the first signIn.
	 *
	 * @param activity the game's Activity
	 * @return true when the configuration is valid and the session exists
	 */
	public static boolean createSession(Activity activity) {
		if (activity == null) {
			android.util.Log.e(TAG, "createSession. activity is null");
			return false;
		}
		// The activity and the context must be known before ConfigurationImpl is first made:
		// its constructor reads the xml only when one of them exists.
		SessionImpl.getInstance().setActivity(activity);
		if (Configuration.getContext() == null) {
			Configuration.setContext(activity.getApplicationContext());
		}

		String message = "Parameters\nactivity : " + activity;
		Log.APICalled("boolean Session.createSession()", message);
		Log.d(TAG, message);

		ConfigurationImpl configuration = ConfigurationImpl.getInstance();
		configuration.checkDynamicConfiguration();
		configuration.print();
		boolean result = configuration.checkConfiguration();
		if (result && instance == null) {
			instance = new Session();
		}

		Log.d(TAG, "createSession : " + result);
		Log.APIReturn("boolean Session.createSession()", "result : " + result);
		return result;
	}

	/**
	 * Signs in the guest player (initialising the SDK first if needed).
	 */
	public void signIn(final SignInListener listener) {
		String message = "Parameters\nlistener : " + listener;
		Log.APICalled("void Session.signIn()", message);
		Log.d(TAG, message);

		SessionImpl.getInstance().signIn(listener == null ? null : new SignInListener() {
			@Override
			public void onSignIn(Result result, List channelConnectOptions) {
				String logString = result + "\nchannelConnectOptions : " + channelConnectOptions;
				Log.d(TAG, "signIn_callback " + logString);
				Log.APICallback("void Session.signIn()", logString);
				listener.onSignIn(result, channelConnectOptions);
			}
		}, false, false);
	}

	public void connectToChannel(Channel channel, final ConnectToChannelListener listener) {
		String message = "Parameters\nchannel : " + channel + "\nlistener : " + listener;
		Log.APICalled("void Session.connectToChannel()", message);
		Log.d(TAG, message);

		SessionImpl.getInstance().connectToChannel(channel, listener == null ? null : new ConnectToChannelListener() {
			@Override
			public void onConnect(Result result, List channelConnectOptions) {
				String logString = result + "\nchannelConnectOptions : " + channelConnectOptions;
				Log.d(TAG, "connectToChannel_callback " + logString);
				Log.APICallback("void Session.connectToChannel()", logString);
				listener.onConnect(result, channelConnectOptions);
			}
		});
	}

	public void disconnectFromChannel(Channel channel, final DisconnectFromChannelListener listener) {
		String message = "Parameters\nchannel : " + channel + "\nlistener : " + listener;
		Log.APICalled("void Session.disconnectFromChannel()", message);
		Log.d(TAG, message);

		SessionImpl.getInstance().disconnectFromChannel(channel, listener == null ? null : new DisconnectFromChannelListener() {
			@Override
			public void onDisconnect(Result result) {
				Log.d(TAG, "disconnectFromChannel_callback " + result);
				Log.APICallback("void Session.disconnectFromChannel()", result.toString());
				listener.onDisconnect(result);
			}
		});
	}

	public void selectChannelConnectOption(ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener listener) {
		String message = "Parameters\nchannelConnectOption : " + channelConnectOption + "\nlistener : " + listener;
		Log.APICalled("void Session.selectChannelConnectOption()", message);
		Log.d(TAG, message);

		Channel channel = channelConnectOption == null ? null : channelConnectOption.getChannel();
		SessionImpl.getInstance().selectChannelConnectOption(channel, channelConnectOption, listener == null ? null : new SelectChannelConnectOptionListener() {
			@Override
			public void onSelect(Result result) {
				Log.d(TAG, "selectChannelConnectOption_callback " + result);
				Log.APICallback("void Session.selectChannelConnectOption()", result.toString());
				listener.onSelect(result);
			}
		});
	}

	public void setChannelSignInListener(final ChannelSignInListener listener) {
		String message = "Parameters\nlistener : " + listener;
		Log.APICalled("void Session.setChannelSignInListener()", message);
		Log.d(TAG, message);

		SessionImpl.getInstance().setChannelSignInListener(listener == null ? null : new ChannelSignInListener() {
			@Override
			public void onChannelSignIn(Result result, Channel channel) {
				String logString = result + "\nchannel : " + channel;
				Log.d(TAG, "channelSignIn_callback " + logString);
				Log.APICallback("void Session.setChannelSignInListener()", logString);
				listener.onChannelSignIn(result, channel);
			}
		});
	}

	public String getPlayerID() {
		String playerID = SessionImpl.getInstance().getPlayerID();
		Log.APIReturn("String Session.getPlayerID()", "playerID : " + playerID);
		return playerID;
	}

	public String getGameToken() {
		String gameToken = SessionImpl.getInstance().getGameToken();
		Log.APIReturn("String Session.getGameToken()", "gameToken : " + (gameToken == null ? null : "***"));
		return gameToken;
	}

	public String getChannelID(Channel channel) {
		String channelID = SessionImpl.getInstance().getChannelID(channel);
		Log.APIReturn("String Session.getChannelID()", "channel : " + channel + "\nchannelID : " + channelID);
		return channelID;
	}

	public String getRegion() {
		String region = SessionImpl.getInstance().getRegion();
		Log.APIReturn("String Session.getRegion()", "region : " + region);
		return region;
	}

	public void setRegion(String region) {
		Log.APICalled("void Session.setRegion()", "Parameters\nregion : " + region);
		SessionImpl.getInstance().setRegion(region);
	}

	public String getCountryCode() {
		String countryCode = SessionImpl.getInstance().getCountryCode();
		Log.APIReturn("String Session.getCountryCode()", "countryCode : " + countryCode);
		return countryCode;
	}

	public Cipher getCipherData(CipherType cipherType) {
		Log.APICalled("Cipher Session.getCipherData()", "Parameters\ncipherType : " + cipherType);
		Cipher cipher = SessionImpl.getInstance().getCipherData(cipherType);
		Log.APIReturn("Cipher Session.getCipherData()", "cipher : " + (cipher == null ? null : cipher.getCipherType()));
		return cipher;
	}

	/**
	 * Drops the current player and makes a new guest player ID and device key.
	 */
	public void resetSession() {
		Log.APICalled("void Session.resetSession()", "");
		SessionImpl.getInstance().resetSession();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult. requestCode : " + requestCode + ", resultCode : " + resultCode);
		SessionImpl.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		Log.d(TAG, "onResume");
		SessionImpl.getInstance().onResume();
	}

	public void onPause() {
		Log.d(TAG, "onPause");
		SessionImpl.getInstance().onPause();
	}

	public void onStop() {
		Log.d(TAG, "onStop");
		SessionImpl.getInstance().onStop();
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		SessionImpl.getInstance().onDestroy();
	}
}
