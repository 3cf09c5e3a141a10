/*
 * Shows a borderless error dialog with a transparent window background. It picks a portrait or
 * landscape layout from the orientation at creation, and its confirm button closes it. The window
 * flags are copied from the activity the same way as in the support dialog.
 */
package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.zalvovan.util.Utils;

/**
 * Good Review error dialog
 * @see Activity
 *
 */
class CustomerSupportErrorDialog extends Dialog {

    private Activity activity;
    
    /**
     * CustomerSupportErrorDialog constructor
     * @param activity Activity
     */
    public CustomerSupportErrorDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int flags = activity.getWindow().getAttributes().flags;
        // Each flag set on the activity window is set here too, so a fullscreen activity keeps a
        // fullscreen dialog.
        getWindow().setFlags(flags, flags);

        // The alpha byte is zero, so the window background is fully transparent and only the
        // layout's own views show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
        
        // Orientation is read once in onCreate. Rotating while the dialog is shown keeps the
        // layout picked at creation.
        if(activity.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView( Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_error_portrait") );                           	
        } else {
            setContentView( Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_error_landscape") );                           	
        }

        // The confirm button's id must be in both layouts, since either one may have been set.
        Button okButton = (Button)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_confirm"));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	CustomerSupportErrorDialog.this.cancel();
            	CustomerSupportErrorDialog.this.dismiss();
            }
        });
    }
    
    @Override
    public void dismiss() {
    	// Drops the activity reference on every close path, both the button and outside cancel.
    	activity = null;
    	super.dismiss();
    }
}
