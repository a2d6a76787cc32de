/*
 * Replacement (own small stand-in) of the Google spreadsheet client's spreadsheet: a local folder
 * (see SpreadSheetFactory) holding one file per worksheet, named "<number>-<title>.tsv"; the number
 * keeps the worksheets in the order they were added.
 */
package com.pras;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SpreadSheet {
	private File dir;

	SpreadSheet(File dir){
		this.dir=dir;
	}

	public String getTitle(){
		return decode(dir.getName());
	}

	// title null: all worksheets; exact: title equal, else title containing it. In the order added.
	public ArrayList<WorkSheet> getWorkSheet(String title,boolean exact){
		ArrayList<WorkSheet> list=new ArrayList<WorkSheet>();
		File[] files=dir.listFiles();
		if(files==null){return list;}
		Arrays.sort(files,new Comparator<File>(){
			public int compare(File a,File b){
				return Integer.compare(number(a),number(b));
			}
		});
		for(File f:files){
			if(number(f)<0){continue;}
			WorkSheet wk=new WorkSheet(f);
			String t=wk.getTitle();
			if(title==null||(exact?t.equals(title):t.contains(title))){list.add(wk);}
		}
		return list;
	}

	public void addWorkSheet(String title,String[] columns){
		int next=0;
		File[] files=dir.listFiles();
		if(files!=null){
			for(File f:files){next=Math.max(next,number(f));}
		}
		WorkSheet.create(new File(dir,(next+1)+"-"+encode(title)+".tsv"),columns);
	}

	public void deleteWorkSheet(WorkSheet wk){
		wk.getFile().delete();
	}

	// number of a worksheet file, -1 for any other file
	static int number(File f){
		String n=f.getName();
		int i=n.indexOf('-');
		if(i<1||!n.endsWith(".tsv")){return -1;}
		try{
			return Integer.parseInt(n.substring(0,i));
		}catch(NumberFormatException e){
			return -1;
		}
	}

	static String encode(String s){
		try{
			return URLEncoder.encode(s,"UTF-8");
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException(e);
		}
	}

	static String decode(String s){
		try{
			return URLDecoder.decode(s,"UTF-8");
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException(e);
		}
	}
}
