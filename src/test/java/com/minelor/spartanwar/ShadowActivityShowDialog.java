package com.minelor.spartanwar;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Lets the host run Android's own Activity.showDialog: on a device it builds a managed dialog
 * through onCreateDialog(int, Bundle), the form GameActivity overrides, where Robolectric's
 * ShadowActivity calls only onCreateDialog(int). Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowActivityShowDialog extends ShadowActivity {
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityShowDialog.class, realActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityShowDialog {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
