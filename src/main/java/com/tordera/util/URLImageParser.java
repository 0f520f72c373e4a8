package com.tordera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Html.ImageGetter that returns an empty placeholder at once and fills it when the download
 * finishes.
 */
public class URLImageParser implements Html.ImageGetter {
    Context c; 
    TextView container; 
    int width = 0;
    int height = 0;
    
    /***
     * Construct the URLImageParser which will execute AsyncTask and refresh the container
     * @param t
     * @param c
     */
    public URLImageParser(TextView t, Context c) { 
        this.c = c; 
        this.container = t;
        // getWidth() returns 0 if the view has not been laid out yet; it is read again when an
        // image arrives. height is always 0.
        this.width = this.container.getWidth();
        this.height = 0;
       
    }
    
    @Override
    public Drawable getDrawable(String source) { 
    	
        URLDrawable urlDrawable = new URLDrawable();

        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
        
        // Starts one background download per img tag. Parsing continues without waiting.
        asyncTask.execute(source);

        // return reference to URLDrawable which will asynchronously load the image specified in the src tag
        return urlDrawable;
    } 
    
    /***
     * Async Task to download an Image in Background
     *
     */
    private class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        
        URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            Drawable drawable = null;
            try {
            	drawable = Drawable.createFromStream(fetch(source), "src");
            } catch (Exception e) { 
                // Any fetch or decode failure yields null, and the placeholder then stays empty
                // with zero bounds.
                return null;
            } 
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
        	// download complete - display it in the urlDrawable
        	if (result == null) {
        		return;
        	}
        	
			if (width == 0) width = container.getWidth();
			int wi = result.getIntrinsicWidth();
			int hi = result.getIntrinsicHeight();
			
			float f = 0;
			
			// Example with width 480 and a 1200x600 image: |1200-480| - 600 = 120 > 0, so f = 0.4
			// and the bounds become 480x240. A height of 0 sets no limit, so the width decides.
			if (height == 0 || Math.abs(wi-width) - Math.abs(hi - height) > 0) {
				f = (float)width / wi;
			} else {
				f = (float)height / hi;
			}
			
			Rect bounds = new Rect(0, 0, (int)(wi * f), (int)(hi * f));
			result.setBounds(bounds); 
			// The placeholder's bounds must be set as well, because the text layout sizes by the
			// placeholder, not by the inner drawable.
			urlDrawable.setBounds(bounds); 

			
        	urlDrawable.drawable = result;
        	
        	// force the host container to re-layout its content
        	container.setHeight(container.getHeight() + (int)(hi * f));
            container.invalidate();
        }

        private InputStream fetch(String urlString) throws MalformedURLException, IOException {
        	DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(request);
            return response.getEntity().getContent(); 
        }
    }

    
    /***
     * Dummy wrapping Drawable class to return on getDrawable
     *
     */

    public class URLDrawable extends BitmapDrawable {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
             //override the draw to facilitate refresh function later
            if(drawable != null) {
               // Draws nothing until the download has set drawable.
               drawable.draw(canvas);
            }
        }
    }
    
   
}
