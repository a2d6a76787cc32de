package com.belronor.jnmdemo;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application{
	private static boolean backupDone;
	private static Context context;
	/**
	 * These are the defaults until setW or setH is called.
	 */
	private static int  w=200,h=300;
	

	
	public static boolean getBkp(){ return backupDone; }	
	public static void setBkp(){ backupDone= true; }
	public static int getW(){ return w; }
	public void setW(int i){ w = i; }
	public static int getH(){ return h; }
	public void setH(int i){ h = i; }
	  /**
	   * This sets the context that getAppContext returns; before it runs, that returns null.
	   */
	  public void onCreate(){
	    MyApplication.context = getApplicationContext(); 
	    
	  }
	  public static Context getAppContext() {
	        return MyApplication.context;
	  }

	
}
