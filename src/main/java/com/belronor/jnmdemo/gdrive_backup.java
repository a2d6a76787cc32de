/*
 * Backs up notes to Google Drive from an activity that runs once per request: onCreate checks
 * Google Play services, shows a progress dialog and opens the account picker. onActivityResult
 * then either uploads the items named in the intent extras (saveToDrive) or, when there is no
 * "save_gdrive" extra, offers a full backup (localtemp). The full backup copies the notes folder
 * and the database into a timestamped staging folder on external storage, zips it and uploads the
 * zip (saveFileToDrive). Uploads run on background threads and reach the UI through runOnUiThread
 * and two Handlers, one showing and one cancelling the shared progress dialog. Success and failure
 * paths clear local staging files and finish the activity.
 */
package com.belronor.jnmdemo;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds the Drive client, the credential and the dialogs as fields shared between the UI thread
 * and the upload threads; every path ends by calling finish.
 */
public class gdrive_backup extends Activity {

	/**
	 * Static, so all instances share one client; onActivityResult rebuilds it with the chosen
	 * account before any upload thread reads it.
	 */
	private static Drive service;
	/**
	 * Assigned in onCreate only when Play services are available; the result dialogs read its
	 * selected account name.
	 */
	private GoogleAccountCredential credential;
	/**
	 * Metadata returned by the most recent insert; saveFileToDrive passes its title to showToast.
	 */
	private com.google.api.services.drive.model.File file;
	/**
	 * Zip archive built by the backup thread in localtemp; saveFileToDrive reads its path, so it
	 * must be set before that method runs.
	 */
	private java.io.File zipped;
	/**
	 * builder is reused for every result dialog, so each caller resets its title, message and
	 * listeners before showing it; builder1 holds the backup warning.
	 */
	private AlertDialog.Builder builder, builder1;
	private Bundle extras;
	/**
	 * Set inside the backup thread to stamp the names of the staging folder and the zip.
	 */
	private SimpleDateFormat formatter;
	private Date day;
	/**
	 * Opened in localtemp; the backup thread writes the last-backup date into it.
	 */
	private SQLiteDatabase db;
	/**
	 * Indeterminate progress dialog shown from onCreate; worker threads show it through mHandler
	 * and cancel it through mHandler1.
	 */
	private ProgressDialog dialog;
	/**
	 * Request codes dispatched in onActivityResult; each upload path that hits a recoverable auth
	 * error uses REQUEST_AUTHORIZATION to come back and retry.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;
	static final int CAPTURE_IMAGE = 3;
	/**
	 * Created in handel on the main thread, so their handleMessage bodies run there even when
	 * worker threads send the messages.
	 */
	private Handler mHandler, mHandler1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras returns null when the intent has none; the upload branches read save_gdrive,
		// folder_name and multi_gdrive from it.
		extras = getIntent().getExtras();
		
		// The credential field has not been assigned yet at this point, so this client has no
		// account; onActivityResult replaces it with one built from the picked account.
		service = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
		new GsonFactory(), credential).setApplicationName("AppName") // name of your application in google.
		.build();
		
		// permitAll lifts StrictMode's thread checks, so network or disk access on the main thread
		// is not rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()  
	    .permitAll().build();  
	    StrictMode.setThreadPolicy(policy);
	    
	    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

	    // Without Play services no account can be picked, so the activity shows a toast and
	    // finishes.
	    if(status == ConnectionResult.SUCCESS)
	    {
	    	// Requests the full Drive scope; the account is attached later, once the picker
	    	// returns.
	    	credential = GoogleAccountCredential.usingOAuth2(
	    			getBaseContext(), DriveScopes.DRIVE);

	    	// The picker's result arrives in onActivityResult under REQUEST_ACCOUNT_PICKER and
	    	// decides which upload path runs.
	    	startActivityForResult(credential.newChooseAccountIntent(),
	    			REQUEST_ACCOUNT_PICKER);
	    } else
	    {
                Toast.makeText(this,
                getText(R.string.Please_upgrade_Google_Play_Market_to_latest_version).toString(),
                Toast.LENGTH_LONG).show();
                finish();
	    }
	    
	    builder = new AlertDialog.Builder(this);
	    
	    // Shown at once and kept up while the picker and the uploads run; touching outside it does
	    // not dismiss it.
	    dialog = new ProgressDialog(this);
	    dialog.setMessage(getText(R.string.Please_wait).toString());
	    dialog.setIndeterminate(true);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setOnKeyListener(new OnKeyListener(){
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Only a completed, uncancelled release of the back key ends the activity;
	            // returning true consumes the key so the dialog does not also handle it.
	            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
	            		KeyEvent.ACTION_UP && !event.isCanceled()) {
                              finish();
	                    return true;
	            }
	            return false;
	        }
	    });
	    
	    dialog.show();

	    // Must run on the main thread before any worker sends to mHandler or mHandler1; workers
	    // start only after the picker returns, so this order holds.
	    handel();
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes each returned activity to the next step: the account picker leads to an upload or
		// a backup, and the authorization and capture results retry the upload that was
		// interrupted.
		switch (requestCode) {
		
		
		case REQUEST_ACCOUNT_PICKER:
			// A cancelled picker or a missing account name finishes the activity, since nothing
			// can be uploaded without an account.
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				String accountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					service = getDriveService(credential);
					// An intent carrying save_gdrive uploads the named items; any other launch
					// goes to the full zipped backup.
					if (getIntent().hasExtra("save_gdrive"))
						saveToDrive();
					else
						localtemp();
				
				}
				else {
					finish();
				}
			}
			else {
				finish();
			}
	
			break;
			
			
			
		case REQUEST_AUTHORIZATION:
			// When consent is granted, the upload that raised UserRecoverableAuthIOException runs
			// again; for a full backup this reuses the zip already in zipped, without rebuilding
			// it.
			if (resultCode == Activity.RESULT_OK) {
				if (getIntent().hasExtra("save_gdrive"))
					saveToDrive();
				else
					saveFileToDrive();
			} else {
				// When consent is refused, the account picker opens again so another account can
				// be chosen.
				startActivityForResult(credential.newChooseAccountIntent(),
						REQUEST_ACCOUNT_PICKER);
			}
			break;
			
			
		// Retries the upload the same way as an authorization result, but a failed result is
		// ignored and the activity stays open.
		case CAPTURE_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				if (getIntent().hasExtra("save_gdrive"))
					saveToDrive();
				else
					saveFileToDrive();
			}
			break;
		}
		
	}

	
	

//####### save zipped file
	

	private void saveFileToDrive() {

		// Runs on a new thread because every Drive call blocks; zipped must already point at the
		// archive built by localtemp.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					
					java.io.File fileContent = new java.io.File(zipped.getPath());
					FileContent mediaContent = new FileContent("image/jpeg", fileContent);
					// "start" is a sentinel meaning no matching backup folder has been found yet.
					String ParentId = "start";
					// Lists every non-trashed folder the account can see; any folder whose title
					// contains JournalNotesBackup matches, and if several match, the last one
					// listed wins.
					FileList result = service.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and trashed=false").execute(); 
					
						for (File file : result.getItems()) {
			                if(file.getTitle().contains("JournalNotesBackup"))
			                ParentId = file.getId();
						}
			                
					
					// Nothing matched, so a new folder is created; no parent is set, so it lands
					// at the Drive root, and its id becomes the upload target.
					if (ParentId.equals("start")) {
					File folders = new File();
					folders.setTitle("JournalNotesBackup");
					folders.setMimeType("application/vnd.google-apps.folder");
					File folderss = service.files().insert(folders).execute();
					ParentId = folderss.getId();
					}
					
					File body = new File();
					body.setTitle(fileContent.getName());
					body.setMimeType("*.*");
					// The parent reference puts the zip inside the backup folder.
					body.setParents(
			        Arrays.asList(new ParentReference().setId(ParentId)));

					file = service.files().insert(body, mediaContent).execute();
					
					// The success dialog also cancels the progress dialog, through mHandler1.
					showToast(file.getTitle());
					
					// Clears the whole GoogleDrive staging folder, which holds both the copied
					// notes and the zip.
					java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
					DeleteRecursive(origDir);
				} catch (UserRecoverableAuthIOException e) {
					// Launches the consent screen; its result returns as REQUEST_AUTHORIZATION,
					// which runs this upload again with the same zipped file.
					startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				} catch (IOException e) {
					e.printStackTrace();
					// An I/O failure during listing or upload reports the backup as incomplete;
					// showToast1 then clears the staging folder and finishes.
					showToast1(getText(R.string.Connection_closed).toString() 
							+ " - " + getText(R.string.Backup_incomplete_do_not_use_for_restore).toString());
				} catch (Exception e) {
					e.printStackTrace();
					showToast1(getText(R.string.Connection_closed).toString());
				}
			}
		});
		t.start();

	}

//####### save to drive
	private void saveToDrive() {

		// Uploads the items named by the intent on a new thread. Every branch first resolves the
		// app-named root folder. After that, a pdf or txt name uploads one file; a multi_gdrive
		// extra uploads one Drive folder per local subdirectory; otherwise the files of one
		// directory go into a folder named by folder_name.
		Thread t = new Thread(new Runnable() {
			// expo counts the subdirectories processed in the multi_gdrive branch; ParentIdNote
			// holds the id of the Drive folder for the current note.
			private int expo = 0;
			private String ParentIdNote;
			
			public void run() {
				try {
					String ParentId = "start";
					// Same lookup as in saveFileToDrive, but keyed on the app name: any folder
					// whose title contains it matches, and the last match wins.
					FileList result = service.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and trashed=false").execute(); 
					
						for (File file : result.getItems()) {
			                if(file.getTitle().contains(getString(R.string.app_name)))
			                ParentId = file.getId();
						}
			                
					
					if (ParentId.equals("start")) {
					File folders = new File();
					folders.setTitle(getString(R.string.app_name));
					folders.setMimeType("application/vnd.google-apps.folder");
					File folderss = service.files().insert(folders).execute();
					ParentId = folderss.getId();
					}
					
					
					// matches needs the whole name to fit the pattern, so this tests how
					// save_gdrive ends; such a name is treated as a single file inside
					// folder_name.
					if ((extras.getString("save_gdrive")).matches(".*.pdf") || (extras.getString("save_gdrive")).matches(".*.txt")) {
				
						try {
							// The local path joins folder_name and save_gdrive, and the file's own
							// name becomes the Drive title.
							java.io.File fileContent = new java.io.File(extras.getString("folder_name") + "/" + extras.getString("save_gdrive"));
							FileContent mediaContent;
							// A PDF name gets application/pdf for both the bytes and the metadata;
							// every other name that reaches here gets text/plain.
							if ((extras.getString("save_gdrive")).matches(".*.pdf"))
								mediaContent = new FileContent("application/pdf", fileContent);
							else 
								mediaContent = new FileContent("text/plain", fileContent);
					
							File body = new File();
							body.setTitle(fileContent.getName());
							if ((extras.getString("save_gdrive")).matches(".*.pdf"))
								body.setMimeType("application/pdf");
							else 
								body.setMimeType("text/plain");
							body.setParents(
							Arrays.asList(new ParentReference().setId(ParentId)));
	
							file = service.files().insert(body, mediaContent).execute();
							
							// Removes the local file once its upload has returned.
							java.io.File origDir = new java.io.File( extras.getString("folder_name") + "/" + extras.getString("save_gdrive"));
							DeleteRecursive(origDir);
						} catch (UserRecoverableAuthIOException e) {
							startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
						} catch (IOException e) {
							e.printStackTrace();
							showToast1(getText(R.string.Connection_closed).toString());
						} catch (Exception e) {
							e.printStackTrace();
							showToast1(getText(R.string.Connection_closed).toString());
						}
							
					java.io.File origDir = new java.io.File( extras.getString("folder_name") + "/" + extras.getString("save_gdrive"));
							
							try {
								DeleteRecursive(origDir);	
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
							// Shows the saved-to dialog with the account, the app folder and the
							// file name; OK or back finishes the activity.
							showToastNote(extras.getString("save_gdrive"));
							} catch (Exception e) {
								e.printStackTrace();
								
							}
		 
					}
					else if (getIntent().hasExtra("multi_gdrive")) {
							
							// multi_gdrive names a directory whose subdirectories are each one
							// note; a path that is not a directory goes straight to the summary
							// with a count of zero.
							java.io.File fileOrDirectory = new java.io.File(extras.getString("multi_gdrive"));
					        if (fileOrDirectory.isDirectory()) {
					        	for (java.io.File child : fileOrDirectory.listFiles()) {
					        		
					        		// Each note gets its own Drive folder: an existing folder
					        		// anywhere in Drive whose title contains the subdirectory name
					        		// is reused; otherwise a new one is created under the app
					        		// folder.
					        		ParentIdNote = "start";
									FileList result1 = service.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and trashed=false").execute(); 
									
										for (File file : result1.getItems()) {
							                if(file.getTitle().contains(child.getName()))
							                ParentIdNote = file.getId();
										}
							                
										
										if (ParentIdNote.equals("start")) {
										File folders = new File();
										folders.setTitle(child.getName());
										folders.setMimeType("application/vnd.google-apps.folder");
										// The parent is set to the app folder, so new note folders
										// nest under it.
										folders.setParents(
										Arrays.asList(new ParentReference().setId(ParentId)));
										File folderss = service.files().insert(folders).execute();
										ParentIdNote = folderss.getId();
										}
					        		
							// Each file in the note directory becomes its own upload into the
							// note's folder.
							String[] children = child.list();
										
					        		
					        		
							for (int i=0; i<children.length; i++) {
								// Errors are caught per file, so the loop moves on to the next
								// file while showToast1 posts a toast, the staging cleanup and
								// finish to the UI thread.
								try {
									java.io.File fileContent = new java.io.File(child + "/" + children[i]);
									FileContent mediaContent;
									// The upload body is typed text/plain when the name contains
									// .txt anywhere and image/jpeg otherwise, independent of the
									// metadata type chosen next.
									if (children[i].contains(".txt")) 
										mediaContent = new FileContent("text/plain", fileContent);
									else 
										mediaContent = new FileContent("image/jpeg", fileContent);
						
										File body = new File();
										body.setTitle(fileContent.getName());
									if (children[i].matches(".*.txt"))
										body.setMimeType("text/plain");
									else if (children[i].matches(".*.jpg"))
										body.setMimeType("image/jpeg");
									else if (children[i].matches(".*.JPG"))
										body.setMimeType("image/jpeg");
									else if (children[i].matches(".*.jpeg"))
										body.setMimeType("image/jpeg");
									else if (children[i].matches(".*.JPEG"))
										body.setMimeType("image/jpeg");	
									else if (children[i].matches(".*.gif"))
										body.setMimeType("image/gif");
									else if (children[i].matches(".*.GIF"))
										body.setMimeType("image/gif");
									else if (children[i].matches(".*.mp3"))
										body.setMimeType("audio/mpeg");
									else if (children[i].matches(".*.MP3"))
										body.setMimeType("audio/mpeg");
									else if (children[i].matches(".*.3gpp"))
										body.setMimeType("audio/mpeg");
									else if (children[i].matches(".*.3GPP"))
										body.setMimeType("audio/mpeg");
									else if (children[i].matches(".*.mp4"))
										body.setMimeType("video/mp4");
									else if (children[i].matches(".*.MP4"))
										body.setMimeType("video/mp4");
									else if (children[i].matches(".*.3gp"))
										body.setMimeType("video/mp4");
									else if (children[i].matches(".*.3GP"))
										body.setMimeType("video/mp4");
									else if (children[i].matches(".*.pdf"))
										body.setMimeType("application/pdf");
									else if (children[i].matches(".*.PDF"))
										body.setMimeType("application/pdf");
									else body.setMimeType("*/*");
										
										// Places the file in this note's folder.
										body.setParents(
										Arrays.asList(new ParentReference().setId(ParentIdNote))); 
										file = service.files().insert(body, mediaContent).execute();
									
								} catch (UserRecoverableAuthIOException e) {
									startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
								} catch (IOException e) {
									e.printStackTrace();
									showToast1(getText(R.string.Connection_closed).toString());
								} catch (Exception e) {
									e.printStackTrace();
									showToast1(getText(R.string.Connection_closed).toString());
								}
							}

							// Counted once per subdirectory, after its files, and shown on the
							// progress dialog.
							expo++;
							showToastCount(Integer.toString(expo));
					}
					
					}
							try {
								// The summary title reads Exported, then the count, then notes;
								// showToastNotes deletes the multi_gdrive directory before it
								// shows the dialog.
								showToastNotes(getText(R.string.Exported).toString() + " " + expo + " " + getText(R.string.notes).toString());
							} catch (Exception e) {
								e.printStackTrace();
							};
					}
					else {
						
						// Same reuse-or-create folder lookup, keyed on folder_name; a newly
						// created folder nests under the app folder.
						ParentIdNote = "start";
						FileList result1 = service.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and trashed=false").execute(); 
						
							for (File file : result1.getItems()) {
				                if(file.getTitle().contains(extras.getString("folder_name")))
				                ParentIdNote = file.getId();
							}
				                
						
						if (ParentIdNote.equals("start")) {
						File folders = new File();
						folders.setTitle(extras.getString("folder_name"));
						folders.setMimeType("application/vnd.google-apps.folder");
						folders.setParents(
						Arrays.asList(new ParentReference().setId(ParentId)));
						File folderss = service.files().insert(folders).execute();
						ParentIdNote = folderss.getId();
						}
						
						
						// In this branch save_gdrive is a directory path, and its files are
						// uploaded into the folder_name folder.
						java.io.File sourceLocation = new java.io.File(extras.getString("save_gdrive"));
						if (!(extras.getString("save_gdrive")).matches(".*.pdf") && !(extras.getString("save_gdrive")).matches(".*.txt")) {
								String[] children = sourceLocation.list();
								for (int i=0; i<children.length; i++) {
									try {
										java.io.File fileContent = new java.io.File(extras.getString("save_gdrive") + "/" + children[i]);
										FileContent mediaContent;
										if (children[i].contains(".txt")) 
											mediaContent = new FileContent("text/plain", fileContent);
										else 
											mediaContent = new FileContent("image/jpeg", fileContent);
									
											File body = new File();
											body.setTitle(fileContent.getName());
										// Same ending-to-type table as the note loop above; the
										// body type still depends only on whether the name
										// contains .txt.
										if (children[i].matches(".*.txt"))
											body.setMimeType("text/plain");
										else if (children[i].matches(".*.jpg"))
											body.setMimeType("image/jpeg");
										else if (children[i].matches(".*.JPG"))
											body.setMimeType("image/jpeg");
										else if (children[i].matches(".*.jpeg"))
											body.setMimeType("image/jpeg");
										else if (children[i].matches(".*.JPEG"))
											body.setMimeType("image/jpeg");	
										else if (children[i].matches(".*.gif"))
											body.setMimeType("image/gif");
										else if (children[i].matches(".*.GIF"))
											body.setMimeType("image/gif");
										else if (children[i].matches(".*.mp3"))
											body.setMimeType("audio/mpeg");
										else if (children[i].matches(".*.MP3"))
											body.setMimeType("audio/mpeg");
										else if (children[i].matches(".*.3gpp"))
											body.setMimeType("audio/mpeg");
										else if (children[i].matches(".*.3GPP"))
											body.setMimeType("audio/mpeg");
										else if (children[i].matches(".*.mp4"))
											body.setMimeType("video/mp4");
										else if (children[i].matches(".*.MP4"))
											body.setMimeType("video/mp4");
										else if (children[i].matches(".*.3gp"))
											body.setMimeType("video/mp4");
										else if (children[i].matches(".*.3GP"))
											body.setMimeType("video/mp4");
										else if (children[i].matches(".*.pdf"))
											body.setMimeType("application/pdf");
										else if (children[i].matches(".*.PDF"))
											body.setMimeType("application/pdf");
										else body.setMimeType("*/*");
											
											body.setParents(
											Arrays.asList(new ParentReference().setId(ParentIdNote))); 
											file = service.files().insert(body, mediaContent).execute();
										
									} catch (UserRecoverableAuthIOException e) {
										startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
									} catch (IOException e) {
										e.printStackTrace();
										showToast1(getText(R.string.Connection_closed).toString());
									} catch (Exception e) {
										e.printStackTrace();
										showToast1(getText(R.string.Connection_closed).toString());
									}
								}
	
									
									try {
										// Shows the saved-to dialog naming the folder before the
										// staging folder is cleared.
										showToastNote(extras.getString("folder_name"));
									} catch (Exception e) {
										e.printStackTrace();
									}
								java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
								DeleteRecursive(origDir);
						}
					}
				} catch (UserRecoverableAuthIOException e) {
					// Catches failures of the root-folder lookup, of the folder creation, and of
					// any Drive call outside the inner handlers.
					startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				} catch (IOException e) {
					e.printStackTrace();
					showToast1(getText(R.string.Connection_closed).toString());
				} catch (Exception e) {
					e.printStackTrace();
					showToast1(getText(R.string.Connection_closed).toString());
				}
			}
		});
		t.start();

	}
	
	
	/**
	 * Built without an application name, unlike the client in onCreate.
	 * The system property drive.root (e.g. http://127.0.0.1:8085/) points it at a local Drive server.
	 */
	static Drive getDriveService(GoogleAccountCredential credential) {
		// Called once the account is known; the returned client replaces the static service.
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential).setRootUrl(System.getProperty("drive.root", Drive.DEFAULT_ROOT_URL)).build();
	}
	
	/**
	 * Success dialog for the zip upload. It is built through runOnUiThread because the upload
	 * worker calls it. It first cancels the progress dialog, then lists the account, the backup
	 * folder name and the uploaded title.
	 */
	public void showToast(final String toast)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				mHandler1.sendEmptyMessage(0);
	            builder.setTitle(R.string.Backed_up_to);
	            builder.setIcon(android.R.drawable.ic_dialog_info);
	            builder.setCancelable(false);
	            builder.setMessage(credential.getSelectedAccountName() + "\n" + "JournalNotesBackup" + "\n" 
	            		+ toast + "\n" + getText(R.string.Do_not_modify_the_name_of_the_backup_folder));
	            // Releasing back clears the GoogleDrive staging folder before finishing, the same
	            // cleanup a failed upload does.
	            builder.setOnKeyListener(new OnKeyListener(){
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
			            		KeyEvent.ACTION_UP && !event.isCanceled()) {
	                         java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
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
		        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
	                    finish();
		            }
		        });
			        
			    // If the dialog cannot be shown, the staging folder is cleared and the user is
			    // told the backup is incomplete before the activity ends.
			    try {
			     builder.create().show();
			    } catch (Exception e) {
				         e.printStackTrace();
				         java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
			             try {
							DeleteRecursive(origDir);	
			             } catch (Exception e1) {
							e1.printStackTrace();
						 }
			             Toast.makeText(getApplicationContext(),
							  R.string.Backup_incomplete_do_not_use_for_restore ,Toast.LENGTH_SHORT).show();
			             finish();
			        }

			}
	      
	  });
	}
	
	
	/**
	 * Only updates the progress text, for example to Exported 3 after the third note folder; the
	 * dialog stays open.
	 */
	public void showToastCount(final String toast)
	{
		runOnUiThread(new Runnable() {
			public void run() {
			dialog.setMessage(getText(R.string.Exported) + " " + toast );
			}
	      
	  });
	}
	
	/**
	 * Note-saved dialog for the single-file and single-folder branches; it follows the same
	 * pattern as showToast: cancel progress, show, and clear staging on back or on a failure to
	 * show.
	 */
	public void showToastNote(final String toast)
	{
		runOnUiThread(new Runnable() {
			public void run() {
			mHandler1.sendEmptyMessage(0);
			builder.setTitle(R.string.Note_saved_to);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setCancelable(false);
            builder.setMessage(credential.getSelectedAccountName() + "\n" + getText(R.string.app_name) + "\n" + toast);
            builder.setOnKeyListener(new OnKeyListener(){
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
		            		KeyEvent.ACTION_UP && !event.isCanceled()) {
                         java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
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
	        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
	            }
	        });
		        
		    try {	        
		     builder.create().show();
		    } catch (Exception e) {
			           e.printStackTrace();
			           java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
		               try {
						DeleteRecursive(origDir);	
		               } catch (Exception e1) {
						e1.printStackTrace();
					  }
		               Toast.makeText(getApplicationContext(),
						  R.string.Connection_closed ,Toast.LENGTH_SHORT).show();
		               finish();
		          }
			
			}
	      
	  });
		
		
	}
	
	
	
	/**
	 * Final dialog for the multi_gdrive branch. It deletes the local multi_gdrive directory as
	 * soon as it runs, then puts the export count in the title; the back key and a failure to show
	 * each call DeleteRecursive on that path again.
	 */
	public void showToastNotes(final String toast)
	{
		runOnUiThread(new Runnable() {
			public void run() {
			mHandler1.sendEmptyMessage(0);
			java.io.File origDir = new java.io.File(extras.getString("multi_gdrive"));
			try {
				DeleteRecursive(origDir);	
		    } catch (Exception e1) {
				  e1.printStackTrace();
			}
			
			
			builder.setTitle(toast);
	            builder.setIcon(android.R.drawable.ic_dialog_info);
	            builder.setCancelable(false);
	            builder.setMessage(credential.getSelectedAccountName() + "\n" + getText(R.string.app_name) );
	            builder.setOnKeyListener(new OnKeyListener(){
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
			            		KeyEvent.ACTION_UP && !event.isCanceled()) {
	                         java.io.File origDir = new java.io.File(extras.getString("multi_gdrive"));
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
		        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
	                    finish();
		            }
		        });
			        
			    try {	        
			     builder.create().show();
			    } catch (Exception e) {
				       e.printStackTrace();
				       java.io.File origDir1 = new java.io.File(extras.getString("multi_gdrive"));
			             try {
							DeleteRecursive(origDir1);	
			             } catch (Exception e1) {
							e1.printStackTrace();
						 }
			             Toast.makeText(getApplicationContext(),
							  R.string.Connection_closed ,Toast.LENGTH_SHORT).show();
			             finish();
			        }
	      
			}
	      
	  });		
		
	}
	
	
	
	
	
	  /**
	   * Builds both Handlers with the no-argument constructor, which binds them to the calling
	   * thread's Looper; onCreate calls this, so they run on the main thread. If showing or
	   * cancelling the dialog throws, the staging folder is cleared and the activity finishes with
	   * an incomplete-backup toast.
	   */
	  private void handel() {
			mHandler = new Handler() {
		       public void handleMessage(Message mesg) {
		    	try {   	   
		    	 dialog.show();
		    	} catch (Exception e) {
					e.printStackTrace();
					java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
					try {
						DeleteRecursive(origDir);	
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Toast.makeText(getApplicationContext(),
							R.string.Backup_incomplete_do_not_use_for_restore ,Toast.LENGTH_SHORT).show();
					finish();
		    	}
		       }
		    };
		    
			mHandler1 = new Handler() {
			       public void handleMessage(Message mesg) {
			    	try {   	   
			    	 dialog.cancel();
			    	} catch (Exception e) {
			    		e.printStackTrace();
						java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
						try {
							DeleteRecursive(origDir);	
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						Toast.makeText(getApplicationContext(),
								R.string.Backup_incomplete_do_not_use_for_restore ,Toast.LENGTH_SHORT).show();
						finish();
			    	}
			       }
			    };
		   }
	  
	  
	  /**
	   * Recursively mirrors sourceLocation into targetLocation, creating directories as needed and
	   * copying files 1024 bytes at a time; it throws IOException when a directory cannot be made
	   * or a file cannot be opened.
	   */
	  public void copyDirectory(java.io.File sourceLocation , java.io.File targetLocation)
	          throws IOException {

	      if (sourceLocation.isDirectory()) {
	          // exists is checked first because mkdirs returns false for a directory that is
	          // already there.
	          if (!targetLocation.exists() && !targetLocation.mkdirs()) {
	              throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
	          }

	          String[] children = sourceLocation.list();
	          for (int i=0; i<children.length; i++) {
	              copyDirectory(new java.io.File(sourceLocation, children[i]),
	                      new java.io.File(targetLocation, children[i]));
	          }
	      } else {

	          // make sure the parent directory of the target exists
	          java.io.File directory = targetLocation.getParentFile();
	          if (directory != null && !directory.exists() && !directory.mkdirs()) {
	              throw new IOException("Cannot create dir " + directory.getAbsolutePath());
	          }

	          // A source that does not exist lands here, and FileInputStream throws
	          // FileNotFoundException, an IOException; localtemp relies on that when the notes
	          // folder is absent.
	          InputStream in = new FileInputStream(sourceLocation);
	          OutputStream out = new FileOutputStream(targetLocation);

	          // Copy the bits from input stream to output stream
	          byte[] buf = new byte[1024];
	          int len;
	          while ((len = in.read(buf)) > 0) {
	              out.write(buf, 0, len);
	          }
	          in.close();
	          out.close();
	      }
	  }
	    
	  
	  
	    /**
	     * Zip a directory
	     * @param directory path to directory to be zipped
	     * @param zip output zip file
	     * @throws IOException if there is an error writing the file */
	    public static final void zipDirectory(java.io.File directory, java.io.File zip)
	     throws IOException {
	        // Entry names are relative to directory, so the archive holds the directory's contents
	        // but not the directory itself.
	        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
	        zip(directory, directory, zos);
	        zos.close();
	    }

	    /**
	     * Walks the tree depth first and passes the same base at every level, so nested files keep
	     * their path relative to the top folder.
	     */
	    private static final void zip(java.io.File directory, java.io.File base, 
	     ZipOutputStream zos) throws IOException {
	        java.io.File[] files = directory.listFiles();
	        byte[] buffer = new byte[8192];
	        int read = 0;
	        for (int i = 0, n = files.length; i < n; i++) {
	            if (files[i].isDirectory()) {
	                zip(files[i], base, zos);
	            } else 
	            {
	                FileInputStream in = new FileInputStream(files[i]);
	                // Strips base's path plus one separator character. Example: base /sdcard/b and
	                // file /sdcard/b/notes/a.jpg give the entry notes/a.jpg.
	                ZipEntry entry = new ZipEntry(files[i].getPath().substring(
	                		base.getPath().length() + 1));
	                // Only files get entries, so empty directories do not appear in the archive.
	                zos.putNextEntry(entry);
	                while (-1 != (read = in.read(buffer))) {
	                    zos.write(buffer, 0, read);
	                }
	                in.close();
	            }
	        }
	    }
	    
	    
	    /**
	     * Deletes the children first because File.delete removes only empty directories; for a
	     * path that does not exist, delete just returns false.
	     */
	    void DeleteRecursive(java.io.File fileOrDirectory) {
	        if (fileOrDirectory.isDirectory())
	            for (java.io.File child : fileOrDirectory.listFiles())
	                DeleteRecursive(child);
	 
	        fileOrDirectory.delete();
	    }
	    
	    /**
	     * Entry point for the full backup. It opens the app database, and if external storage is
	     * not mounted it only shows a toast; otherwise a warning dialog offers to start the backup
	     * on a new thread.
	     */
	    public void localtemp() {
	    	db = openOrCreateDatabase("jnmd.db",
	    		    SQLiteDatabase.CREATE_IF_NECESSARY, null);
	    	builder1 = new AlertDialog.Builder(this);
	    	if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ) {
			    Toast.makeText(this,
			    getText(R.string.Please_turn_off_USB_storage).toString(),
			    Toast.LENGTH_LONG).show();
	              }
			     // if media found
			     else {
	            
		            builder1.setTitle(R.string.Warning);
		            builder1.setIcon(android.R.drawable.ic_dialog_alert);
		            builder1.setMessage(R.string.The_backup_may_take_longer_if_there_are_many_media_files);
		            builder1.setCancelable(false);
	                // Back on the warning clears the staging folder and finishes, as if the backup
	                // were cancelled.
	                builder1.setOnKeyListener(new OnKeyListener(){
				        @Override
				        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
				            		KeyEvent.ACTION_UP && !event.isCanceled()) {
		                         java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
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
			        builder1.setPositiveButton(R.string.Backup_now, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	// The backup thread shows the progress dialog and copies the database
			            	// and the notes into a timestamped staging folder. It then zips that
			            	// folder and either uploads the zip or reports failure, and finally
			            	// records the date.
			            	Thread t = new Thread(new Runnable() {
			            		
			            		private boolean flg_zip;

								public void run() {
			            			// Shows the progress dialog again now that the warning dialog
			            			// is gone.
			            			mHandler.sendEmptyMessage(0);
			            			// The pattern is year, abbreviated month name, day, then hour
			            			// and minute, so two backups within the same minute share a
			            			// folder name and a zip name.
			            			formatter = new SimpleDateFormat("yyyyMMMdd_HHmm");
			   	    	            day = new Date();
			   	    	            String instance = formatter.format(day);
			   				        // Staging folder for this run; the database copy and the notes
			   				        // copy both land here.
			   				        java.io.File noteDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/DNM_backup_folder" + instance + "/");
			   				        java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/notes/");
			   				        try
			   				        {
			   				        	// If this fails, opening the database copy below throws,
			   				        	// and the outer catch ends the run without an upload.
			   				        	noteDir.mkdirs();
			   				        }catch(Exception e){}
			   				        
			   				     try {
			   			          
			   			            java.io.File sd = Environment.getExternalStorageDirectory();

			   			            // Storage that cannot be written skips the whole copy, zip and
			   			            // upload sequence.
			   			            if (sd.canWrite()) {
			   			                String backupDBPath = "/JournalNotesDemo/GoogleDrive/DNM_backup_folder" + instance + "/" + "notes_backup.db";
			   			                java.io.File currentDB = getDatabasePath("jnmd.db");
			   			                java.io.File backupDB = new java.io.File(sd, backupDBPath);

			   			                // Copies the live database file byte for byte, from
			   			                // position 0, with FileChannel.transferFrom.
			   			                FileChannel src = new FileInputStream(currentDB).getChannel();
			   			                FileChannel dst = new FileOutputStream(backupDB).getChannel();
			   			                dst.transferFrom(src, 0, src.size());
			   			                src.close();
			   			                dst.close();
			   				        
			   				        // A failed notes copy skips the upload; a missing notes folder
			   				        // (no attachments yet) leaves only the database copy to back up.
			   				        try {
					       	            copyDirectory(origDir, noteDir);
					       	        } catch (IOException e) {
					       							e.printStackTrace();
					       							flg_zip = origDir.exists();
					       					    }    
			   				        
			   				        String backup_folder = Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/DNM_backup_folder" + instance + "/";
			    	    	        String zip_folder = Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/";
			   				        
			   				        try {
			      				    	java.io.File dirz = new java.io.File(backup_folder);
			      				    	// The archive name joins the bkup string, the timestamp
			      				    	// and the app name; it sits in the GoogleDrive folder
			      				    	// beside the staging folder, not inside it, so zipping
			      				    	// never includes the zip itself.
			      				    	zipped = new java.io.File(zip_folder + getString(R.string.bkup) + " " + instance + " " + getString(R.string.app_name) + ".zip");
			      				    	zipDirectory(dirz, zipped);
			      				    } catch (Exception e) {
										e.printStackTrace();
										// flg_zip starts false for each Runnable; true skips the
										// upload when copying or zipping failed.
										flg_zip = true;
									}
			      				    
			      				// saveFileToDrive starts its own thread, so this thread goes on to
			      				// record the date without waiting for the upload.
			      				if (!flg_zip) {
			      						 saveFileToDrive();
			      						 flg_zip = false;
			      							} else {
			      						 showToast1(getText(R.string.Backup_incomplete_do_not_use_for_restore).toString());
			      							}
			   	   	              
			   			            }
			   				     } catch (Exception e) {
			   							e.printStackTrace();
			   			         }
			   	   	              // Runs after every outcome of the try above and stores the day
			   	   	              // as yyyyMMdd text in column int4 of the settings row with _id
			   	   	              // 1.
			   	   	              Date dayb = new Date();
			   	   	              SimpleDateFormat formatter_rawb = new SimpleDateFormat("yyyyMMdd");
			   	   	              String timestamp_rawb = formatter_rawb.format(dayb);
			   	   	              ContentValues values = new ContentValues();
			   	   	              values.put("int4", timestamp_rawb);
			   	   	              db.update("tbl_settings1", values, "_id=?", new String[] { "1" });	   
			            }
			            	});
	   		             t.start();
	   		         }
	   		      });
			        // Cancel simply finishes; no staging folder has been made yet at this point.
			        builder1.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			                finish();
			            }
			        });
			        builder1.create().show();
			    }
			}

	       
	    
	    /**
	     * Common failure exit for the upload workers: posted to the UI thread, it cancels the
	     * progress dialog, shows the message, clears the GoogleDrive staging folder and finishes.
	     */
	    public void showToast1(final String toast)
	    {
	    runOnUiThread(new Runnable() {
	      public void run() {
	          mHandler1.sendEmptyMessage(0);
	    	  Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
	    	  java.io.File origDir = new java.io.File( Environment.getExternalStorageDirectory() + "/JournalNotesDemo/GoogleDrive/");
              try {
				          DeleteRecursive(origDir);	
               } catch (Exception e1) {
				          e1.printStackTrace();
			   }
	    	  finish();
	      }
	      
	  });
	    	
	    }
	    
	    
	    
	    /**
	     * Reports whether an HTTP connection to a fixed address gives any response code within
	     * about one second; any exception leaves the result false.
	     */
	    public static boolean isOnline() {
	        boolean flg = false;
	        try
	        {
	            URL myUrl = new URL("http://72.163.4.161");
	            HttpURLConnection urlc = (HttpURLConnection) myUrl.openConnection();
	            // One-second connect and read limits keep the check short when there is no
	            // network.
	            urlc.setConnectTimeout(1000);
	            urlc.setReadTimeout(1000);
	            urlc.connect();

	            HttpParams my_httpParams = new BasicHttpParams();
	           	ConnManagerParams.setTimeout(my_httpParams, 1000);
	        	HttpConnectionParams.setConnectionTimeout(my_httpParams, 1000);
	        	HttpConnectionParams.setSoTimeout(my_httpParams,1000);


	            // getResponseCode returns -1 when the reply is not valid HTTP, so any real status,
	            // even an error status, counts as online.
	            if (urlc.getResponseCode()!=-1) //successful response
	            {
	                flg=true;
	            }
	          } catch (MalformedURLException e1) {
	                e1.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	        }
	        return flg;
	    }




}
