/*
 * Collects static helpers for a news client: a user-agent string, a blocking HTTP GET that returns
 * the body text, a share chooser, stream copying, string trimming and a BBCode-to-HTML renderer
 * for a TextView. getXML sends the string from GetUserAgent with every request. BBCodeTextView
 * rewrites the markup in a fixed order of passes, parses the result as HTML and swaps each link
 * span for one whose clicks either open an in-app page through MainActivity.OpenPage or go to the
 * browser. It hands image loading to URLImageParser only when the text held an image tag.
 */
package com.tordera.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tordera.app.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Functions {
	/**
	 * Builds "<prefix>:<versionName>;code:<versionCode>;device:<Build.MODEL>;IMEI:<ANDROID_ID>".
	 * If the package lookup fails, the version name stays "0" and the code stays 0.
	 */
	public static String GetUserAgent(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
		PackageInfo pinfo = null;
		int versionNumber = 0;
		String versionName = "0";
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionNumber = pinfo.versionCode;
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		return "NewsPortalAndroid:" + versionName + ";code:" + Integer.toString(versionNumber) + ";device:" + Build.MODEL + ";IMEI:" + android_id;
	}
	
	/**
	 * Appends url to the base address and returns the response body. The base is the "api.base"
	 * system property, or the news server's own address when it is not set. It returns null when
	 * the device is offline, the server answers with an error status, or any request or read
	 * fails. It blocks the calling thread for up to 8 s to connect and 15 s between reads.
	 */
	public static String getXML(Context context, String url)
	{
		// No separator is inserted, so url must supply whatever path delimiter the base needs.
		String myUrl = System.getProperty("api.base", "https://api.newsportal.example/YOUR_API_KEY") + url;

		String xml = null;

		// Only the relative part is logged so the API path stays out of the log
		Log.d("API URL", url);
		
		// When offline, no request is made and xml stays null.
		if (NetworkUtil.isOnline(context))
		{ 
			try
			{
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 8000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 15000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				// A new client is built on each call, so the timeouts and user agent apply only to
				// this request.
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, GetUserAgent(context));
				HttpGet Request = new HttpGet(myUrl);

				// Get the response
				HttpResponse httpResponse = httpClient.execute(Request);
				HttpEntity httpEntity = httpResponse.getEntity();
				// An error status such as 404 or 500 gives null, as a failed request does.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					xml = EntityUtils.toString(httpEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return xml;
	}
	
	/**
	 * Sends plain text with Baslik as the subject and Url as the body, through a chooser titled
	 * "Paylaş" so the user picks the target app.
	 */
	public static void Share(Context context, String Baslik, String Url) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Baslik);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Url);
		context.startActivity(Intent.createChooser(sharingIntent, "Paylaş"));
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. A read or write failure is thrown to the
	 * caller, whose output is then partial. Neither stream is closed here.
	 */
	static public void CopyStream(InputStream is, OutputStream os) throws IOException {

		final int buffer_size = 1024;

		byte[] bytes = new byte[buffer_size];

		for (;;) {

			int count = is.read(bytes, 0, buffer_size);

			if (count == -1)
				break;

			os.write(bytes, 0, count);

		}

	}
	
	/**
	 * Returns value unchanged when it has ilen characters or fewer, otherwise its first ilen
	 * characters; a null value throws.
	 */
	public static String CutLeft(String value, int ilen)
	{
		String strRet = value;

		if (strRet.length() > ilen) {
			strRet = strRet.substring(0, ilen);
		}

		return strRet;

	}
	
	/**
	 * Keeps whole space-separated words while the text so far plus the word stays under ilen and
	 * the word's first occurrence starts before ilen. Example: "one two three four" with ilen 10
	 * keeps "one " and "two ", skips "three" (13) and "four" (12), and gives "one two ...". The "
	 * ..." is added after cutting, so the result can be up to 4 characters longer than ilen.
	 */
	public static String CutWords(String value, int ilen) {

		String strRet = value;

		if (strRet.length() > ilen) {

			strRet = "";

			String[] arrWords;
			arrWords = value.trim().split(" ");
			
			for (String s : arrWords) {
				if ((strRet + s).length() < ilen && (value.indexOf(s) < ilen)) {
					strRet += s + " ";
				}
			}

			strRet = CutLeft(strRet, ilen).trim() + " ...";

		}
		return strRet;

	}
	
	public static void BBCodeTextView(final Context mContext, TextView mTextView, String mBBCode) {


		// Set once any image tag is found; it decides whether Html.fromHtml gets an image getter.
		Boolean ResimMevcutmu = false;
		
		String data = mBBCode.replace("[BR]", "<br/>");
		
		// Matches only an empty [resim=...][/resim] pair whose address has no '['.
		Pattern pResim = Pattern.compile("\\[resim=([^\\[]+)\\]\\[/resim\\]");
		Matcher mResim = pResim.matcher(data);
		StringBuffer sbResim = new StringBuffer();
		// Captured text is quoted for appendReplacement, so a '$' or '\' in it stays as it is.
		while (mResim.find()) {

			ResimMevcutmu = true;

			String url = mResim.group(1) + "?w=480";
			
			String sret = "<img src=\"" + url + "\" alt=\"\" /><br/>"; 
			
			mResim.appendReplacement(sbResim, Matcher.quoteReplacement(sret));
		}
		// appendTail copies the text after the last match; without it, everything after the final
		// tag would be lost.
		mResim.appendTail(sbResim);

		data = sbResim.toString();
		
		
		//Şimdi url ile linkler
		
		Pattern pUrl = Pattern.compile("\\[url=([^\\[]+)\\]([^\\[]+)\\[/url\\]");
		Matcher mUrl = pUrl.matcher(data);
		StringBuffer sbUrl = new StringBuffer();
		while (mUrl.find()) {
			
			String url = mUrl.group(1);
			String txt = mUrl.group(2);
			
			String sret = "";
			
			// Photo-gallery links and the four video paths get fixed link text; any other link
			// keeps its own text.
			if (url.indexOf("newsportal.example/foto-galeri/") > -1) {
				sret = "<a target=\"_blank\" href=\"" + url + "\">Fotoğrafları newsportal.example'da görmek için tıklayın</a>";
			} else {
				// The non-short-circuit | evaluates all four checks, which gives the same result
				// as ||.
				boolean isVideo = url.indexOf("newsportal.example/video-galeri/") > -1 |
						url.indexOf("newsportal.example/dizi-galeri/") > -1 |
						url.indexOf("newsportal.example/videogaleri.aspx") > -1 |
						url.indexOf("newsportal.example/video/") > -1;

				if (isVideo) {
					sret = "<a target=\"_blank\" href=\"" + url + "\">Videoyu NewsPortal TV'de izlemek için tıklayın</a>";
				}
				else {
					sret = "<a target=\"_blank\" href=\"" + url + "\">" + txt + "</a>";
				}
			}
			
			mUrl.appendReplacement(sbUrl, Matcher.quoteReplacement(sret));
		}
		mUrl.appendTail(sbUrl);

		data = sbUrl.toString();
		
		// [eposta=address]text[/eposta] becomes a mailto link showing text.
		Pattern pEmail = Pattern.compile("\\[eposta=([^\\[]+)\\]([^\\[]+)\\[/eposta\\]");
		Matcher mEmail = pEmail.matcher(data);
		StringBuffer sbEmail = new StringBuffer();
		while (mEmail.find()) {
			
			String eposta = mEmail.group(1);
			String txt = mEmail.group(2);
			String sret = "<a target=\"_blank\" href=\"mailto:" + eposta + "\">" + txt + "</a>"; 
			
			mEmail.appendReplacement(sbEmail, Matcher.quoteReplacement(sret));
		}
		mEmail.appendTail(sbEmail);

		data = sbEmail.toString();
		
		// [twitter=user]text[/twitter] becomes a profile link "@user", then ": text" and a line
		// break.
		Pattern pTwitter = Pattern.compile("\\[twitter=([^\\[]+)\\]([^\\[]+)\\[/twitter\\]");
		Matcher mTwitter = pTwitter.matcher(data);
		StringBuffer sbTwitter = new StringBuffer();
		while (mTwitter.find()) {
			
			String user = mTwitter.group(1);
			String txt = mTwitter.group(2);
			String sret = "<a href='https://twitter.com/" + user + "' target='_blank'>@" + user + "</a>: " + txt + "<br/>"; 
			
			mTwitter.appendReplacement(sbTwitter, Matcher.quoteReplacement(sret));
		}
		mTwitter.appendTail(sbTwitter);

		data = sbTwitter.toString();
		
		// These are plain replacements, so an opening tag becomes HTML even when it has no closing
		// tag.
		data = data.replace("[b]", "<b>").replace("[/b]", "</b>");
		data = data.replace("[i]", "<em>").replace("[/i]", "</em>");
		data = data.replace("[u]", "<u>").replace("[/u]", "</u>");
		
		
		final CharSequence sequence; 
		if (ResimMevcutmu)
		{
			URLImageParser p = new URLImageParser(mTextView, mContext);
			sequence = Html.fromHtml(data, p, null);
		}
		else
		{
			sequence = Html.fromHtml(data); 
		}
		
		
	    // The parsed text is copied into a mutable builder so that spans can be swapped while the
	    // range and flags of each link are kept.
	    SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
	    URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
	    for (final URLSpan span : urls) {
	        int start = strBuilder.getSpanStart(span);
	        int end = strBuilder.getSpanEnd(span);
	        int flags = strBuilder.getSpanFlags(span);
	        ClickableSpan clickable = new ClickableSpan() {
	            final URLSpan fspan = span;
				@Override
				public void onClick(View view) {
					String Url = fspan.getURL(); 

					// The href prefix picks the in-app page type: "haber=42" gives substring(6) =
					// "42" and OpenPage(1, 42), "fotogaleri=" gives type 2 and "video=" gives type
					// 3. Integer.parseInt throws NumberFormatException if the rest is not a
					// number.
					if (Url.startsWith("haber=")) {
						
						int haberid = Integer.parseInt(Url.substring(6));

						MainActivity.OpenPage(1, haberid);
						
					} else if (Url.startsWith("fotogaleri=")) { //Galeri

						int fotogaleriid = Integer.parseInt(Url.substring(11));
						
						MainActivity.OpenPage(2, fotogaleriid);

					} else if (Url.startsWith("video=")) { //video

						int videoid = Integer.parseInt(Url.substring(6));
						
						MainActivity.OpenPage(3, videoid);

					} else {

						// Any other href, including the http and mailto links built above, opens
						// with ACTION_VIEW through mContext.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
						mContext.startActivity(browserIntent);

					}

	            }
	        };
	        strBuilder.setSpan(clickable, start, end, flags);
	        // The original URLSpan is removed so that only the ClickableSpan handles a tap on that
	        // range.
	        strBuilder.removeSpan(span);
	    }
	    mTextView.setText(strBuilder);
	    // Without LinkMovementMethod, the TextView does not pass taps to ClickableSpan.onClick.
	    mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
	}

}
