package net.zalvovan.m.billing.neptune.helper;

/**
 * Callbacks from WvHelper. For each loaded page, onPaymentFinish comes first, then at most one of
 * onInitialize, onPaymentComplete or onPaymentError.
 */
public interface WvHelperListener
{
	/**
	 * 기본 URL 페이지 로딩이 완료되면 최초 1회 호출된다.
	 * @param response	WvHelperResponse의 결과 값.
	 */
	void onInitialize(WvHelperResponse response, String message);
	
	/**
	 * 결제가 성공적으로 이루어질 경우<br>
	 */
	void onPaymentComplete(WvHelperResponse response, String message);
	
	/**
	 * 페이징 로딩마다 전달됨.
	 * @param response
	 * @param message 현재 주소.
	 */
	void onPaymentFinish(WvHelperResponse response, String message);
	
	/**
	 * 결제 진행 중 에러 혹은 유저가 임의로 "결제 취소"버튼을 누른 경우<br>
	 * WvHelperResponse.PAYMENT_CANCEL은 임의적으로 유저가 X버튼을 누른 경우에 해당함.
	 * @param response
	 * @param message
	 */
	void onPaymentError(WvHelperResponse response, String message);

	/**
	 * Result codes passed to the listener. Each numeric code is unique, so getMessage(int) can map
	 * a code back to its text.
	 */
	public enum WvHelperResponse
	{
		/**
		 * 일반적인 결과. 분석할 필요없음.
		 */
		NORMAL_OK(100, "Normal"),
		/**
		 * 결과가 정상 동작한 경우.
		 */
		RESPONSE_OK(200, "Success"),
		/**
		 * 결제 데이터 요청 중 데이터 문제.
		 */
		PARAMETER_INVALIDATE(204, "Invailid data on purchase request. Check your parameter."),
		/**
		 * 초기화 로직에 문제가 있는 경우.
		 */
		INITIALIZE_FAIL(300, "Initialize fail."),
		/**
		 * 예외가 발생한 경우.
		 */
		EXCEPTION_OCCURE(400, "Exception description here."),
		/**
		 * 프로토콜상의 에러.
		 */
		PROTOCOL_ERROR(500, "An occurred protocol error."),
		/**
		 * 결제 실패.
		 */
		PAYMENT_FAIL(600, "Process to payment failed."),
		/**
		 * 사용자에 의해 결제중지한 경우.
		 */
		PAYMENT_CANCEL(700, "Process to payment canceled.");	
		
		private int response;
		private String message;
		
		private WvHelperResponse(int code, String message)
		{
			this.response = code;
			this.message = message;
		}
		
		public int getResponse()
		{
			return response;
		}
		
		public String getMessage()
		{
			return message;
		}
		
		/**
		 * This is a linear search over all values. A code that matches no constant returns
		 * "UnKnown Error" rather than null.
		 */
		public static String getMessage(int response)
		{
			WvHelperResponse[] values = values();
			for(int i = 0; i < values.length; i++)
			{
				if(values[i].getResponse() == response)
					return values[i].getMessage();
			}
			
			return "UnKnown Error";
		}
	}
}
