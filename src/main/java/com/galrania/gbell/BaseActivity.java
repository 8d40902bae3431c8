package com.galrania.gbell;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Base of the app's screens: toasts and strings by resource id.
 */
public class BaseActivity extends Activity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads the string for the current locale; an id with no string resource throws
	 * Resources.NotFoundException.
	 */
	public String returnString(int resId) {
		return getResources().getString(resId);
	}

	/** Does nothing here; a screen with a keyboard overrides it to hide the keyboard. */
	protected void hideSof(EditText edit) {
	}
}
