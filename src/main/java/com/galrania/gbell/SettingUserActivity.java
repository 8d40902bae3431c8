package com.galrania.gbell;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * User settings screen of the device handed in cameraid and camera_name.
 */
public class SettingUserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView; Android throws when the title feature is
		// requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinguser);
		((TextView) findViewById(R.id.tv_camera_setting)).setText(getIntent().getStringExtra("camera_name"));
	}
}
