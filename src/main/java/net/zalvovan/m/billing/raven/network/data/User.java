/*
 * Holds a device token, account sequence, billing account and phone number, with constructors that
 * fill different subsets of these public fields.
 */
package net.zalvovan.m.billing.raven.network.data;

public class User {
	public long token;
	public long accountSeq;
	public String billingAccount;
	public String userPhoneNumber;

	/**
	 * The device key is stored in token, and accountSeq starts at 0.
	 */
	public User(long deviceKey) {
		token = deviceKey;
		accountSeq = 0;
	}

	/**
	 * Copies only token and accountSeq, so billingAccount and userPhoneNumber stay null in the
	 * copy.
	 */
	public User(User user){
		token = user.token;
		accountSeq = user.accountSeq;
	}

	public User(long deviceKey, long accountSeq){
		this.token = deviceKey;
		this.accountSeq = accountSeq;
	}

	public User(long deviceKey, long accountSeq, String phoneNumber){
		this.token = deviceKey;
		this.accountSeq = accountSeq;
		this.userPhoneNumber = phoneNumber;
	}

	public User(long deviceKey, long accountSeq, String billingAccount, String phoneNumber){
		this.token = deviceKey;
		this.accountSeq = accountSeq;
		this.billingAccount = billingAccount;
		this.userPhoneNumber = phoneNumber;
	}

	public void setBillingAccount(String str){
		billingAccount = str;
	}

	public void setUserPhoneNumber(String num){
		userPhoneNumber = num;
	}

}
