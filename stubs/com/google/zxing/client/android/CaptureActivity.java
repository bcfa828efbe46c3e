/*
 * Stand-in for the barcode scanner that an app embeds (ZXing's CaptureActivity with the camera).
 * No camera is read here: a run or test hands it what the camera sees with read(code, format).
 * Started with a read waiting, it answers RESULT_OK in the extras its caller asks for (RES_EXT:
 * SCAN_RES_CODE and SCAN_RES_FORMAT, otherwise CODE, FORMAT and TIME); with none waiting, or with
 * a format that SCAN_FORMATS leaves out, it answers RESULT_CANCELED, as when the user backs out.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

public class CaptureActivity extends Activity
{
	private static String[] waiting;

	/** What the camera sees next: the code's text and its format name, such as EAN_13. */
	public static synchronized void read (String code, String format)
	{
		waiting = new String[] {code, format};
	}

	private static synchronized String[] take ()
	{
		String[] seen = waiting;
		waiting = null;
		return seen;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		Intent request = getIntent ();
		// No camera opens in this stub: the result is only what read() left, and take clears it,
		// so each read answers one start.
		String[] seen = take ();
		String formats = request.getStringExtra ("SCAN_FORMATS");
		if (seen == null || (formats != null && !Arrays.asList (formats.split (",")).contains (seen[1])))
		{
			setResult (RESULT_CANCELED);
		}
		else if (request.getBooleanExtra ("RES_EXT", false))
		{
			setResult (RESULT_OK, new Intent ().putExtra ("SCAN_RES_CODE", seen[0]).putExtra ("SCAN_RES_FORMAT", seen[1]));
		}
		else
		{
			setResult (RESULT_OK, new Intent ().putExtra ("CODE", seen[0]).putExtra ("FORMAT", seen[1]).putExtra ("TIME", System.currentTimeMillis ()));
		}
		finish ();
	}
}
