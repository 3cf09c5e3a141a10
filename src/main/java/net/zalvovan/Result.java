package net.zalvovan;

/**
 * Outcome of an SDK call: a code (0 = success), a message and the domain the code belongs to.
 * Code families: 6553x transport/server, 13107x user or token, 19660x caller or SDK state,
 * 32768x channel connect options.
 */
public class Result {
	private static final String ZALVOVAN_DOMAIN = "ZALVOVAN_DOMAIN";

	public static final int SUCCESS = 0;
	public static final int FACEBOOK_ERROR_NO_SDK = 196611;
	public static final int FACEBOOK_ERROR_SESSION_NULL = 196609;
	public static final int FACEBOOK_ERROR_MESSAGE_NULL = 196610;
	public static final int FACEBOOK_ERROR_IMAGE_NULL = 196610;
	public static final int FACEBOOK_ERROR_INVITER_PLAYER_ID_LIST_NULL = 196610;
	public static final int FACEBOOK_ERROR_BUDDY_LIST_NULL = 196615;
	public static final int FACEBOOK_ERROR_JSONEXCEPTION = 196613;
	public static final int FACEBOOK_ERROR_GRAPH_OBJECT_NULL = 65538;
	public static final int FACEBOOK_ERROR_NETWORK_ERROR = 65539;
	public static final int FACEBOOK_ERROR_REQUEST_ERROR = 65540;
	public static final int FACEBOOK_ERROR_RESULT = 65541;
	public static final int FACEBOOK_ERROR_DIALOG_CANCELED = 131073;
	public static final int FACEBOOK_ERROR_DIALOG_NOT_COMPLATE = 131073;
	public static final int FACEBOOK_ERROR_FORBIDDEN = 131073;
	public static final int FACEBOOK_ERROR_ACCESS_TOKEN_EXPIRED = 131075;

	private final String domain;
	private final int code;
	private final String message;

	public Result(int code, String message) {
		this(ZALVOVAN_DOMAIN, code, message);
	}

	public Result(String domain, int code, String message) {
		this.domain = domain;
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	@Override
	public String toString() {
		return "Result{Domain=" + domain + ", Code=" + code + ", Message=" + message + "}";
	}
}
