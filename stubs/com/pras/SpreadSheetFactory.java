/*
 * Replacement (own small stand-in) of the Google spreadsheet client's factory, written from the
 * calls in gdocs_import and WorkSheetSample. It keeps spreadsheets locally, no network:
 * the folder is the system property "pras.dir", by default
 * <external storage>/JournalNotesDemo/Spreadsheets. Each spreadsheet is a sub-folder (its title,
 * URL-encoded); each worksheet a tab-separated file in it (see WorkSheet).
 */
package com.pras;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SpreadSheetFactory {
	private static SpreadSheetFactory instance;
	private File dir;

	private SpreadSheetFactory(File dir){
		this.dir=dir;
	}

	// the user name and password are not checked: the store is local (sign-in: conn.HttpConHandler)
	public static synchronized SpreadSheetFactory getInstance(String user,String password){
		if(instance==null){
			String path=System.getProperty("pras.dir");
			if(path==null){path=Environment.getExternalStorageDirectory()+"/JournalNotesDemo/Spreadsheets";}
			instance=new SpreadSheetFactory(new File(path));
		}
		return instance;
	}

	// forgets the instance: the next getInstance reads the setting again
	public void flushMe(){
		synchronized(SpreadSheetFactory.class){
			if(instance==this){instance=null;}
		}
	}

	// title null: all spreadsheets; exact: title equal, else title containing it. Sorted by title.
	public ArrayList<SpreadSheet> getSpreadSheet(String title,boolean exact){
		ArrayList<SpreadSheet> list=new ArrayList<SpreadSheet>();
		File[] folders=dir.listFiles();
		if(folders==null){return list;}
		Arrays.sort(folders);
		for(File f:folders){
			if(!f.isDirectory()){continue;}
			SpreadSheet sp=new SpreadSheet(f);
			String t=sp.getTitle();
			if(title==null||(exact?t.equals(title):t.contains(title))){list.add(sp);}
		}
		return list;
	}

	// a new spreadsheet holds one empty worksheet "Sheet1", as a new one made by hand does
	public void createSpreadSheet(String title){
		File f=new File(dir,SpreadSheet.encode(title));
		if(f.isDirectory()){return;}
		f.mkdirs();
		new SpreadSheet(f).addWorkSheet("Sheet1",new String[0]);
	}
}
