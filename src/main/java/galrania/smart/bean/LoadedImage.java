package galrania.smart.bean;

import android.graphics.Bitmap;

public class LoadedImage {
	Bitmap mBitmap;

	/**
	 * Package-private: only classes in galrania.smart.bean can create instances. The bitmap is
	 * held as given, without copying.
	 */
	LoadedImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

}
