/*
 * Contract for adding and removing SimpleResort areas and loading them all back as a list.
 */
package com.beltavik;

import com.beltavik.data.SimpleResort;

import java.util.ArrayList;

public interface IResortLoader {

	public SimpleResort addArea(SimpleResort area); 
	
	public SimpleResort removeArea(SimpleResort area); 
	
	//loads from db into list
	public ArrayList<SimpleResort> loadAreas();
}
