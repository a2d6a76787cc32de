/*
 * Replacement (own small stand-in) of the Google spreadsheet client's worksheet: a local UTF-8
 * tab-separated file (see SpreadSheet). Line 1 holds the column names, each further line a row.
 * In a value, backslash, tab, newline and carriage return are written \\, \t, \n, \r.
 */
package com.pras;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;

public class WorkSheet {
	private File file;

	WorkSheet(File file){
		this.file=file;
	}

	File getFile(){
		return file;
	}

	public String getTitle(){
		String n=file.getName();
		return SpreadSheet.decode(n.substring(n.indexOf('-')+1,n.length()-4));
	}

	// rows as the sheet shows them: the column names' row counts too
	public int getRowCount(){
		return readLines().size();
	}

	// the rows under the column names, up to the first empty row; each row holds its non-empty
	// cells in column order. The app passes (false,false,null,null); other values are ignored.
	public ArrayList<WorkSheetRow> getData(boolean flag1,boolean flag2,String text1,String text2){
		ArrayList<WorkSheetRow> rows=new ArrayList<WorkSheetRow>();
		ArrayList<String> lines=readLines();
		for(int i=1;i<lines.size();i++){
			String[] values=split(lines.get(i));
			ArrayList<WorkSheetCell> cells=new ArrayList<WorkSheetCell>();
			for(int c=0;c<values.length;c++){
				if(values[c].length()==0){continue;}
				cells.add(new WorkSheetCell(values[c]));
			}
			if(cells.isEmpty()){break;}
			rows.add(new WorkSheetRow(cells));
		}
		return rows;
	}

	// adds a row; a key names its column as the column name does, case and spaces aside
	// ("category" fills "Category"). Keys naming no column are left out.
	public void addListRow(Map<String,String> data){
		ArrayList<String> lines=readLines();
		String[] columns=lines.isEmpty()?new String[0]:split(lines.get(0));
		String[] values=new String[columns.length];
		for(int c=0;c<columns.length;c++){
			values[c]="";
			for(Map.Entry<String,String> e:data.entrySet()){
				if(e.getValue()!=null&&key(e.getKey()).equals(key(columns[c]))){values[c]=e.getValue();}
			}
		}
		write(join(values),true);
	}

	static void create(File file,String[] columns){
		new WorkSheet(file).write(join(columns),false);
	}

	private static String key(String name){
		return name.toLowerCase().replace(" ","");
	}

	private ArrayList<String> readLines(){
		ArrayList<String> lines=new ArrayList<String>();
		try{
			BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			try{
				String line;
				while((line=in.readLine())!=null){lines.add(line);}
			}finally{
				in.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return lines;
	}

	private void write(String line,boolean append){
		try{
			Writer out=new OutputStreamWriter(new FileOutputStream(file,append),"UTF-8");
			try{
				out.write(line+"\n");
			}finally{
				out.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	private static String join(String[] values){
		StringBuilder b=new StringBuilder();
		for(int i=0;i<values.length;i++){
			if(i>0){b.append('\t');}
			b.append(values[i].replace("\\","\\\\").replace("\t","\\t").replace("\n","\\n").replace("\r","\\r"));
		}
		return b.toString();
	}

	private static String[] split(String line){
		String[] parts=line.split("\t",-1);
		for(int i=0;i<parts.length;i++){
			StringBuilder b=new StringBuilder();
			String p=parts[i];
			for(int j=0;j<p.length();j++){
				char ch=p.charAt(j);
				if(ch=='\\'&&j+1<p.length()){
					char n=p.charAt(++j);
					b.append(n=='t'?'\t':n=='n'?'\n':n=='r'?'\r':n);
				}else{
					b.append(ch);
				}
			}
			parts[i]=b.toString();
		}
		return parts;
	}
}
