// Stand-in for com.aviary.android.feather.sdk.FeatherActivity (an outside photo-editor SDK). It
// edits nothing: it hands back the picture it was given (the intent's data Uri), copied to the
// "output" Uri (MediaStore.EXTRA_OUTPUT) when the caller asks for one, and finishes with RESULT_OK
// so the caller's result path runs.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri input = getIntent().getData();
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent result = new Intent();
		try {
			if (output != null) {
				File outFile = new File(output.getPath());
				if (outFile.getParentFile() != null) {
					outFile.getParentFile().mkdirs();
				}
				InputStream in = new FileInputStream(new File(input.getPath()));
				OutputStream out = new FileOutputStream(outFile);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				result.setData(output);
			}
			else {
				result.setData(input);
			}
			setResult(RESULT_OK, result);
		}
		catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
