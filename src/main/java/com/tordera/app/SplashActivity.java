/*
 * Checks at start whether the server lists a newer Android version than the installed one before
 * opening MainActivity. When online, an AsyncTask reads the "android" value from the /version
 * response and the installed versionCode in the background, then on the main thread either opens
 * MainActivity and finishes or shows a dialog offering the store page or a skip. Offline, it shows
 * a dialog whose only button closes the activity.
 */
package com.tordera.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tordera.util.Functions;
import com.tordera.util.NetworkUtil;
import com.tordera.util.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SplashActivity extends Activity {

	/**
	 * -1 means unknown; a failed fetch, parse or package lookup leaves it, and the check then lets
	 * the app start.
	 */
	int active_versioncode = -1;
	int current_versioncode = -1;
	static Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		mContext = this.getApplicationContext();
		super.onCreate(savedInstanceState);
		
		if (NetworkUtil.isOnline(mContext)) {
			new AsyncTask<Void,Void,Void>(){
				@Override
				protected void onPreExecute() {	
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						String xml = Functions.getXML(mContext, "/version");
					    XMLParser parser = new XMLParser();
					    Document doc = parser.getDomElement(xml);
					    NodeList nl = doc.getElementsByTagName("version");
					    
					    if (nl.getLength() > 0) {
					    	Element e = (Element) nl.item(0);
				    		active_versioncode = Integer.parseInt(parser.getValue(e, "android"));	    	
					    }
					    
					    try {
						    PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
							current_versioncode = pinfo.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void param) {
					// The prompt shows only when both codes are known and the server's is higher:
					// server 12 over installed 10 prompts, 10 over 10 starts the app.
					if (current_versioncode != -1 && active_versioncode != -1 && active_versioncode > current_versioncode) {
						findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
						findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
							
						AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this); 
						alert.setTitle(getResources().getString(R.string.update_err_title));
						alert.setMessage(getResources().getString(R.string.update_err_msg));
	
						alert.setPositiveButton(getResources().getString(R.string.update_err_ok), new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int whichButton) {
		   				    	String appPackageName = getPackageName();
		   				    	// Tries the store app's market link first and falls back to the
		   				    	// web store page when no activity handles it; the splash is not
		   				    	// finished here.
		   				    	try {
		   				    	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		   				    	} catch (ActivityNotFoundException e) {
			   				    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		   				    	}
		   				    }
		   				  }); 
							
						alert.setNegativeButton(getResources().getString(R.string.update_err_skip), new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int whichButton) { 
							    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							    startActivity(intent);
							    // Finishing removes the splash, so Back from MainActivity does not
							    // return to it.
							    finish();
							 }
						});
	
						alert.show();
					} else {
					   Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					   startActivity(intent);
					   finish();
				    }
				}
			}.execute();
		} else {
			findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
				
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert.setTitle(getResources().getString(R.string.connection_err_title));
			alert.setMessage(getResources().getString(R.string.connection_err_msg));
				
			alert.setNegativeButton(getResources().getString(R.string.connection_err_close), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					// Closing only finishes this activity; no retry is offered.
					finish();
				}
			});
	
			alert.show();
		}
	}
}
