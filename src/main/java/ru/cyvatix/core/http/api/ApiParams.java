/*
 * Holds an Android Context for request parameters. The field is transient, so standard Java
 * serialization leaves it out.
 */
package ru.cyvatix.core.http.api;

import android.content.Context;

public class ApiParams {
	
	
	
	private transient Context context; 
	
	
	
	public ApiParams() {}
	
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
}
