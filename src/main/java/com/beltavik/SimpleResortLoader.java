/*
 * Reads and writes a list of resorts as app-private text, with one "id,name" line per resort.
 * loadAreas parses the whole file into SimpleResort objects, and saveAreas writes a list back in
 * the same format, so a saved list loads back with the same ids and names.
 */
package com.beltavik;

import android.content.Context;

import com.beltavik.data.SimpleResort;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;

public class SimpleResortLoader
{
	private Context context;
	private String filename;
	
	public SimpleResortLoader(Context context, String filename) {
		super();
		this.context = context;
		this.filename = filename;
	}

	public ArrayList<SimpleResort> loadAreas()
	{
		// load all of the areas from the file
	    String[] areaArray;
	    StringBuffer sb = new StringBuffer();
	    try{
	        FileInputStream fIn = context.openFileInput(filename);
	       
	        InputStreamReader isr = new InputStreamReader(fIn);
	        Reader in = new BufferedReader(isr);
	        int ch;
	        // read returns -1 at the end of the stream; each character before that is appended.
	        while ((ch = in.read()) > -1) {
	          sb.append((char)ch);
	        }
	        in.close();
	    }
	    catch(IOException ioe){
	        ioe.printStackTrace();
	    }
	    
	    String areas = sb.toString();
	    
	    // The guard is needed because splitting an empty string yields one empty element, and that
	    // element would then fail to parse.
	    if(areas.length() > 0)
	    	areaArray = areas.split("\n");
	    else
	    	areaArray = new String[0];
	    
	    ArrayList<SimpleResort> myResorts = new ArrayList<SimpleResort>();
		
		for(int j = 0; j < areaArray.length; j++){
			myResorts.add(simpleResortFromString(areaArray[j]));
			
		}
		
		return myResorts;
	}
	
	public boolean saveAreas(ArrayList<SimpleResort> areas)
	{
		// Exceptions raised while writing are caught here; false tells the caller the list was not
		// saved.
		try{
			// MODE_PRIVATE replaces the whole file with the current list rather than appending to
			// it.
			FileOutputStream fOut = context.openFileOutput(this.filename, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	
			// Write the string to the file
			String[] simpleResorts = new String[areas.size()];
			
			for(int i = 0; i < areas.size(); i++)
				simpleResorts[i] = simpleResortToString(areas.get(i));
			
			osw.write(Util.implode(simpleResorts, "\n"));
			osw.flush();
			osw.close();
			return true;
		}catch(Exception e)
		{
			return false;
		}
	}
	
	private SimpleResort simpleResortFromString(String string){
		String[] vals = string.split(",", 2);
		
		// The first field is the numeric id and the rest is the name, so "42,Alta" gives id 42
		// and name "Alta".
		return new SimpleResort(vals[1], Integer.parseInt(vals[0]), "");
	}
	
	private String simpleResortToString(SimpleResort simpleResort){
		return simpleResort.getId() + "," + simpleResort.getName();
	}
}
