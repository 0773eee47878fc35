/*
 * Callbacks that report loading start and stop, a result with its page, or an error.
 */
package com.beltavik;

public interface INetworkLoader {

	public void startLoading();
	
	public void stopLoading();
	
	public void setLoadedResult(Object result, String page); 
	
	public Object getSystemService(String id);
	
	public void setErrorLoadingResult();
	
}
