package com.beltavik.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beltavik.INetworkLoader;
import com.beltavik.exceptions.BeltaVikWebServiceException;

/**
 * Runs load() on a background thread and hands the result or exception to the INetworkLoader on
 * the thread that created this object.
 */
public abstract class HTTPJSONLoader extends HTTPJSONRequest {

  private static final String TAG = "LOADER";
  private INetworkLoader networkLoader;
  private String dataType;
  public static final String RESORT_LIST_DATA_TYPE = "resortList";
  final Handler mHandler = new Handler();
  /**
   * Created when the loader is built, so messages are handled on that thread's looper; the loader
   * must be built on a thread with one, normally the UI thread.
   */
  final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message message) {

      // If the object is an exception then we need to deal
      // with it.
      if (message.obj instanceof Exception) {
        Exception e = (Exception) message.obj;
        Log.e(TAG, "ERROR http: " + Log.getStackTraceString(e));
        // On failure stopLoading is not called; the error result alone ends the loading state.
        networkLoader.setErrorLoadingResult();
      } else {
        // Otherwise we're good to go, so return the result
        // back to the caller.
        networkLoader.stopLoading();
        networkLoader.setLoadedResult(message.obj, dataType);
      }
    }
  };

  public HTTPJSONLoader(INetworkLoader networkLoader, Context context) {

    super(context);
    this.networkLoader = networkLoader;
    // Without an explicit type the result is reported as a resort list.
    this.dataType = RESORT_LIST_DATA_TYPE;
  }

  public HTTPJSONLoader(INetworkLoader networkLoader, String dataType, Context context) {

    super(context);
    this.networkLoader = networkLoader;
    this.dataType = dataType;
  }

  public abstract Object load() throws BeltaVikWebServiceException;

  /**
   * Load the data in a separate thread so we don't block the main UI thread.
   */
  public void loadInThread() {

    networkLoader.startLoading();

    Thread t = new Thread() {
      public void run() {
        Message message;

        try {
          Object result = load();
          // Both outcomes use message code 1; the handler tells them apart only by whether obj is
          // an Exception.
          message = handler.obtainMessage(1, result);
        } catch (Exception e) {
          message = handler.obtainMessage(1, e);
        }

        handler.sendMessage(message);
      }
    };
    t.start();
  }
}
