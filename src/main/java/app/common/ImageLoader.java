/*
 * Loads a bitmap from a URL on a background thread for the Loader framework, going through one
 * static ImageCache shared by every instance. onStartLoading forces a load each time the loader
 * starts. loadInBackground returns the cached bitmap when one is present; otherwise it downloads
 * and decodes the image and stores it in the cache.
 */
package app.common;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * URLから画像を読み込むローダー．
 */
public class ImageLoader extends AsyncTaskLoader {
	public URL url;
	public static ImageCache imageCache = new ImageCache();

	public ImageLoader(Context context, URL url) {
		super(context);
		this.url = url;
	}

	@Override
	public Object loadInBackground() {
		Bitmap bitmap = null;
		// A null URL yields a null result.
		if (url != null) {
			String key = url.toString();
			// すでにキャッシュされていたら、キャッシュされたBitmapを返す
			if (imageCache.bitmapCache.get(key) != null) {
				bitmap = imageCache.get(key);
			} else {
				InputStream in = null;
				try {
					in = url.openStream();
					bitmap = BitmapFactory.decodeStream(in);
					imageCache.put(key, bitmap);
				} catch (IOException e) {
					e.printStackTrace();

					Log.e("ImageDownloader : ", "IOException : " + key);
					// A read failure returns a bundled placeholder image instead. The placeholder
					// is not cached, so the next load of the same URL tries the network again.
					bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.black_64x64);

				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public void onStartLoading() {
		forceLoad();
	}
}
