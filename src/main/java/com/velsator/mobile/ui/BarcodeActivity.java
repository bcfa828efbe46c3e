/*
 * Shows a tabbed screen with camera, insert and history tabs whose content views come from the
 * barcode layout. A successful result for request code 9 is shown in a dialog, and the close
 * button's click handling is done by BarcodeScanListener.
 */
package com.velsator.mobile.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TabHost;

import com.velsator.mobile.Drawables;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.Strings;

import java.text.DateFormat;
import java.util.Date;

public class BarcodeActivity extends TabActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 9 : {
				// Other results are ignored; TIME defaults to the current time when the extra is
				// missing.
				if (resultCode == RESULT_OK) {
					String contents = data.getStringExtra("CODE");
					String format = data.getStringExtra("FORMAT");
					long timestamp = data.getLongExtra("TIME", System.currentTimeMillis());
					DateFormat df = DateFormat.getDateTimeInstance(
							DateFormat.SHORT, DateFormat.SHORT);
					String message = "Codice: " + contents + "\nFormato: " + format + "\nOra: " + df.format(new Date(timestamp));
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// The dialog cannot be canceled, so it closes only through the OK button,
					// which uses BarcodeCancelListener.
					builder.setMessage(message)
					       .setTitle("")
					       .setCancelable(false);
					builder.setPositiveButton("OK", new BarcodeCancelListener(this));
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Layouts.barcode);
		
        TabHost tabH = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec; 

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabH
          .newTabSpec("tab_camera")
          .setIndicator(getString(Strings.tab_camera), getResources().getDrawable(Drawables.ic_tab_camera))
          .setContent(Ids.camera_tab);
        tabH.addTab(spec); 

        // Do the same for the other tabs
        spec = tabH
          .newTabSpec("tab_insert")
          .setIndicator(getString(Strings.tab_insert), getResources().getDrawable(Drawables.ic_tab_insert))
          .setContent(Ids.insert_tab);
        tabH.addTab(spec); 

        spec = tabH
          .newTabSpec("tab_history")
          .setIndicator(getString(Strings.tab_history), getResources().getDrawable(Drawables.ic_tab_history))
          .setContent(Ids.history_tab);
        tabH.addTab(spec); 

        // The camera tab, added first, is selected on start.
        tabH.setCurrentTab(0);
        
        Button closeButton = (Button)findViewById(Ids.barcode_close_button);
        
        closeButton.setOnClickListener(
        	new BarcodeScanListener(this)
        );
	}
}
