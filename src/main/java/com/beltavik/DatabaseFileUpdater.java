/*
 * Moves database file contents from any input stream to any output stream in 1 KB chunks, and logs
 * progress and failures under a single tag.
 */
package com.beltavik;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to the end and closes both streams, even after an error, which is then passed on.
 */
public class DatabaseFileUpdater {
	public static void copyFile(InputStream inFile, OutputStream outFile) throws IOException{
		byte[] buffer = new byte[ 1024 ];
			try {
				int len;
				// The loop ends when read returns -1 at the end of the stream, or returns zero.
				while( ( len = inFile.read( buffer ) ) > 0 ){
					outFile.write( buffer, 0, len );
				}
			}
			catch (Exception e) {
				Log.i("ks7", "problem reading/writing database file:");
				e.printStackTrace();
				throw e;
			}
			finally {
				if (outFile != null) {
					try{
					outFile.flush();
					outFile.close();
					}
					catch (Exception e){
						Log.i("ks7","problem closing written-to database file:");
						e.printStackTrace();
						throw e;
					}
					finally{
						// Nested so that the input stream is still closed when flushing or closing
						// the output throws.
						if (inFile!=null){
							inFile.close();
						}
					}
				}
				else if (inFile!=null){
					inFile.close();
				}
			}
			Log.i("ks7", "database copied");
		}
}
