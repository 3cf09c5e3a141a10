package net.zalvovan.m.billing.raven.refer;

/**
 * Result of an IAP call: a response code and its message. Codes 0-7 are those of the neptune
 * NMIAPResult, since payment pages send them back as numbers.
 */
public class IAPResult {

	public static enum IAPResponse {
		RESPONSE_OK(0, "Success"),
		INITIALIZE_FAIL(1, "Initialize fail. Check your parameter if they are null."),
		PARAMETER_INVALIDATE(2, "Invailid intent data on purchase request activity. Check your parameter."),
		MARKET_ERROR(3, "Market error."),
		NO_SUPPORTED_API(4, "This API is not supported in this market."),
		PURCHASE_CANCELD(5, "Purchase is canceled."),
		EXCEPTION_OCCURE(6, "Exception description here."),
		TRANSACTION_DUPLICATE(7, "Duplicate transactions."),
		NO_DATA(8, "No data."),
		PAYMENT_CONTINUE(9, "There is a payment to continue."),
		NO_SUPPORTED_GOOGLEPLAY(10, "This is not supported in Google Play.");

		private int response;
		private String message;

		IAPResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		public String getMessage() {
			return message;
		}

		public static String getMessage(int response) {
			IAPResponse[] values = IAPResponse.values();

			for (int i = 0; i < values.length; ++i) {
				if (values[i].getResponse() == response) {
					return values[i].getMessage();
				}
			}
			return "UnKnown Error";
		}
	}

	int response;
	String message;

	public IAPResult(int response) {
		this.response = response;
		this.message = IAPResponse.getMessage(response);
	}

	public IAPResult(IAPResponse response) {
		this.response = response.getResponse();
		this.message = response.getMessage();
	}

	public IAPResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IAPResponse.RESPONSE_OK.getResponse();
	}
}
