package com.beltavik.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beltavik.ImageDownloader;

/**
 * Shows the image named by the "FILE_NAME" extra full screen: an http URL or a file:// path.
 */
public class ImageViewer extends Activity {

	/** The result TrailMapsActivity looks for (OPEN_IMAGE_RETURN) to skip its reload. */
	private static final int OPEN_IMAGE_RETURN = 52;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView image = new ImageView(this);
		setContentView(image);
		String fileName = getIntent().getStringExtra("FILE_NAME");
		if (fileName.startsWith("http")) {
			new ImageDownloader(image, fileName).display();
		} else {
			image.setImageURI(Uri.parse(fileName));
		}
		setResult(OPEN_IMAGE_RETURN);
	}
}
