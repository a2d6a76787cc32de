/*
 * Turns a note into a PDF once the user confirms a multi-choice options dialog, then hands the
 * file to the chosen destination. The click handler reads the checked boxes into flags and shows a
 * progress dialog. A background thread writes the header, the note's pictures and its text onto
 * one or more pages. The thread reports back through a handler that runs on the thread that
 * handled the click; that handler prints, emails, uploads or announces the file, or shows an
 * error. The layout cursors are fields shared by those steps.
 */
package com.belronor.jnmdemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.SparseBooleanArray;

import com.pdfjet.Align;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.Letter;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Paragraph;
import com.pdfjet.TextColumn;
import com.pdfjet.TextLine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Listener for the PDF options dialog; one instance holds the checked choices and the layout
 * position while its export runs.
 */
class PdfOptionsListener implements DialogInterface.OnClickListener {

    /**
     * Activity whose note data, flags and handler the export reads and sets.
     */
    final read_note readNote;

    /**
     * Each flag starts false and is only ever set true by onClick; a box left unchecked leaves its
     * flag unchanged.
     */
    boolean flag_print, flag_email, flag_gdrive, flag_date, flag_img,
            flag_cat, flag_stars;

    private boolean flag_sdcard;

    /**
     * last_bottom is the y of the current image row (or the bottom of the header) and maxhi is the
     * tallest height seen so far, header included; both feed the text column's start and fit
     * limit.
     */
    float last_bottom, maxhi;

    PdfOptionsListener(read_note context) {
        readNote = context;
        last_bottom = 51;
        maxhi = 0;
    }

    /**
     * Reads the checked positions, starts the export thread and installs the reply handler. The
     * thread is started only after mHandler2 is assigned, so its final sendMessage reaches this
     * handler.
     */
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        SparseBooleanArray CheCked = alert.getListView().getCheckedItemPositions();
        // On KitKat and later the list has a print entry at position 0, so every other option sits
        // one position later than on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (CheCked.get(0))
                flag_print = true;
            if (CheCked.get(1))
                flag_sdcard = true;
            if (CheCked.get(2))
                flag_email = true;
            if (CheCked.get(3))
                flag_gdrive = true;
            if (CheCked.get(4))
                flag_date = true;
            if (CheCked.get(5))
                flag_img = true;
            if (CheCked.get(6))
                flag_cat = true;
            if (CheCked.get(7))
                flag_stars = true;
        } else {
            if (CheCked.get(0))
                flag_sdcard = true;
            if (CheCked.get(1))
                flag_email = true;
            if (CheCked.get(2))
                flag_gdrive = true;
            if (CheCked.get(3))
                flag_date = true;
            if (CheCked.get(4))
                flag_img = true;
            if (CheCked.get(5))
                flag_cat = true;
            if (CheCked.get(6))
                flag_stars = true;
        }
        // Cleared before the work starts and set true only after the file is fully written, so the
        // handler can tell success from failure.
        readNote.flag_pdf = false;
        final ProgressDialog mProgressDialog = new ProgressDialog(readNote);
        mProgressDialog.setMessage(readNote.getText(R.string.Please_wait).toString());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        final Thread t = new Thread(new Runnable() {
            public void run() {

                try {
                    OutputStream os1;
                    File exportDir;
                    // mkdirs returns false rather than throwing when it fails; a missing folder
                    // shows up later as an exception from the FileOutputStream, which sends the
                    // error path.
                    exportDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/");
                    try {
                        exportDir.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // File name is the timestamp with spaces removed, commas turned to '-', colons
                    // to '.' and slashes removed, then '-', the note id and ".pdf". For example "10:30,
                    // 1/2" becomes "10.30-12". The handler rebuilds the same name in several
                    // places, so all of them must change together.
                    os1 = new FileOutputStream(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/"
                            + readNote.timestamp.replace(" ", "").replace(",", "-").replace(":", ".").replace("/", "") + "-"
                            + readNote.note_id + ".pdf");

                    PDF pdf = new PDF(os1);

                    @SuppressWarnings("deprecation")
                    Page page = new Page(pdf, Letter.PORTRAIT);

                    @SuppressWarnings("deprecation")
                    Font f1 = new Font(pdf, CoreFont.HELVETICA);

                    f1.setSize(10f);

                    TextLine cat = new TextLine(f1);

                    // Stars are one to three asterisks for ratings 1 to 3; any other rating adds
                    // nothing to the header.
                    String head = "";
                    String stars = "";
                    if (readNote.numstars == 1)
                        stars = "   *";
                    else
                    if (readNote.numstars == 2)
                        stars = "   **";
                    else
                    if (readNote.numstars == 3)
                        stars = "   ***";

                    // The header is built from the checked parts only: date text, then " -
                    // category" when a category is set, then the stars.
                    if (flag_date)
                        head = head + readNote.output1.getText().toString();
                    if (!(readNote.category.equals("")) && flag_cat)
                        head = head + " - " + readNote.category;
                    if (!(stars.equals("")) && flag_stars)
                        head = head + stars;
                    cat.setText(head);
                    cat.setFont(f1);
                    cat.setPosition(51f, 51f);
                    // Header and rule are drawn only when some part was added; otherwise the body
                    // starts at y 51 with no header height to clear.
                    if ((flag_date || flag_cat || flag_stars) && !(head.equals(""))) {
                        cat.drawOn(page);
                        Line line1 = new Line(51f, 51f + (f1.getHeight() / 2), 51f + 510f,
                                51f + (f1.getHeight() / 2));
                        line1.drawOn(page);
                        // Images and text start below the header, at 51 plus one font height.
                        last_bottom = 51f + f1.getHeight();
                        maxhi = f1.getHeight();
                    } else {
                        last_bottom = 51f;
                        maxhi = 0;
                    }
                    float last_right = 51f;
                    // Pictures are placed left to right in rows, each scaled to half size with 10
                    // points between them.
                    if (readNote.mFiles1 != null & flag_img)
                        for (int ii = 0; ii < readNote.mFiles1.length; ii++) {
                            Bitmap myBitmap = null;
                            String imageFileName = readNote.mFiles[ii];
                            if (new File(imageFileName).exists()) {
                                myBitmap = BitmapFactory.decodeFile(imageFileName);
                            }
                            // A picture that is gone or cannot be decoded is left out of the PDF.
                            if (myBitmap == null)
                                continue;

                            // Each bitmap is re-encoded as a JPEG at quality 100 into a temporary
                            // file, so the PDF image is always built from JPEG data whatever the
                            // source format was.
                            File tmpfile = File.createTempFile("tempfile", ".tmp");
                            tmpfile.deleteOnExit();

                            try {
                                FileOutputStream fileOutStr = new FileOutputStream(tmpfile);
                                BufferedOutputStream bufOutStr = new BufferedOutputStream(fileOutStr);
                                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufOutStr);
                                bufOutStr.flush();
                                bufOutStr.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            InputStream f = new FileInputStream(tmpfile.getPath());
                            @SuppressWarnings("deprecation")
                            Image image1 = new Image(pdf, f, ImageType.JPG);
                            image1.scaleBy(0.5d);
                            image1.setPosition(last_right, last_bottom);
                            // last_right becomes this image's right edge plus the gap. With
                            // 200-point-wide images, the first starts at 51 (last_right 261), the
                            // second at 261 (last_right 471), and the third would reach 681, so it
                            // wraps.
                            last_right = last_right + 10f + image1.getWidth();
                            // maxhi is never reset per row, so each row step uses the tallest
                            // image placed so far, not only the tallest in the row above.
                            if (maxhi < image1.getHeight())
                                maxhi = image1.getHeight();
                            if (last_right < 551f)
                                image1.drawOn(page);
                            else {
                                // Wrap: move down by the tallest height plus 10, then start a new
                                // row at x 51 if the image still ends above y 731.
                                last_bottom = last_bottom + 10f + maxhi;
                                if (last_bottom + image1.getHeight() + 10f < 731f) {
                                    last_right = 51f;
                                    image1.setPosition(last_right, last_bottom);
                                    last_right = last_right + 10f + image1.getWidth();
                                    image1.drawOn(page);
                                } else {
                                    // Otherwise the image opens a new page at the top-left corner;
                                    // later images and the first text column go on this page.
                                    page = new Page(pdf, Letter.PORTRAIT);
                                    last_bottom = 51f;
                                    last_right = 51f;
                                    image1.setPosition(last_right, last_bottom);
                                    last_right = last_right + 10f + image1.getWidth();
                                    image1.drawOn(page);
                                }
                            }
                            f.close();
                        }

                    TextColumn column = new TextColumn(f1);
                    column.setLineBetweenParagraphs(false);
                    column.setLineSpacing(1d);
                    // With pictures, the text starts one maxhi plus 10 below the top of the last
                    // row; without them it starts straight under the header.
                    if (readNote.mFiles1 != null & flag_img) {
                        if (last_bottom > maxhi) {
                            column.setPosition(51f, last_bottom + maxhi + 10f);
                            column.setSize(511f, 0f);
                        } else {
                            column.setPosition(51f, maxhi + 61f);
                            column.setSize(511f, 0f);
                        }
                    } else {
                        column.setPosition(51f, last_bottom);
                        column.setSize(511f, 0f);
                    }
                    String tlines[];
                    try {

                        // fromHtml strips the note's markup before splitting; if it throws, the
                        // raw text is split instead.
                        tlines = Html.fromHtml(readNote.main_text).toString().split("\n");
                    } catch (Exception e) {

                        tlines = readNote.main_text.toString().split("\n");
                        e.printStackTrace();
                    }
                    int i;
                    int marker = 0;
                    // Each line becomes its own justified paragraph. Lines are added until the
                    // column would grow past the space left on the page. The line that overflows
                    // is removed, and marker keeps its index so that line opens the next page. If
                    // every line fits, marker ends at the line count and no further pages are
                    // made.
                    for (i = 0; i < tlines.length; i++) {
                        TextLine text4 = new TextLine(f1);
                        text4.setText(tlines[i]);
                        text4.setFont(f1);
                        Paragraph pn = new Paragraph();
                        pn.setAlignment(Align.JUSTIFY);
                        pn.add(text4);
                        column.addParagraph(pn);
                        // The limit is 741 less where the text area begins. For example, with
                        // last_bottom 61 and maxhi 0 the column may grow to 670 points.
                        if (column.getSize().getHeight() < 741f - (last_bottom + maxhi + 10f))
                            marker = tlines.length;
                        else {
                            column.removeLastParagraph();
                            marker = i;
                            break;
                        }
                    }
                    column.drawOn(page);

                    // One column is reused for every overflow page, always starting at the
                    // top-left corner.
                    TextColumn column2 = new TextColumn(f1);
                    column2.setLineBetweenParagraphs(false);
                    column2.setLineSpacing(1d);
                    column2.setPosition(51f, 51f);
                    column2.setSize(511f, 0f);

                    // Each pass makes one page and advances marker past the lines drawn on it.
                    while (marker < tlines.length) {
                        @SuppressWarnings("deprecation")
                        Page page2 = new Page(pdf, Letter.PORTRAIT);
                        // Removing as many paragraphs as there are lines empties the column, since
                        // one pass never adds more than that.
                        for (i = 0; i < tlines.length; i++)
                            column2.removeLastParagraph();

                        for (i = marker; i < tlines.length; i++) {
                            TextLine text4 = new TextLine(f1);
                            text4.setText(tlines[i]);
                            text4.setFont(f1);
                            Paragraph pn = new Paragraph();
                            pn.setAlignment(Align.JUSTIFY);
                            pn.add(text4);
                            column2.addParagraph(pn);
                            // A continuation page holds up to 690 points of text. The line at
                            // marker is always kept, so each pass places at least one line.
                            if (column2.getSize().getHeight() < 731f - 41f || i == marker) {
                                // marker reaches tlines.length only when the last line fits.
                                // Otherwise it keeps the first line that did not fit, which opens
                                // the next page. A line taller than a page is drawn alone on its
                                // page.
                                if (i == tlines.length - 1)
                                    marker = tlines.length;
                            } else {
                                column2.removeLastParagraph();
                                marker = i;
                                break;
                            }
                        }
                        column2.drawOn(page2);


                    }
                    // The document is finished and the stream closed before success is reported,
                    // so the handler only sees a complete file.
                    pdf.flush();
                    os1.close();
                    mProgressDialog.cancel();
                    readNote.flag_pdf = true;
                    readNote.mHandler2.sendMessage(new Message());
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressDialog.cancel();
                    readNote.mHandler2.sendMessage(new Message());

                }
            }
        });


        // Only one destination runs, in this order: print (KitKat and later only), email, upload,
        // then a dialog that names the saved file.
        readNote.mHandler2 = new Handler() {
            public void handleMessage(Message msg) {
                if (readNote.flag_pdf) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && flag_print) {
                        // Besides printing, the file path is stored in origDir on the activity.
                        readNote.pr = true;
                        readNote.doPrint(new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/"
                                + readNote.timestamp.replace(" ", "").replace(",", "-").replace(":", ".").replace("/", "")
                                + "-" + readNote.note_id + ".pdf"));
                        readNote.origDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/"
                                + readNote.timestamp.replace(" ", "").replace(",", "-").replace(":", ".").replace("/", "") + "-"
                                + readNote.note_id + ".pdf");
                    } else if (flag_email) {
                        // The attachment is a file URI built from the same name the thread wrote.
                        // The subject combines the app name and the activity's "date_it" extra.
                        Uri u = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/"
                                + readNote.timestamp.replace(" ", "").replace(",", "-").replace(":", ".").replace("/", "") + "-"
                                + readNote.note_id + ".pdf");

                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        emailIntent
                                .putExtra(android.content.Intent.EXTRA_SUBJECT, readNote.getString(R.string.app_name) + ": "
                                        + readNote.extras.getString("date_it"));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                readNote.getString(R.string.PDF_file_attached));
                        emailIntent.putExtra(Intent.EXTRA_STREAM, u);
                        emailIntent.setType("text/plain");
                        // Request code 10 lets the activity match the result of the share chooser.
                        readNote.startActivityForResult(Intent.createChooser(emailIntent, readNote.getString(R.string.choose)), 10);
                    } else if (flag_gdrive) {
                        // The upload screen gets the PDF folder and the file name as separate
                        // extras; CLEAR_TOP is set on the launch intent.
                        readNote.noteDir = new File(Environment.getExternalStorageDirectory() + "/JournalNotesDemo/PDF/");
                        Intent kk1 = new Intent(readNote, gdrive_backup.class);
                        kk1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        kk1.putExtra("folder_name", readNote.noteDir.toString());
                        kk1.putExtra("save_gdrive",
                                readNote.timestamp.replace(" ", "").replace(",", "-").replace(":", ".").replace("/", "") + "-"
                                        + readNote.note_id + ".pdf");
                        readNote.startActivity(kk1);
                    } else {
                        // No destination was checked, so the user is only told where the PDF was
                        // saved.
                        new AlertDialog.Builder(readNote)
                                .setTitle(R.string.PDF_created)
                                .setIcon(
                                        android.R.drawable.ic_dialog_info)
                                .setMessage(
                                        readNote.getString(R.string.PDF_File) + " SD-Card/JournalNotesDemo/PDF/"
                                                + readNote.timestamp.replace(" ", "").replace(",", "-")
                                                .replace(":", ".").replace("/", "") + "-"
                                                + readNote.note_id + ".pdf")
                                .setIcon(
                                        android.R.drawable.ic_dialog_info).setPositiveButton(
                                R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
                    }
                } else {
                    // Reached when the thread failed before setting flag_pdf.
                    new AlertDialog.Builder(readNote)
                            .setTitle("Error")
                            .setIcon(
                                    android.R.drawable.ic_dialog_alert)
                            .setMessage(
                                    "Could not create PDF file")
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();
                }
            }
        };
        t.start();

    }
}
