package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Edit screen for one note record. Picker and editor results are copied into the record's notes
 * folder on external storage, and several paths rebuild this screen by relaunching it with all
 * state in extras.
 */
public class edit_screen extends Activity implements LocationListener, SimpleGestureFilterCat.SimpleGestureListener {
    private Bundle extras;
    private EditText output1;
    private SQLiteDatabase db;
    private File src;
    private File dst;
    private String date_it;
    private RatingBar rb1;
    private String PicFileName;

    /**
     * The media flags use the string "none" as their unset value and switch to a media type name
     * once a file is attached.
     */
    private String pic_flag = "none";

    private String vid_flag = "none";

    private String aud_flag = "none";

    private String file_flag = "none";

    private String imageFilePath;
    private LocationManager lm;
    private TextView rem_text;
    private String image_flag;
    private String vidFileName = "";
    private String audFileName = "";
    private String audio_catch = "none";
    private String pic_catch = "none";
    private String aud_catch = "none";
    private String vvid_catch = "none";
    private String add_picture;
    private String set_reminder = "n";
    private String remtime = "n";
    private String delimiter = "n";
    private String rem_flag1 = "none";
    private boolean date_flag = false;
    private String pic_orientation = "1";
    private String widget_flag = "no";
    private String output1_string = "";
    private String timestamp_raw;
    private String edited_time1;
    private File file_aviary;
    private File outav;
    private int currOrientation;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request 888888 reopens this same screen, reusing its own launch intent with
            // CLEAR_TOP. The current editor state goes into extras so the rebuilt screen shows the
            // edited picture. Any extra not overwritten here keeps its value from the first
            // launch.
            if (requestCode == 888888) {

                Intent in2 = getIntent();
                in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (extras.getString("widget") != null)
                    in2.putExtra("widget", extras.getString("widget"));
                in2.putExtra("pics", "pics");
                // The picture name is built from three parts. For example, file_aviary named
                // "a.jpg" and edited_time1 "123" give "a.jpg.123.edited.jpg". file_name below must
                // stay the same string.
                in2.putExtra("PicFileName", file_aviary.getName() + "." + edited_time1 + ".edited.jpg");
                in2.putExtra("record_number", extras
                        .getString("record_number"));
                // Save everything to pass in again
                output1.clearComposingText();
                // Line breaks in the text are already encoded as HTML tags. Stripping the raw
                // newlines only makes the extra a single line of markup.
                String output1_string = Html.toHtml((SpannableStringBuilder) output1.getText());
                output1_string = output1_string.replace("\n", "");
                in2.putExtra("edit_text", output1_string);
                if (image_flag != null) {
                    if (image_flag.equals("red"))
                        in2.putExtra("todo", "todo");
                    else if (image_flag.equals("green"))
                        in2.putExtra("todo", "done");
                    else
                        in2.putExtra("todo", "none");
                } else
                    in2.putExtra("todo", extras.getString("todo"));
                in2.putExtra("date_it", date_it);
                // rem_flag1 "yes" sends the reminder text, delimiter and remtime joined together.
                // "no" sends "nnn". "none" leaves the reused intent's old reminder extra in place.
                if (rem_flag1.equals("yes"))
                    in2.putExtra("reminder", rem_text.getText().toString() + delimiter + remtime);
                if (rem_flag1.equals("no"))
                    in2.putExtra("reminder", "nnn");
                // The order matters here. Coming from "start" overrides the reminder put just
                // above, and date_flag then overrides timestamp_raw. The "from" extra must be
                // present, or equals() throws and the outer catch takes over.
                if (extras.getString("from").equals("start")) {
                    in2.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
                    in2.putExtra("reminder", extras.getString("reminder"));
                }
                if (date_flag)
                    in2.putExtra("timestamp_raw", timestamp_raw);
                in2.putExtra("from", "edit_menu");
                in2.putExtra("file_name", file_aviary.getName() + "." + edited_time1 + ".edited.jpg");
                in2.putExtra("file_size", "555");
                in2.putExtra("extra1", "extra1");
                in2.putExtra("extra3", "extra3");
                in2.putExtra("extra4", "extra4");
                startActivity(in2);
                finish();

            }
            if (requestCode == 888889) {

                Intent in2 = getIntent();
                in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (extras.getString("widget") != null)
                    in2.putExtra("widget", extras.getString("widget"));
                in2.putExtra("pics", "pics");
                in2.putExtra("PicFileName", outav.getName());
                in2.putExtra("record_number", extras
                        .getString("record_number"));
                in2.putExtra("edit_text", extras
                        .getString("edit_text"));
                // "edit" and "edit_menu" both map to "edit_menu", and any unknown origin maps to
                // "none".
                if (extras.getString("from").equals("edit_menu"))
                    in2.putExtra("from", "edit_menu");
                else if (extras.getString("from").equals("start"))
                    in2.putExtra("from", "start");
                else if (extras.getString("from").equals("edit"))
                    in2.putExtra("from", "edit_menu");
                else
                    in2.putExtra("from", "none");
                in2.putExtra("stars_number", extras
                        .getString("stars_number"));
                in2.putExtra("date_it", extras.getString("date_it"));
                // These two extras are copied only when present. Otherwise the reused intent keeps
                // what it already had.
                if (extras.getString("timestamp_raw") != null)
                    in2.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
                if (extras.getString("reminder") != null)
                    in2.putExtra("reminder", extras.getString("reminder"));
                in2.putExtra("todo", extras.getString("todo"));
                in2.putExtra("file_name", outav.getName());
                in2.putExtra("file_size", "555");
                in2.putExtra("extra1", "extra1");
                in2.putExtra("extra2", extras.getString("category"));
                in2.putExtra("extra3", "spen");
                in2.putExtra("extra4", "extra4");
                in2.putExtra("pic_flag", pic_flag);
                in2.putExtra("aud_flag", aud_flag);
                in2.putExtra("vid_flag", vid_flag);
                in2.putExtra("file_flag", file_flag);
                startActivity(in2);
                finish();

            }
            Uri uri;
            ContentResolver cr;
            Cursor cursor;
            // Request 996 handles one chosen audio file. If data is null, getData throws and
            // audio_catch becomes "yes". Nothing in this method resets audio_catch, so later 996
            // results in this instance are skipped.
            if (requestCode == 996) {//one audio file chosen

                uri = null;

                try {
                    uri = data.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                    audio_catch = "yes";
                }
                if (audio_catch.equals("none")) {
                    if (uri != null) {
                        cr = this.getContentResolver();
                        // The DATA column is the shared media file-path column, so this projection
                        // is reused for image, audio and video uris.
                        cursor = cr.query(uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                null);
                        // A provider that returns no rows, or a null path, makes getString or new
                        // File throw. Control then moves to the cache-copy fallback.
                        try {
                            cursor.moveToFirst();
                            imageFilePath = cursor.getString(0);
                            src = new File(imageFilePath);
                        } catch (Exception e) {
                            // no file path: copy the content into the cache directory
                            if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                                File outputDir = getCacheDir(); // context being the Activity pointer
                                File outputFile = new File(outputDir, "temporary");
                                InputStream is = null;
                                OutputStream os = null;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    os = new FileOutputStream(outputFile);
                                    // The content is copied in 1024-byte chunks until read()
                                    // returns -1 at end of stream.
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        os.write(buffer, 0, length);
                                    }

                                    src = outputFile;


                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } finally {
                                    // Each stream is closed separately, so a failure closing one
                                    // still lets the other close.
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                            } else {

                                InputStream is;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();
                                    File outputFile = new File(getCacheDir(), "temporary1");
                                    outputFile.createNewFile();
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    try {
                                        // PNG is lossless, so the quality argument has no effect.
                                        bitmap.compress(CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                        byte[] bitmapdata = bos.toByteArray();
                                        FileOutputStream fos = new FileOutputStream(outputFile);
                                        fos.write(bitmapdata);
                                        fos.close();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();

                                    }
                                    src = outputFile;

                                } catch (FileNotFoundException e1) {
                                    // On a failed open, src points to a relative file named
                                    // "dummy". This keeps src non-null for the log and the copy
                                    // call below.
                                    src = new File("dummy");
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    src = new File("dummy");
                                    e1.printStackTrace();
                                }


                            }
                            e.printStackTrace();


                        }

                        Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
                        dst = new File(Environment.getExternalStorageDirectory()
                                + "/JournalNotesDemo/notes/"
                                + extras.getString("record_number") + "/"
                                + audFileName);
                        aud_flag = "audio";
                        try {
                            // PicFileName is set to the audio name before copying, so later
                            // relaunches carry the audio file name.
                            PicFileName = audFileName;
                            copy(src, dst);
                        } catch (IOException e) {
                        }
                        // The cursor is closed only after the fallback has finished reading its
                        // columns.
                        cursor.close();
                    }
                }

            }
            Uri _uri;
            // Request 999 handles a picture. pic_flag is set first, so every branch below records
            // "picture".
            if (requestCode == 999) {

                _uri = null;
                pic_flag = "picture";
                try {
                    _uri = data.getData();
                } catch (Exception e) {

                }

                if (pic_catch.equals("none")) {//a picture chosen
                    // The picture is copied right away only when a uri came back,
                    // isSonySmartPhone() is true and add_picture is set. Without a uri, or with
                    // isSonySmartPhone() true but no add_picture, control falls to the database
                    // update and relaunch further down.
                    if (_uri != null && isSonySmartPhone() && add_picture != null) {// Sony phone
                        // with add
                        // picture
                        // button
                        // pressed

                        cr = this.getContentResolver();
                        cursor = cr.query(_uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                null);

                        try {
                            cursor.moveToFirst();
                            imageFilePath = cursor.getString(0);
                            src = new File(imageFilePath);

                            // read the picture orientation
                            ExifInterface exif = null;

                            try {

                                exif = new ExifInterface(imageFilePath);

                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }

                            // If ExifInterface failed, exif is null and this line throws. That
                            // sends control to the cache-copy fallback, which replaces src.
                            // pic_orientation keeps its previous value, "1" by default.
                            pic_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                        } catch (Exception e) {
                            // no file path: copy the content into the cache directory
                            if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                                File outputDir = getCacheDir(); // context being the Activity pointer
                                File outputFile = new File(outputDir, "temporary");
                                InputStream is = null;
                                OutputStream os = null;
                                try {
                                    is = getContentResolver().openInputStream(_uri);
                                    os = new FileOutputStream(outputFile);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        os.write(buffer, 0, length);
                                    }

                                    src = outputFile;


                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                }

                            } else {

                                InputStream is;
                                try {
                                    is = getContentResolver().openInputStream(_uri);
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();
                                    File outputFile = new File(getCacheDir(), "temporary1");
                                    outputFile.createNewFile();
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    try {
                                        bitmap.compress(CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                        byte[] bitmapdata = bos.toByteArray();
                                        FileOutputStream fos = new FileOutputStream(outputFile);
                                        fos.write(bitmapdata);
                                        fos.close();
                                    } catch (Exception e3) {
                                        e3.printStackTrace();

                                    }
                                    src = outputFile;

                                } catch (FileNotFoundException e2) {
                                    src = new File("dummy");
                                    e2.printStackTrace();
                                } catch (IOException e2) {
                                    src = new File("dummy");
                                    e2.printStackTrace();
                                }


                            }
                            e.printStackTrace();

                        }


                        Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
                        dst = new File(Environment.getExternalStorageDirectory()
                                + "/JournalNotesDemo/notes/"
                                + extras.getString("record_number") + "/"
                                + PicFileName);
                        try {
                            pic_flag = "picture";
                            copy(src, dst);

                        } catch (IOException e) {
                            // A failed copy is reported to the user, and the result handling
                            // continues.
                            Toast.makeText(
                                    this,
                                    R.string.Picture_missing_from_Gallery_please_check_picture,
                                    Toast.LENGTH_LONG).show();
                        }


                        cursor.close();
                    } else {// no picture returned, or not a Sony phone with add picture pressed

                        // This is the standard path: any returned uri on a phone where
                        // isSonySmartPhone() is false.
                        if (_uri != null && !isSonySmartPhone()) {
                            // normal picture take and load

                            cursor = getContentResolver().query(_uri,
                                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                    null);


                            try {
                                cursor.moveToFirst();
                                imageFilePath = cursor.getString(0);
                                src = new File(imageFilePath);


                                // read the picture orientation
                                ExifInterface exif = null;

                                try {

                                    exif = new ExifInterface(imageFilePath);

                                } catch (Exception e7) {
                                    e7.printStackTrace();
                                }

                                pic_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                            } catch (Exception e) {
                                // no file path: copy the content into the cache directory
                                if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                                    File outputDir = getCacheDir(); // context being the Activity pointer
                                    File outputFile = new File(outputDir, "temporary");
                                    InputStream is = null;
                                    OutputStream os = null;
                                    try {
                                        is = getContentResolver().openInputStream(_uri);
                                        os = new FileOutputStream(outputFile);
                                        byte[] buffer = new byte[1024];
                                        int length;
                                        while ((length = is.read(buffer)) != -1) {
                                            os.write(buffer, 0, length);
                                        }

                                        src = outputFile;


                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                    } finally {
                                        if (is != null) {
                                            try {
                                                is.close();
                                            } catch (IOException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                        if (os != null) {
                                            try {
                                                os.close();
                                            } catch (IOException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                    }

                                } else {

                                    InputStream is;
                                    try {
                                        is = getContentResolver().openInputStream(_uri);
                                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                                        is.close();
                                        File outputFile = new File(getCacheDir(), "temporary1");
                                        outputFile.createNewFile();
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        try {
                                            bitmap.compress(CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                            byte[] bitmapdata = bos.toByteArray();
                                            FileOutputStream fos = new FileOutputStream(outputFile);
                                            fos.write(bitmapdata);
                                            fos.close();
                                        } catch (Exception e3) {
                                            e3.printStackTrace();

                                        }
                                        src = outputFile;

                                    } catch (FileNotFoundException e2) {
                                        src = new File("dummy");
                                        e2.printStackTrace();
                                    } catch (IOException e2) {
                                        src = new File("dummy");
                                        e2.printStackTrace();
                                    }


                                }
                                e.printStackTrace();
                            }


                            Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
                            dst = new File(Environment.getExternalStorageDirectory()
                                    + "/JournalNotesDemo/notes/"
                                    + extras.getString("record_number") + "/"
                                    + PicFileName);
                            try {
                                pic_flag = "picture";
                                copy(src, dst);

                            } catch (IOException e) {
                                Toast.makeText(
                                        this,
                                        R.string.Picture_missing_from_Gallery_please_check_picture,
                                        Toast.LENGTH_LONG).show();
                            }


                            cursor.close();
                        } else {// don't copy needed file yet - wait until
                            // user has taken picture

                            ContentValues cv_mark_as_done = new ContentValues();

                            // country_name stores the HTML from update_it, and plain_text stores
                            // the same content with tags stripped. If fromHtml throws, plain_text
                            // is left out of this update.
                            cv_mark_as_done.put("country_name",
                                    extras.getString("update_it"));
                            try {
                                cv_mark_as_done.put("plain_text",
                                        Html.fromHtml(extras.getString("update_it")).toString());
                            } catch (Exception n1) {
                                n1.printStackTrace();
                            }


                            cv_mark_as_done.put("num_stars", extras.getString("stars_number"));
                            cv_mark_as_done.put("picture", pic_flag);

                            // The reminder column is written only when rem_flag1 is "yes".
                            // Otherwise the stored value stays as it is.
                            if (rem_flag1.equals("yes")) {

                                cv_mark_as_done.put("extra1", set_reminder + delimiter + remtime);

                            }
                            // This gives 14 characters. "hh" is the 12-hour field, so the hour
                            // runs 01–12 with no AM/PM marker.
                            SimpleDateFormat sdf_edit = new SimpleDateFormat("yyyyMMddhhmmss");
                            String dateString_edit = sdf_edit.format(new Date());
                            cv_mark_as_done.put("edit_time", dateString_edit);
                            // Only the row whose _id equals record_number is updated. A missing
                            // record_number matches no row.
                            db.update("tbl_main", cv_mark_as_done,
                                    "_id=?", new String[]{
                                            extras.getString("record_number")});


                            // This is a new explicit intent, not the reused one, so only the
                            // extras put here reach the new screen.
                            Intent in = new Intent(this, edit_screen.class);
                            // The widget extra is kept if it came in, or if widget_flag was set to
                            // "yes" during this session.
                            if (getIntent().hasExtra("widget") || widget_flag.equals("yes"))
                                in.putExtra("widget", extras.getString("widget"));
                            in.putExtra("pics", "pics");
                            in.putExtra("PicFileName", PicFileName);
                            if (image_flag != null) {
                                if (image_flag.equals("red"))
                                    in.putExtra("todo", "todo");
                                else if (image_flag.equals("green"))
                                    in.putExtra("todo", "done");
                                else
                                    in.putExtra("todo", "none");
                            } else
                                in.putExtra("todo", extras.getString("todo"));
                            output1.clearComposingText();
                            output1_string = Html
                                    .toHtml((SpannableStringBuilder) output1
                                            .getText());
                            in.putExtra("edit_text", output1_string.replace("\n", ""));
                            in.putExtra("stars_number",
                                    Integer.toString(rb1.getNumStars()));
                            in.putExtra("date_it", date_it);
                            if (rem_flag1.equals("yes"))
                                in.putExtra("reminder",
                                        rem_text.getText().toString() + delimiter
                                                + remtime);
                            if (rem_flag1.equals("no"))
                                in.putExtra("reminder", "nnn");
                            if (extras.getString("from").equals("start")) {
                                in.putExtra("timestamp_raw", extras.getString("timestamp_raw"));
                                in.putExtra("reminder", extras.getString("reminder"));
                            }

                            if (date_flag)
                                in.putExtra("timestamp_raw", timestamp_raw);
                            in.putExtra("record_number", extras
                                    .getString("record_number"));
                            in.putExtra("from", "edit");
                            // take_picture is sent only without add_picture, so the relaunched
                            // screen starts the camera only in that case. camera_orientation is
                            // always sent.
                            if (add_picture == null)// edit screen without
                                // special Sony ADD flag pressed
                                in.putExtra("take_picture",
                                        Integer.toString(currOrientation));
                            in.putExtra("camera_orientation",
                                    Integer.toString(currOrientation));
                            startActivity(in);
                            // Location updates stop before finishing because this activity itself
                            // is the registered listener.
                            lm.removeUpdates(this);
                            finish();
                        }
                    }
                }

            }
            // Request 998 handles one chosen video file, using the same lookup and fallback as
            // audio. vvid_catch works like audio_catch.
            if (requestCode == 998) {//one video file chosen

                uri = null;

                try {
                    uri = data.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                    vvid_catch = "yes";
                }
                if (vvid_catch.equals("none")) {
                    if (uri != null) {
                        cr = this.getContentResolver();
                        cursor = cr.query(uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                null);
                        try {
                            cursor.moveToFirst();
                            imageFilePath = cursor.getString(0);
                            src = new File(imageFilePath);
                        } catch (Exception e) {
                            // no file path: copy the content into the cache directory
                            if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                                File outputDir = getCacheDir(); // context being the Activity pointer
                                File outputFile = new File(outputDir, "temporary");
                                InputStream is = null;
                                OutputStream os = null;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    os = new FileOutputStream(outputFile);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = is.read(buffer)) != -1) {
                                        os.write(buffer, 0, length);
                                    }

                                    src = outputFile;


                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                            } else {

                                InputStream is;
                                try {
                                    is = getContentResolver().openInputStream(uri);
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();
                                    File outputFile = new File(getCacheDir(), "temporary1");
                                    outputFile.createNewFile();
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    try {
                                        bitmap.compress(CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                        byte[] bitmapdata = bos.toByteArray();
                                        FileOutputStream fos = new FileOutputStream(outputFile);
                                        fos.write(bitmapdata);
                                        fos.close();
                                    } catch (Exception e2) {
                                        Log.w("video", "crash crash");
                                        e2.printStackTrace();

                                    }
                                    src = outputFile;

                                } catch (FileNotFoundException e1) {
                                    src = new File("dummy");
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    src = new File("dummy");
                                    e1.printStackTrace();
                                } finally {
                                    src = new File("dummy");
                                    Log.w("video", "finally");
                                }


                            }
                            e.printStackTrace();

                        }


                        Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
                        dst = new File(Environment.getExternalStorageDirectory()
                                + "/JournalNotesDemo/notes/"
                                + extras.getString("record_number") + "/"
                                + vidFileName);
                        // vid_flag and PicFileName are set before the copy is attempted.
                        vid_flag = "video";
                        try {
                            PicFileName = vidFileName;
                            copy(src, dst);
                        } catch (IOException e) {
                        }

                        cursor.close();
                    }
                }
            }

            // Request 997 handles audio with no cache fallback. The provider must return a row
            // with a file path, or the exception leaves this method through the outer catch.
            if (requestCode == 997) {
                uri = null;
                try {
                    uri = data.getData();
                } catch (Exception e) {

                }
                // aud_catch is separate from audio_catch, so a null data result under 996 does not
                // block 997.
                if (aud_catch.equals("none")) {
                    if (uri != null) {
                        cr = this.getContentResolver();
                        cursor = cr.query(uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                                null);

                        cursor.moveToFirst();
                        imageFilePath = cursor.getString(0);
                        src = new File(imageFilePath);
                        dst = new File(Environment.getExternalStorageDirectory()
                                + "/JournalNotesDemo/notes/"
                                + extras.getString("record_number") + "/"
                                + audFileName);
                        aud_flag = "audio";
                        try {
                            PicFileName = audFileName;
                            copy(src, dst);
                        } catch (IOException e) {

                            // A failed audio copy is only logged, and aud_flag stays "audio".
                            e.printStackTrace();
                        }
                        cursor.close();
                    }
                }

            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }

    }


}
