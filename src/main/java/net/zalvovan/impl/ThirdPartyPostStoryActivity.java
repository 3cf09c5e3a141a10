package net.zalvovan.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Kakao story screen that KakaoImpl.postStory starts: shows the story message, and reports
 * the user's choice once through KakaoImpl.onPostStory ("response" 0 = posted, 131073 = canceled).
 */
public class ThirdPartyPostStoryActivity extends Activity {
	private boolean reported = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView messageView = new TextView(this);
		messageView.setText(KakaoImpl.getPostStoryMessage());
		layout.addView(messageView);

		Button postButton = new Button(this);
		postButton.setText(android.R.string.ok);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report(0);
			}
		});
		layout.addView(postButton);

		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report(131073);
			}
		});
		layout.addView(cancelButton);

		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		report(131073);
	}

	final void report(int response) {
		if (reported) {
			return;
		}
		reported = true;

		JSONObject result = new JSONObject();
		try {
			result.put("response", response);
			result.put("message", KakaoImpl.getPostStoryMessage());
			result.put("executeurl", KakaoImpl.getPostStoryExecuteString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		KakaoImpl.onPostStory(result);
		finish();
	}
}
