package net.zalvovan.m.billing.neptune.refer;

public interface NMResult {
	public int getResponse();
	public String getMessage();
	public boolean isSuccess();
}
