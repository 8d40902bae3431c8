package com.galrania.gbell;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Small screen opened by a doorbell push while the main screens are not logged in: the device and the push date.
 */
public class ListeningMiniActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or Android throws. A missing camera_name or
		// pushDate extra leaves its text empty.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listen_mini);
		((TextView) findViewById(R.id.tv_doorbell_name)).setText(getIntent().getStringExtra("camera_name"));
		((TextView) findViewById(R.id.tv_doorbell_call_time)).setText(getIntent().getStringExtra("pushDate"));
	}
}
