/*
 * Hands an existing PDF file unchanged to the Android print framework. onLayout reports one
 * document named after the file, and onWrite streams the file's bytes into the destination
 * descriptor in 1 KB chunks.
 */
package com.belronor.jnmdemo;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a finished PDF file: the layout step names the document, the write step copies the file
 * as it is to the print destination.
 */
public class PdfDocumentAdapter extends PrintDocumentAdapter {

	private final File file;

	public PdfDocumentAdapter(Context context, File file) {
		this.file = file;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
		} else {
			PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(file.getName()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
			// True reports the layout as changed, so the framework goes on to call onWrite.
			callback.onLayoutFinished(pdi, true);
		}
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(file);
			output = new FileOutputStream(destination.getFileDescriptor());
			byte[] buf = new byte[1024];
			int bytesRead;
			// read returns -1 at the end of the file, which ends the loop.
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
			// The whole file is written whatever pages were asked for, so all pages are reported.
			callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
		} catch (IOException e) {
			callback.onWriteFailed(e.getMessage());
		} finally {
			// Closing in finally releases both streams when the copy fails too.
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
