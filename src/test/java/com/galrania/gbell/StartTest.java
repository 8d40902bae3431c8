/*
 * Two start-up checks. The first makes the shadow WifiManager report the network "Home" and starts
 * the core service from the intent the application queued. It then builds WifiConfigActivity and
 * checks that the SSID field is prefilled. It also prints every text in the window and draws the
 * window into a PNG; NATIVE graphics mode is what makes that drawing produce real pixels. The
 * second checks the title SettingActivity builds from the camera name passed in its intent.
 */
package com.galrania.gbell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: the application from the manifest starts the core service, and the launcher screen
 * opens. Run alone (see README) it prints what the launcher screen shows and saves it as
 * target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void launcherScreenShowsCurrentSsid() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(info);
		// Wi-Fi must be on before the activity is built; with it off the activity starts the
		// system Wi-Fi picker instead, as WifiConfigActivityTest shows.
		wifi.setWifiEnabled(true);
		// Pops the service intent the application queued; a second call in the same test would
		// find none.
		TestSupport.startCore();

		WifiConfigActivity activity = Robolectric.buildActivity(WifiConfigActivity.class).setup().get();

		assertEquals("Home", ((EditText) activity.findViewById(R.id.et_ssid)).getText().toString());
		View root = activity.getWindow().getDecorView();
		StringBuilder shown = new StringBuilder();
		collectTexts(root, shown);
		System.out.println("Launcher screen shows:" + shown);
		// The bitmap takes the size the decor view was laid out at during setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream does not create directories, so the target directory must already exist
		// under the working directory.
		FileOutputStream out = new FileOutputStream(new File("target", "launcher.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void settingMenuShowsNameAndTitle() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		intent.putExtra("cameraid", "GBELL000001ABCDE");
		intent.putExtra("camera_name", "Front door");

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

		// Exactly two spaces separate the name from the word Settings in the expected title.
		assertEquals("Front door  Settings",
				((TextView) activity.findViewById(R.id.tv_camera_setting)).getText().toString());
	}

	/**
	 * Walks the view tree depth-first and adds one line per TextView, EditTexts included, with the
	 * class's simple name and its text. An empty field shows its hint instead, for example
	 * "[EditText] (hint: ...)", and a field with no hint prints "(hint: null)".
	 */
	private static void collectTexts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			out.append("\n  [").append(view.getClass().getSimpleName()).append("] ")
					.append(text.getText().length() > 0 ? text.getText() : "(hint: " + text.getHint() + ")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
