package com.beltavik;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads an image from its url off the main thread and shows it in the view, unless the view has
 * been given another url in the meantime.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;
	private final String url;

	public ImageDownloader(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
		imageView.setTag(url);
	}

	public AsyncTask<String, Void, Bitmap> display() {
		return execute(url);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			return ImageService.getImageService().load(imageView.getContext(), new URL(urls[0]));
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
