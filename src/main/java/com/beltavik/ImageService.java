/*
 * Loads bitmaps by URL through the caching service base class, using one shared instance.
 * getImageByURL builds a service task bound to the caller's handler and runs it on the URL. The
 * overrides supply the memory cache budget, the size of each bitmap in bytes, the date of each
 * item and the step that fetches and decodes an image.
 */
package com.beltavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;


import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class ImageService extends AbstractCachingService<URL,Bitmap>{
	   
	   private final String TAG = "IMAGE_SERVICE";
	   /**
	    * Budget of 1024*1024 = 1,048,576, in the same byte units that getItemSize reports.
	    */
	   private static final int IMAGE_SERVICE_CACHE_SIZE = 1024*1024;
	   private static ImageService imageService = null;
	   
	   protected ImageService(){}
	   
	   public void getImageByURL(Context ctx,URL imageUrl,UIHandler<Bitmap> handler){
	   	
	   	AbstractCachingService<URL,Bitmap>.ServiceTask task = serviceTask(ctx,handler);
	   	task.execute(imageUrl);
	   }

	   @Override
	   protected int getMemCacheSize() {

	      return IMAGE_SERVICE_CACHE_SIZE;
	   }

	   @Override
	   protected int getItemSize(Bitmap item) {
	   	
	      return item.getByteCount();
	   }
	   
	   /**
	    * Creates the instance on first call; synchronized so two threads calling at once cannot
	    * each build one.
	    */
	   public synchronized static ImageService getImageService(){
	      if(imageService == null){
	      	imageService = new ImageService();
	      }	      
	      return imageService;
	   }
	   
	   @Override
	   protected String getTag() {

	      return TAG;
	   }

	   @Override
	   protected Date getItemDate(Bitmap item) {
	   	
	   	// Every bitmap is dated at the moment of the call, not at download time.
	   	return new Date();
	   }

	   @Override
	   protected Bitmap load(Context ctx, URL url) {
	      // Returns null when the stream cannot be opened or read; the stream is closed either way.
	      Bitmap bitmap = null;
	      try (InputStream in = url.openStream()) {
	         bitmap = BitmapFactory.decodeStream(in);
	      } catch (IOException e) {
	         Log.e(getTag(), String.format("unable to load image: %s",url.toString()), e);
	      }
	      return bitmap;
	   }
}
