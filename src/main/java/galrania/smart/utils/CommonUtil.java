/*
 * Fetches a file over HTTP into a fixed folder on external storage, reporting each chunk's running
 * byte total to a progress dialog.
 */
package galrania.smart.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import galrania.smart.common.GodevConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtil {

	/**
	 * Downloads the file at url to GBELL/<did>.bin, showing its progress in bytes, and returns it.
	 */
	public static File getFileFromServer(String url, ProgressDialog pd, String did) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(GodevConstants.SERVER_TIMEOUT);
		// The dialog's maximum is the length the server declares; HttpURLConnection gives -1 when
		// no length is sent.
		pd.setMax(conn.getContentLength());
		File dir = new File(Environment.getExternalStorageDirectory(), GodevConstants.SDCARD_PATH);
		dir.mkdirs();
		// One file per device id, so a second download for the same did overwrites the first.
		File file = new File(dir, did + ".bin");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// Runs once per read of up to 1024 bytes; for example, a 70000-byte body takes at
			// least 69 reads and ends at 70000.
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		conn.disconnect();
		return file;
	}
}
