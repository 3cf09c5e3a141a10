package net.zalvovan.customersupport.impl;

import android.content.Context;
import android.content.SharedPreferences;

import net.zalvovan.Configuration;

/**
 * Keeps customer-support review counters in the private "customerSupport" SharedPreferences file,
 * keyed by zone and pin. One SharedPreferences instance is cached statically from the first
 * non-null Context passed in and reused by every later call.
 */
class CustomerSupportDataManager
{
	public static final String SETTING_FILENAME 	= "customerSupport";

	public static final String REVIEW_STATUS 		= "reviewStatus";

	public static final String REVIEW_COUNT		= "reviewCount";
	
	/**
	 * Set lazily by createPreference, which is why every accessor calls it first.
	 */
	private static SharedPreferences preference;
	
	public static void createPreference(Context activity)
	{
		if (preference == null)
		{
			preference = activity.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	public static void saveReviewStatus(Context activity, String pinId, int value)
	{
		if(activity != null)
		{
			createPreference(activity);
			SharedPreferences.Editor edit = preference.edit();
			// Keys take the form name.zone.pinId; for example, zone "a" and pin "p1" give
			// "reviewStatus.a.p1", and the same pin in another zone is counted separately. commit
			// writes synchronously.
			edit.putInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + pinId, value);
			edit.commit();
		}
	}
	
	public static int loadReviewStatus(Context activity, String pinId)
	{
		// A null Context and a missing key both yield 0.
		int ret = 0;
		if(activity != null)
		{
			createPreference(activity);
			ret = preference.getInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + pinId, 0);
		}
		return ret;
	}
	
	public static void saveReviewCount(Context activity, String pinId, int value)
	{
		if(activity != null)
		{
			createPreference(activity);
			SharedPreferences.Editor edit = preference.edit();
			edit.putInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + pinId, value);
			edit.commit();
		}
	}
	
	public static int loadReviewCount(Context activity, String pinId)
	{
		int ret = 0;
		if(activity != null)
		{
			createPreference(activity);
			ret = preference.getInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + pinId, 0);
		}
		return ret;
	}
}
