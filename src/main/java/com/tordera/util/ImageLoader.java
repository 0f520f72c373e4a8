package com.tordera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the network in ImageViews. Downloads run on a small shared thread pool and
 * are kept in the cache folder; decoded bitmaps stay in a shared memory cache. An ImageView shows
 * only the image last asked for it, so recycled rows never show a late image of another row.
 */
public class ImageLoader {
	private static final LruCache<String, Bitmap> bellek = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private static final Map<ImageView, String> sonIstekler = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService havuz = Executors.newFixedThreadPool(4);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private File cacheDir;
	private int requiredSize;

	public ImageLoader(Context context, int requiredSize) {
		this.cacheDir = context.getCacheDir();
		this.requiredSize = requiredSize;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		sonIstekler.put(imageView, url);
		Bitmap bitmap = bellek.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clears what a recycled row showed before.
		imageView.setImageDrawable(null);
		havuz.submit(new Runnable() {
			@Override
			public void run() {
				if (!url.equals(sonIstekler.get(imageView)))
					return;
				final Bitmap bm = getBitmap(url);
				if (bm == null)
					return;
				bellek.put(url, bm);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(sonIstekler.get(imageView)))
							imageView.setImageBitmap(bm);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = decodeFile(f);
		if (bitmap != null)
			return bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Functions.CopyStream(is, os);
			os.close();
			is.close();
			conn.disconnect();
			bitmap = decodeFile(f);
			if (bitmap == null)
				f.delete();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// A download cut off part way leaves no partial image in the cache.
			f.delete();
			return null;
		}
	}

	/**
	 * Decodes f scaled down by a power of 2, to no less than requiredSize pixels on each side.
	 */
	private Bitmap decodeFile(File f) {
		if (!f.exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int scale = 1;
		while (o.outWidth / scale / 2 >= requiredSize && o.outHeight / scale / 2 >= requiredSize)
			scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}
}
