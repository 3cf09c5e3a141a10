package net.zalvovan.m.billing.raven.impl.kr.tstore;

/**
 * A T store reply; result.code "0000" means success.
 */
public class Response {
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String product;
		public String receipt;
	}
}
