package com.belronor.jnmdemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Note edit screen. mFiles lists attachment entries ending in ".PNG", indexed by the context-menu
 * position, so it must stay aligned with the list shown.
 */
public class edit_screen extends Activity implements LocationListener,
        SimpleGestureFilterCat.SimpleGestureListener {
    String[] mFiles = null;
    String[] mFiles2 = null;

    private String file_attachment_present = "none";
    private String video_attachment_present = "none";
    private String audio_attachment_present = "none";
    private String picture_attachment_present = "none";
    private String spen_attachment_present = "none";
    private String deleted_file = "none";
    private String pic_flag = "none";
    private String vid_flag = "none";
    private String aud_flag = "none";
    private String file_flag = "none";
    private String remtime = "n";
    private String delimiter = "n";
    private String rem_flag1 = "none";
    private boolean date_flag = false;
    private EditText output1;
    private Date day;
    private SQLiteDatabase db;
    private String timestamp_raw;
    private String category = "extra2";
    private String widget_flag = "no";
    private TextView rem_text;
    private String edited_time1;
    private File file_aviary;
    private DisplayMetrics metrics;
    private RatingBar rb1;
    private String date_it;
    private Bitmap bm_rotate;
    private File noteDir;
    private String spen_flag = "none";
    private String image_flag;
    private Bundle extras;
    private String output1_string = "";
    protected boolean stopit;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo info) {

        // Item ids 0 to 3 select the cases in onContextItemSelected. The third argument is display
        // order, so Annotate is listed first.
        menu.add(0, 0, 2, R.string.Remove_attachment);
        menu.add(1, 1, 1, R.string.Rotate_picture);
        menu.add(2, 2, 0, R.string.Annotate);
        menu.add(3, 3, 3, R.string.Aviary_edit);

        // The Annotate item stays only when the model, manufacturer or brand contains one of these
        // substrings. Lowercasing makes the match case-insensitive.
        if (Build.MODEL.toLowerCase().contains("galaxy nexus")
                || Build.MODEL.toLowerCase().contains("nexus s")
                || Build.MODEL.toLowerCase().contains("sch-")
                || Build.MODEL.toLowerCase().contains("sgh-")
                || Build.MODEL.toLowerCase().contains("shv-")
                || Build.MODEL.toLowerCase().contains("shw-")
                || Build.MODEL.toLowerCase().contains("sph-")
                || Build.MODEL.toLowerCase().contains("yp-")
                || Build.MODEL.toLowerCase().contains("sc-")
                || Build.MODEL.toLowerCase().contains("gt-b")
                || Build.MODEL.toLowerCase().contains("gt-i")
                || Build.MODEL.toLowerCase().contains("gt-n")
                || Build.MODEL.toLowerCase().contains("gt-p")
                || Build.MODEL.toLowerCase().contains("gt-s")
                || Build.MANUFACTURER.toLowerCase().contains("samsung")
                || Build.BRAND.toLowerCase().contains("samsung")) {
            // keep the annotate item on these devices
        } else {
            // removeItem takes the item id, which must stay equal to the Annotate id above.
            menu.removeItem(2);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        case 0: {
            // These flags are only ever set away from "none" by the rescan below, so they are
            // reset first. Otherwise a value from an earlier pass would block the column updates.
            file_attachment_present = "none";
            video_attachment_present = "none";
            audio_attachment_present = "none";
            picture_attachment_present = "none";
            spen_attachment_present = "none";
            deleted_file = "none";

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            // This deletes both the attachment and its ".PNG" entry. replace drops every ".PNG" in
            // the path, not just the suffix. A failed delete is ignored, and the rescan then still
            // finds the file.
            File file_to_delete = new File(mFiles[info.position].replace(
                    ".PNG", ""));
            file_to_delete.delete();
            File file_to_delete_png = new File(mFiles[info.position]);
            file_to_delete_png.delete();

            // Order matters here: a name ending ".drawing.jpg.PNG" also matches ".*.jpg.PNG", so
            // the drawing test must run first. The dots are unescaped and match any character, so
            // these tests only check the ending.
            if (mFiles[info.position].matches(".*.drawing.jpg.PNG")) {
                deleted_file = "spen";
            } else if (mFiles[info.position].matches(".*.jpg.PNG")) {
                deleted_file = "picture";
            } else if (mFiles[info.position].matches(".*.mp3.PNG")) {
                deleted_file = "audio";
            } else if (mFiles[info.position].matches(".*.mp4.PNG")) {
                deleted_file = "video";
            } else {
                deleted_file = "file";
            }

            // The note directory is rescanned after the delete to learn which attachment types are
            // still present.
            File images2 = new File(Environment.getExternalStorageDirectory()
                    + "/JournalNotesDemo/notes/"
                    + extras.getString("record_number") + "/");

            File[] imagelist2 = images2.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".PNG");
                }
            });

            mFiles2 = (new String[imagelist2.length]);

            if (imagelist2.length != 0) {
                for (int i = 0; i < imagelist2.length; i++) {
                    mFiles2[i] = imagelist2[i].getAbsolutePath().replace(
                            ".PNG", "");

                    if (mFiles2[i].matches(".*.drawing.jpg")) {
                        spen_attachment_present = "spen";
                    } else if (mFiles2[i].matches(".*.jpg")) {
                        picture_attachment_present = "picture";
                    } else if (mFiles2[i].matches(".*.mp3")) {
                        audio_attachment_present = "audio";
                    } else if (mFiles2[i].matches(".*.mp4")) {
                        video_attachment_present = "video";
                    } else {
                        file_attachment_present = "file";
                    }
                }
            }

            // A column is reset only when the deleted type has no file left. For example, deleting
            // one of two ".mp3" entries leaves "audio" as it is. Each reset also writes a new
            // edit_time.
            if (file_attachment_present.equals("none")
                    && deleted_file.equals("file")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("files", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddhhmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }
            if (video_attachment_present.equals("none")
                    && deleted_file.equals("video")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("video", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddhhmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }

            if (audio_attachment_present.equals("none")
                    && deleted_file.equals("audio")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("audio", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddhhmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }

            if (picture_attachment_present.equals("none")
                    && deleted_file.equals("picture")) {
                ContentValues updateCountry7 = new ContentValues();
                updateCountry7.put("picture", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddhhmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }

            if (spen_attachment_present.equals("none")
                    && deleted_file.equals("spen")) {
                ContentValues updateCountry7 = new ContentValues();
                // Drawings are recorded in the "extra3" column.
                updateCountry7.put("extra3", "none");
                SimpleDateFormat format_edit = new SimpleDateFormat(
                        "yyyyMMddhhmmss");
                updateCountry7.put("edit_time", format_edit.format(new Date()));
                db.update("tbl_main", updateCountry7, "_id=?",
                        new String[] { extras.getString("record_number") });
            }

            // The screen restarts itself so the attachment list is rebuilt. The unsaved text,
            // rating, marker, date and reminder travel as extras so they are not lost.
            Intent new_intent = new Intent(this, edit_screen.class);
            new_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            new_intent.putExtra("record_number",
                    extras.getString("record_number"));
            new_intent.putExtra("from", "edit_menu");
            new_intent.putExtra("extra2", extras.getString("category"));
            output1.clearComposingText();

            // The cast needs output1's Editable to be a SpannableStringBuilder. Html.toHtml keeps
            // the formatting, and its own newlines are stripped before the text is passed on.
            new_intent.putExtra(
                    "edit_text",
                    (Html.toHtml((SpannableStringBuilder) output1.getText()))
                            .replace("\n", ""));

            new_intent.putExtra("stars_number",
                    Integer.toString(rb1.getNumStars()));

            if (image_flag != null) {
                if (image_flag.equals("red")) {
                    new_intent.putExtra("todo", "todo");
                } else if (image_flag.equals("green")) {
                    new_intent.putExtra("todo", "done");
                } else {
                    new_intent.putExtra("todo", "none");
                }
            } else {
                new_intent.putExtra("todo", extras.getString("todo"));
            }

            new_intent.putExtra("date_it", date_it);

            // With rem_flag1 "yes" the reminder is text, delimiter and time joined. With "no" it
            // is "nnn". With the initial "none" no reminder extra is added.
            if (rem_flag1.equals("yes")) {
                new_intent.putExtra("reminder", rem_text.getText().toString()
                        + delimiter + remtime);
            }

            if (rem_flag1.equals("no")) {
                new_intent.putExtra("reminder", "nnn");
            }

            // The launching intent must carry "from", or equals throws. When it is "start", the
            // incoming reminder replaces whatever the rem_flag1 branches above put.
            if (extras.getString("from").equals("start")) {
                new_intent.putExtra("timestamp_raw",
                        extras.getString("timestamp_raw"));
                new_intent
                        .putExtra("reminder", extras.getString("reminder"));
            }

            // This runs after the "start" branch, so a changed date replaces the timestamp_raw
            // copied there, since putExtra overwrites the same key.
            if (date_flag == true) {
                new_intent.putExtra("timestamp_raw", timestamp_raw);
            }

            startActivity(new_intent);

            finish();
        }
            break;

        case 1: {
            AdapterView.AdapterContextMenuInfo info_rotate = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            // This rotates the listed entry itself, not the file with ".PNG" stripped. When
            // decoding fails nothing is written, but the screen is still restarted.
            bm_rotate = BitmapFactory.decodeFile(mFiles[info_rotate.position]);
            if (bm_rotate != null) {

                int picture_width = bm_rotate.getWidth();
                int picture_height = bm_rotate.getHeight();

                Matrix matrix = new Matrix();

                // The rotation is 90 degrees clockwise, so width and height swap: 800x600 becomes
                // 600x800.
                matrix.postRotate(90);

                bm_rotate = Bitmap.createBitmap(bm_rotate, 0, 0, picture_width,
                        picture_height, matrix, true);

                File file_rotate = new File(mFiles[info_rotate.position]);

                try {
                    OutputStream outStream = new FileOutputStream(file_rotate);

                    try {

                        // The file is overwritten in place at JPEG quality 100. Write errors are
                        // swallowed, so a failed write leaves the old content or a partly written
                        // file.
                        bm_rotate.compress(Bitmap.CompressFormat.JPEG, 100,
                                outStream);
                    } catch (Exception e) {
                        // do nothing
                    }

                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    // do nothing

                } catch (IOException e) {
                    // do nothing

                }

                // The bitmap is recycled to free its pixel memory, and the field is cleared so the
                // recycled bitmap is never drawn again.
                if (bm_rotate != null) {
                    bm_rotate.recycle();
                    bm_rotate = null;
                }

            }

            // The launching intent is reused, so extras not overwritten here, such as
            // record_number, carry over unchanged.
            Intent new_intent1 = getIntent();

            output1.clearComposingText();
            new_intent1.putExtra(
                    "edit_text",
                    (Html.toHtml((SpannableStringBuilder) output1.getText()))
                            .replace("\n", ""));
            new_intent1.putExtra("stars_number",
                    Integer.toString(rb1.getNumStars()));

            if (image_flag != null) {
                if (image_flag.equals("red")) {
                    new_intent1.putExtra("todo", "todo");
                } else if (image_flag.equals("green")) {
                    new_intent1.putExtra("todo", "done");
                } else {
                    new_intent1.putExtra("todo", "none");
                }
            } else {
                new_intent1.putExtra("todo", extras.getString("todo"));
            }

            new_intent1.putExtra("date_it", date_it);

            if (rem_flag1.equals("yes")) {
                new_intent1.putExtra("reminder", rem_text.getText().toString()
                        + delimiter + remtime);
            }

            if (rem_flag1.equals("no")) {
                new_intent1.putExtra("reminder", "nnn");
            }

            if (date_flag == true) {
                new_intent1.putExtra("timestamp_raw", timestamp_raw);
            }

            new_intent1.putExtra("from", "edit_menu");
            new_intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(new_intent1);

            finish();
        }
            break;

        case 2: {
            AdapterView.AdapterContextMenuInfo info_annot = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();

            // mkdirs just returns false when the directory exists or cannot be made, and
            // annotation goes ahead either way.
            try {
                noteDir.mkdirs();
            } catch (Exception e) {
                // No action
            }

            Intent af;
            af = new Intent(this, SPen_annot.class);
            if (getIntent().hasExtra("widget") || widget_flag.equals("yes")) {
                af.putExtra("widget", extras.getString("widget"));
            }
            af.putExtra("reminder", "nnn");
            af.putExtra("pics", "pics");

            if (image_flag != null) {
                if (image_flag.equals("red")) {
                    af.putExtra("todo", "todo");
                } else if (image_flag.equals("green")) {
                    af.putExtra("todo", "done");
                } else {
                    af.putExtra("todo", "none");
                }
            } else {
                af.putExtra("todo", extras.getString("todo"));
            }

            af.putExtra("record_number", extras.getString("record_number"));

            output1.clearComposingText();
            SpannableStringBuilder spanStr = (SpannableStringBuilder) output1
                    .getText();
            output1_string = Html.toHtml(spanStr);

            af.putExtra("edit_text", output1_string.replace("\n", ""));

            af.putExtra("stars_number", Integer.toString(rb1.getNumStars()));
            af.putExtra("date_it", date_it);
            af.putExtra("category", category);

            if (extras.getString("from").equals("start")) {
                af.putExtra("timestamp_raw",
                        extras.getString("timestamp_raw"));
            }

            if (date_flag == true) {
                af.putExtra("timestamp_raw", timestamp_raw);
            }

            File file_annot;
            String strSelectFileName;

            af.putExtra("from", "edit");

            // For pictures the ".PNG" is stripped so the real jpg is annotated. Other entries are
            // passed as listed.
            if (mFiles[info_annot.position].contains(".jpg")) {
                file_annot = new File(mFiles[info_annot.position].replace(
                        ".PNG", ""));
            } else {
                file_annot = new File(mFiles[info_annot.position]);
            }

            strSelectFileName = file_annot.getPath();

            af.putExtra("ExtraSelectedPath", strSelectFileName);

            // If EXIF cannot be read the orientation stays null and the picture is treated as
            // upright.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(strSelectFileName);
            } catch (IOException e) {

                e.printStackTrace();
            }
            String spen_orientation = exif != null ? exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION) : null;

            Bitmap bm = null;
            int picture_w;
            int picture_h;
            int screen_w;
            int screen_h;
            try {

                // The bounds-only decode reads the size without allocating pixels. A picture up to
                // 2000 px per side loads at full size, up to 4000 px loads at half, and anything
                // larger loads at a quarter. For example, 3264x2448 with sample size 2 decodes as
                // 1632x1224.
                BitmapFactory.Options options_temp = new BitmapFactory.Options();
                options_temp.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(strSelectFileName, options_temp);
                if (options_temp.outWidth <= 2000
                        && options_temp.outHeight <= 2000) {
                    bm = BitmapFactory.decodeFile(strSelectFileName);
                } else if (options_temp.outWidth <= 4000
                        && options_temp.outHeight <= 4000) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bm = BitmapFactory.decodeFile(strSelectFileName, options);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bm = BitmapFactory.decodeFile(strSelectFileName, options);
                }

            } catch (Exception e) {
                // do nothing
            }

            if (bm != null) {

                // Orientation "1", "0" or a missing tag keeps the height/width ratio, and every
                // other value uses the inverted ratio. For example, on a 1080 px wide screen a
                // 1600x1200 bitmap gives 1080*1200/1600 = 810, or 1440 when inverted. Integer
                // division truncates.
                if ((spen_orientation != null) && !spen_orientation.equals("0")) {
                    if (spen_orientation.equals("1")) {
                        picture_w = bm.getWidth();
                        picture_h = bm.getHeight();
                        screen_w = metrics.widthPixels;
                        screen_h = (screen_w * picture_h) / picture_w;
                    } else {

                        picture_w = bm.getWidth();
                        picture_h = bm.getHeight();
                        screen_w = metrics.widthPixels;
                        screen_h = (screen_w * picture_w) / picture_h;
                    }
                } else {
                    picture_w = bm.getWidth();
                    picture_h = bm.getHeight();
                    screen_w = metrics.widthPixels;
                    screen_h = (screen_w * picture_h) / picture_w;
                }

                // spen_w and spen_h are only sent when the bitmap decoded. Otherwise the extras
                // are left out.
                af.putExtra("spen_w", Integer.toString(screen_w));

                af.putExtra("spen_h", Integer.toString(screen_h));

            }

            af.putExtra("SpenFileName", file_annot.getName().replace(".PNG", ""));
            af.putExtra("pic_flag", pic_flag);
            af.putExtra("vid_flag", vid_flag);
            af.putExtra("aud_flag", aud_flag);
            af.putExtra("file_flag", file_flag);
            af.putExtra("spen_flag", spen_flag);
            startActivity(af);
            // Unlike the remove and rotate cases, this screen is not finished and stays under the
            // annotation screen.
            stopit = true;
        }
            break;

        case 3: {
            Intent newIntent = new Intent(this, FeatherActivity.class);
            AdapterView.AdapterContextMenuInfo info_rotate = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            if (mFiles[info_rotate.position].contains(".jpg")) {
                file_aviary = new File(mFiles[info_rotate.position].replace(
                        ".PNG", ""));
            } else {
                file_aviary = new File(mFiles[info_rotate.position]);
            }

            newIntent.setData(Uri.fromFile(file_aviary));
            newIntent.putExtra("API_KEY", "YOUR_AVIARY_API_KEY");

            // day must be set before this point, or format throws. MMM gives a locale month
            // abbreviation, so the stamp can contain non-digits.
            SimpleDateFormat edited_time = new SimpleDateFormat(
                    "yyyyMMMdd'-'hhmmss");

            edited_time1 = edited_time.format(day);

            newIntent.putExtra("extra-api-key-secret",
                    "YOUR_AVIARY_API_SECRET");

            newIntent.putExtra("output-quality", 100);

            newIntent
                    .putExtra(
                            "tools-list",
                            new String[] { "SHARPNESS", "REDEYE", "CROP",
                                    "WHITEN", "DRAW", "TEXT", "ORIENTATION",
                                    "BLEMISH", "BLUR", "MEME", "LIGHTING",
                                    "ENHANCE", "COLOR", "VIGNETTE", "FOCUS",
                                    "SPLASH", "OVERLAYS" });

            // where to save the image
            newIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.parse("file://" + file_aviary.getAbsolutePath() + "."
                            + edited_time1 + ".edited.jpg"));

            newIntent.putExtra("output-format",
                    Bitmap.CompressFormat.JPEG.name());
            // The result returns to onActivityResult under this request code, so both must keep
            // the same value.
            startActivityForResult(newIntent, 888888);
        }
            break;

        default:
            // Ids other than 0 to 3 go to the default handling. The known ids return true below to
            // mark the selection as consumed.
            return super.onContextItemSelected(item);
        }
        return true;
    }
}
