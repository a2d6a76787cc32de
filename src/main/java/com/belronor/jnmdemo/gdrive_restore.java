/*
 * Restores a backup from Google Drive: after checking Play Services and connectivity it asks the
 * user to pick a Google account, then on a worker thread finds the Drive folder whose title
 * contains JournalNotesBackup and lists its files. The titles appear in a single-choice dialog on
 * the UI thread. Choosing one downloads that file on another worker thread into
 * JournalNotesDemo/GoogleDrive on external storage and passes its title to gd_restore. Worker
 * threads reach the UI only through runOnUiThread runnables and two handlers that show or cancel
 * the shared progress dialog. Values cross threads through the rfile and toast1 fields, which are
 * set just before posting. Failure toasts and Back presses delete the local download folder before
 * finishing.
 */
package com.belronor.jnmdemo;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class gdrive_restore extends Activity
{

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
	 * stay distinct.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;
	static final int CAPTURE_IMAGE = 3;
	
	/**
	 * mHandler shows and mHandler1 cancels the progress dialog. Both are created in handel1 on the
	 * UI thread, so messages sent from worker threads are handled there.
	 */
	private Handler mHandler, mHandler1;
	private ProgressDialog dialog;
	private GoogleAccountCredential credential;
	/**
	 * Static, so the Drive client built after account selection is shared by every instance of
	 * this activity and by both worker threads.
	 */
	private static Drive service;
	private AlertDialog.Builder builder;
	/**
	 * Titles of the backup folder's children, in the order the Drive listing returned them; dfl is
	 * the array copy used as dialog items.
	 */
	private List<String> drive_file_listing = new ArrayList<String>();
	/**
	 * Index of the chosen dialog item. It starts at 0 to match the item preselected in handel, and
	 * saveFileToLocal uses it to index a fresh listing of the same folder.
	 */
	protected int select_int = 0;
	protected String[] dfl;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      
        // permitAll lets isOnline make its blocking network request on the main thread without
        // StrictMode raising an error.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);
        
       
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        
        if (statusCode == ConnectionResult.SUCCESS) {

        	// isOnline blocks the UI thread for up to its connect and read timeouts of one second
        	// each.
        	if (!isOnline()){
        		Toast.makeText(this, getText(R.string.No_Internet_connection).toString(), Toast.LENGTH_LONG).show();
        		finish();
        	}else{

    	        credential = GoogleAccountCredential.usingOAuth2(
    	        	        getBaseContext(), DriveScopes.DRIVE);

    	        // The chosen account arrives in onActivityResult under REQUEST_ACCOUNT_PICKER,
    	        // which is where listing starts.
    	        startActivityForResult(
    	        	        credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        		
        	}
        	
        } else {
        	Toast.makeText(this, getText(R.string.Please_upgrade_Google_Play_Market_to_latest_version).toString(), Toast.LENGTH_LONG).show();
        	finish();
        }        
    
		// finish() does not return from onCreate, so the builder, dialog and handlers below are
		// set up on every path, including those that just called finish().
		builder = new AlertDialog.Builder(this);  	
    	
    	dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.Please_wait).toString());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminate(true);
		
		// Back key on the progress dialog discards the local download folder and closes the screen
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acting only on an uncanceled key-up makes a single Back press run the cleanup
				// once.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					  
					File origDir = new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/GoogleDrive/");
					try {
						DeleteRecursive(origDir);
					} catch (Exception e1) {
						e1.printStackTrace();
					}					
					finish();
			        return true;
			    }
				return false;
			}
		});
		
		dialog.show();		
        
		// The handlers must exist before any worker thread posts to them. They are created here,
		// before the account picker can return, and that return is what starts the first thread.
		handel1();
        
    }    
    
	@Override
	  protected void onActivityResult(
	      final int requestCode, final int resultCode, final Intent data) {
	    switch (requestCode) {
	      case REQUEST_ACCOUNT_PICKER:
	        // A canceled picker, or a result with no extras or no account name, closes the
	        // activity.
	        if (resultCode == RESULT_OK && data != null &&
	            data.getExtras() != null) {
	          String accountName =
	              data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	          if (accountName != null) {
	        	  
	            credential.setSelectedAccountName(accountName);
	            
	            // The client comes from gdrive_backup.getDriveService and is kept in the static
	            // field for both worker threads.
	            service = getDriveService(credential);
	    	    
	            listDriveFiles(); 
	            
	          }else {
	        	  finish();
	          }
	        }else {
	        	  finish();
	          }
	        break;

	      // Reached after the consent screen launched for a UserRecoverableAuthIOException.
	      // Approval retries the listing, and refusal sends the user back to the account picker.
	      case REQUEST_AUTHORIZATION:
	        if (resultCode == Activity.RESULT_OK) {
	          listDriveFiles();
	        } else {
	          startActivityForResult(
	              credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
	        }
	        break;
	        
	      case CAPTURE_IMAGE:
	          if (resultCode == Activity.RESULT_OK) {

	            listDriveFiles();

	          }
	        break;        
	    }
	  }
	  
	  
	    private Drive getDriveService(GoogleAccountCredential credential) {
	        return gdrive_backup.getDriveService(credential);
	    }
	    
	    
		private Runnable runnable = new Runnable(){
			@Override
			public void run(){
				// Runs on the UI thread. It cancels the progress dialog, opens gd_restore with the
				// downloaded title under "rfile" and the fixed "zips" extra, then finishes this
				// screen.
				mHandler1.sendEmptyMessage(0);
				Intent jj = new Intent(gdrive_restore.this,gd_restore.class);
				jj.putExtra("rfile", rfile);
				jj.putExtra("zips", "zips");
				startActivity(jj);
				finish();
			}
		};
		private String rfile;
		/**
		 * Called from the download thread. The title is stored before posting so the runnable
		 * reads the file just written.
		 */
		public void startRestore(String rfile) {
			this.rfile = rfile;
			runOnUiThread(runnable);
		}   
	    
    	private Runnable runnable_select = new Runnable(){
			@Override
			public void run() {
				handel();
			}
    	};
    	/**
    	 * handel builds and shows a dialog, so it is posted to the UI thread instead of running on
    	 * the listing thread.
    	 */
    	public void showSelect() {
    		runOnUiThread(runnable_select);
    	} 
	    
    
    
    private void listDriveFiles(){
    	  Thread t = new Thread(new Runnable() {
    	    @Override
    	    public void run() {

        	      try {
        	    		  // "start" is a sentinel meaning no backup folder was found; a real Drive
        	    		  // id replaces it.
        	    		  String ParentId = "start";

        	                List<com.google.api.services.drive.model.File> files = service.files().list()
       	                        .setQ("mimeType = 'application/vnd.google-apps.folder' and trashed=false")
       	                        .execute()
       	                        .getItems();
        	                // The title match uses contains, and the last match in listing order
        	                // wins. With folders "JournalNotesBackup" and "Old
        	                // JournalNotesBackup", the id kept is whichever comes later.
        	                for (com.google.api.services.drive.model.File fileParent : files) {
        	                	if (fileParent.getTitle().contains("JournalNotesBackup")) {
        	                		ParentId = fileParent.getId();  
        	                	}
        	                }
        	                
        	                if (ParentId.equals("start")) {       	                	
        	            		showToast1(getText(R.string.No_backup_files_available).toString());
        	            		return;
        	                }

        	                // The folder id is embedded between single quotes and trashed items
        	                // are excluded; saveFileToLocal repeats this same query.
        	                FileList result1 = service.files().list()
        	                        .setQ("'"+ ParentId +"' in parents and trashed=false ")
        	                        .execute();
        	                List<com.google.api.services.drive.model.File> filess = result1.getItems();
        	              
        	                for (com.google.api.services.drive.model.File fileParent : filess) {
        	                	
        	                	drive_file_listing.add(fileParent.getTitle());
        	                	
        	                }
        	                
        	                dfl = drive_file_listing.toArray(new String[drive_file_listing.size()]);
        	                
        	                // Checked after dfl is built, so an empty folder toasts and finishes
        	                // instead of showing an empty dialog.
        	                if (drive_file_listing.size() == 0) {  
        	                	showToast1(getText(R.string.No_backup_files_available).toString()); 
        	                	return;
        	                }
        	             
        	                showSelect();
        	                
        	            } catch (UserRecoverableAuthIOException e) {
        	                // The library's consent intent is launched from this worker thread,
        	                // and the outcome returns as REQUEST_AUTHORIZATION.
        	                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
        	              } catch (IOException e) {
        	            	  e.printStackTrace();
        	            	  // Any other I/O failure ends the activity through showToast1, which
        	            	  // also clears the local download folder.
        	            	  showToast1(getText(R.string.Connection_closed).toString() + " - " + getText(R.string.Restore_cancelled).toString());
        	              }
        	          }

    	  });
    	  t.start();
    	} 
    
    
		private Runnable runnable1 = new Runnable(){
			@Override
			public void run(){
				// Runs on the UI thread. It cancels the progress dialog, shows toast1, deletes the
				// local GoogleDrive folder with any partial download and finishes; exceptions from
				// the delete are only logged.
				mHandler1.sendEmptyMessage(0);
				Toast.makeText(getApplicationContext(), toast1, Toast.LENGTH_SHORT).show();
				
				File origDir = new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/GoogleDrive/");
				try {
					DeleteRecursive(origDir);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				finish();
				
			}
			
		};
		
		private String toast1;
		/**
		 * As in startRestore, the message is stored in a field before posting, so the runnable
		 * shows the latest string passed in.
		 */
		public void showToast1(String toast) {
			this.toast1 = toast;
			runOnUiThread(runnable1);
		}      
    
    
    
    private void saveFileToLocal(){
    	  Thread t = new Thread(new Runnable() {
    	    @Override
    	    public void run() {

        	      try {
          	    	// Posts to mHandler so the progress dialog is shown from the UI thread while
          	    	// the download runs.
          	    	mHandler.sendEmptyMessage(0);
        	    		  
        	    		  String ParentId = "start";

        	                // This repeats the folder search from listDriveFiles, so the same
        	                // last-matching folder is chosen as long as Drive returns the folders
        	                // in the same order.
        	                List<com.google.api.services.drive.model.File> files = service.files().list()
       	                        .setQ("mimeType = 'application/vnd.google-apps.folder' and trashed=false")
       	                        .execute()
       	                        .getItems();
        	                for (com.google.api.services.drive.model.File fileParent : files) {
        	                	if (fileParent.getTitle().contains("JournalNotesBackup")) {
        	                		ParentId = fileParent.getId();        	                		
        	                	}
        	                }    

        	                FileList result1 = service.files().list()
        	                        .setQ("'"+ ParentId +"' in parents and trashed=false ")
        	                        .execute();
        	                List<com.google.api.services.drive.model.File> filess = result1.getItems();
        	                
        	                // select_int indexes this fresh listing, so it picks the file the user
        	                // saw only when this listing keeps the order shown in the dialog.
        	                com.google.api.services.drive.model.File getit = filess.get(select_int);
        	                
                File origDir = new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/GoogleDrive/");
                
                try {
                	// mkdirs returns false rather than throwing when the folder already exists,
                	// and its result is ignored.
                	origDir.mkdirs();
                } catch (Exception e) {
                	
                }
                
        	  		File sd = Environment.getExternalStorageDirectory();
                
                // When external storage is not writable, the thread ends with no download, toast
                // or restore.
                if (sd.canWrite()) {
                  File drivecopy = new File(origDir, getit.getTitle());
                  // The trailing separator keeps a sibling folder such as GoogleDrive2 from
                  // passing the prefix test below.
                  String basePath = origDir.getCanonicalPath() + File.separator;
                  // Canonical paths resolve ".." and separators in the Drive title. A title
                  // "../x.zip" resolves to JournalNotesDemo/x.zip, which lacks the GoogleDrive/
                  // prefix, so the write is refused with an IOException that ends in the cancel
                  // toast.
                  if (!drivecopy.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Invalid file name: " + getit.getTitle());
                  }
                  InputStream in = downloadFile(service, getit);
                  // downloadFile returns null both for files with no download URL and for failed
                  // requests, and either case becomes an IOException handled below.
                  if (in == null) {
                    throw new IOException("No download: " + getit.getTitle());
                  }
                  OutputStream out = new FileOutputStream(drivecopy);
                  byte[] buf = new byte[1024];
                  int len;
                  // Copies in 1 KB chunks until read reports the end of the stream.
                  while ((len = in.read(buf)) > 0){
                    out.write(buf, 0, len);
                  }
                  in.close();
                  out.close();                  
                    if (drivecopy != null)  {                

                		// Passes the saved title to gd_restore through startRestore on the UI
                		// thread.
                		startRestore(getit.getTitle());

                    }                                     
                  
                }                        	                
        	                
        	            } catch (UserRecoverableAuthIOException e) {
        	                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
        	              } catch (IOException e) {
        	            	  e.printStackTrace();
        	            	  showToast1(getText(R.string.Connection_closed).toString() + " - " + getText(R.string.Restore_cancelled).toString());
        	              }
        	          }

    	  });
    	  t.start();
    	}     
    
    
  /**
   * Sends an authenticated GET to the file's download URL through the Drive client's request
   * factory and returns the response body stream, which the caller must close.
   */
  private static InputStream downloadFile(Drive service, com.google.api.services.drive.model.File file) {
	    
	    InputStream is = null;   	    	    
	    
	    // A file without content stored on Drive has no download URL
	    if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
	      try {
	        HttpResponse resp =
	            service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl()))
	                .execute();
	        is = resp.getContent();

	      } catch (IOException e) {
	        // The failure is only logged, so the method returns null.
	        e.printStackTrace();
	      }
	    }
	    
		return is;
	  }    
  
  
	/**
	 * Shows the backup picker built from dfl with the first item preselected. Select starts the
	 * download of select_int, Cancel closes the activity, and Back deletes the local folder first.
	 */
	private void handel (){
	  
		builder.setTitle(R.string.Select_backup_file);

		// Non-cancelable, so a tap outside cannot dismiss it; Back still reaches the key listener
		// below.
		builder.setCancelable(false);		
		
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					  
					File origDir = new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/GoogleDrive/");
					try {
						DeleteRecursive(origDir);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					finish();
			        return true;
			    }
				return false;
			}
		});   		
		
	  builder.setPositiveButton(R.string.Select, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {					
			
			saveFileToLocal();				

		}
	  });
	  
	  builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int whichButton) {
		  finish();
	  }
	  });	     
	  
	  builder.setSingleChoiceItems(dfl, 0, new DialogInterface.OnClickListener() {
		  
		  public void onClick(DialogInterface dialog, int which) {
			  // Only records the index; nothing downloads until Select is pressed.
			  select_int = which;

		  }
		  
	  });	

	  try {
		  builder.create().show();
	  }catch (Exception e) {
		  e.printStackTrace();
	    	File origDir = new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/GoogleDrive/");
	    	DeleteRecursive(origDir);
	        Toast.makeText(getApplicationContext(), R.string.Restore_cancelled, Toast.LENGTH_SHORT).show();	                	
	    	finish();	  
	  }
  }  
  
  
	private void handel1() {		
		// Created without a Looper on the UI thread, so both handlers deliver to the main thread.
		// The message content is ignored, and any message shows or cancels the dialog.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message mesg){
    	    	try {
    	    		dialog.show();
    	    	} catch (Exception e) {
    	    		e.printStackTrace();
    	        	File origDir = new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/GoogleDrive/");
    	        	DeleteRecursive(origDir);
    	            Toast.makeText(getApplicationContext(), R.string.Restore_cancelled, Toast.LENGTH_SHORT).show();	                	
    	        	finish();	
    	    	}
			};
			
		};	
		
		mHandler1 = new Handler() {
			public void handleMessage(android.os.Message mesg){
    	    	try {
    	    		dialog.cancel();
    	    	} catch (Exception e) {
    	    		e.printStackTrace();
    	        	File origDir = new File(Environment.getExternalStorageDirectory()+"/JournalNotesDemo/GoogleDrive/");
    	        	try {
    	    			DeleteRecursive(origDir);
    	    		} catch (Exception e1) {
    	    			e1.printStackTrace();
    	    		}
    	            Toast.makeText(getApplicationContext(), R.string.Restore_cancelled, Toast.LENGTH_SHORT).show();	                	
    	        	finish();	
    	    	}
			};
			
		};			

	}

	
	/**
	 * Deletes children before the node itself because File.delete does not remove a non-empty
	 * directory. Failed deletes are ignored.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		}
		fileOrDirectory.delete();
	}	  
	
	public static boolean isOnline() {
	boolean onlineStatus = false;
		try {
		    // The target URL can be overridden with the drive.root system property; otherwise the
		    // default address is probed.
		    URL url = new URL(System.getProperty("drive.root", "http://www.google.com"));
		    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
		    urlc.setConnectTimeout(1000);
            urlc.setReadTimeout(1000);
		    urlc.connect();
		    
    	    HttpParams httpParameters = new BasicHttpParams();

    	    ConnManagerParams.setTimeout(httpParameters, 1000);

    	    HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
    	    HttpConnectionParams.setSoTimeout(httpParameters, 1000);		    

		    // Any HTTP status, including an error status, counts as online. A timeout or
		    // connection failure raises IOException and leaves the result false.
		    if (urlc.getResponseCode() != -1) onlineStatus = true ;
		    
		} catch (MalformedURLException e1) {
		    e1.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return onlineStatus;

	}	  
  
}
