/*
 * Shows the details of one video. On view creation it fetches an XML record for the argument id on
 * a background task, fills the title, summary and date views, and gives the video address to a
 * VideoView that starts playing once prepared. Each load creates a progress dialog; it is closed
 * when playback is prepared, on a playback error, when nothing is found, or when the view is
 * destroyed. While the fragment is shown, orientation is left to the system; on pause it is locked
 * to portrait. A resume more than 180 seconds after the last load reloads the record.
 */
package com.tordera.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tordera.model.Video;
import com.tordera.util.Functions;
import com.tordera.util.XMLParser;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VideoDetayFragment extends Fragment {
	private View mView;
	private Context mContext;

	/**
	 * Video id from the "id" argument; it goes into the request path and the page-view name.
	 */
	private int mId;
	private String mBaslik;
    /**
     * mUrl and mBaslik are set only after a load that found a record; until then both are null.
     */
    private String mUrl;
    private ProgressDialog mPD;
	private RelativeLayout mVideoWrapper;
	private VideoView mVideoView;
    private MediaController mMediaController;
    /**
     * Set to false in onAttach before onCreateView reads it; becomes true only after a landscape
     * configuration change.
     */
    private Boolean mFullScreen;
	
	/**
	 * FirstLoadOK lets the first onResume skip the age check, since onCreateView has just loaded;
	 * LastLoadTime holds the epoch milliseconds at which the latest load began.
	 */
	Boolean FirstLoadOK = false;
	long LastLoadTime = 0;
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
    	
    	// Bundle.getInt yields 0 when the key is absent, so the request would then ask for id 0.
    	mId = getArguments().getInt("id");
        mFullScreen = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The fragment must be placed in a container, because the context is taken from it.
		mContext = container.getContext();
		mView = inflater.inflate(R.layout.fragment_videodetay, container, false);

        //VideoView Start
        mVideoWrapper = (RelativeLayout) mView.findViewById(R.id.videowrapper);
        mVideoView = (VideoView) mView.findViewById(R.id.videoview);
        mMediaController = new MediaController(mContext);
        mVideoView.setMediaController(mMediaController);
        // Playback starts only once the URI set by loadData is prepared; the wrapper becomes
        // visible at that point, and the dialog is closed.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWrapper.setVisibility(View.VISIBLE);
                mVideoView.start();
                if (mPD != null) mPD.dismiss();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A video that cannot be played closes the loading dialog too; the view then shows
                // its error message.
                if (mPD != null) mPD.dismiss();
                return false;
            }
        });
        //VideoView END

		loadData(false);

		MainActivity.UpdatePageUI(MainActivity.Pages.VIDEODETAY);
            //Video'yu tam ekran moda geçirmek için gerekenler.
            VideoMode(true);
            // If the view is recreated while mFullScreen is still true from a landscape change,
            // the action bar is hidden again.
            if (mFullScreen && ((ActionBarActivity) getActivity()).getSupportActionBar().isShowing()) {
                ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
            }
		return mView;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape takes the portrait branch, in which the wrapper
        // keeps full width and wraps its height.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Landscape mod
            mFullScreen = true;
            ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
            //Video Fullscreen
            mVideoWrapper.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mVideoWrapper.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            //Video Fullscreen END
        } else {
            //Potrait mod
            mFullScreen = false;
            ((ActionBarActivity) getActivity()).getSupportActionBar().show();
            //Video Kontrol Ayarları
            mVideoWrapper.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mVideoWrapper.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * true leaves orientation to the system; false locks the activity to portrait.
     */
    private void VideoMode(boolean Status) {
        Activity parentActivity = getActivity();
        if (Status) {
            //Unspecified mode (system decides)
            parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            //Portrait mode
            parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
	
	@Override
    public void onPause() {
		super.onPause();
        //Normal moda geri dönülmesi gerekiyor o yüzden ilgili ayarlar off yapılıyor.
        VideoMode(false);
        // Restores the action bar if landscape hid it, so the next screen does not open without
        // it.
        if (!((ActionBarActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().show();
        }
	}

	@Override
    public void onDestroyView() {
		super.onDestroyView();
		// The dialog belongs to this activity's window. A load that ends after the view is
		// gone changes nothing.
		if (mPD != null) mPD.dismiss();
	}

	@Override
    public void onResume() {
		super.onResume();
        
    	// Integer division truncates. For example, 200000 ms since the last load gives 200 s,
    	// which is more than 180, so the record is refreshed; 180999 ms gives 180, which is not.
    	if (!FirstLoadOK) {
			FirstLoadOK = true;
		} else {
			Date now = new Date();
			long SecondSpan = (now.getTime() - LastLoadTime) / 1000;
			if (SecondSpan > 180) refresh();//3dk'dan fazla beklendiyse
		}
		
		MainActivity.SendPageView("Video-Detay/" + mId);
	}
	
	/**
	 * Pauses current playback first; a successful reload then replaces the video URI and prepares
	 * it again.
	 */
	public void refresh() {
        mVideoView.pause();
		loadData(true);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.detay_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is closed before any item is handled. The three home ids below all act as
        // back.
        MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);
        switch (item.getItemId()) {

            case android.R.id.home: //back action
                getActivity().onBackPressed();
                break;
            case R.id.home:
            	getActivity().onBackPressed();
            	break;
            case R.id.homeAsUp:
    			getActivity().onBackPressed();
    			break;
            case R.id.action_refresh:
    			refresh();
            	break;
            case R.id.action_share:
            	// Shares the title and address from the last successful load, which are both null
            	// before one.
            	Functions.Share(mContext, mBaslik, mUrl);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
	/**
	 * Without a connection nothing happens: no dialog is shown and LastLoadTime keeps its old
	 * value.
	 */
	public void loadData(final Boolean isRefresh) {
		if (MainActivity.CheckConnection(mContext)) {
			Date now = new Date();
			LastLoadTime = now.getTime();
			
	    	AsyncTask<String, Void, Video> task = new AsyncTask<String, Void, Video>() {
		  		@Override
				protected void onPreExecute() {
					// mPD always refers to the dialog of the most recent load, which the listeners
					// and onDestroyView close.
					mPD  = new ProgressDialog(mContext);
					mPD.setTitle(null);
                    if (isRefresh) {
                        mPD.setMessage(getResources().getString(R.string.onRefresh));
                    } else {
                        mPD.setMessage(getResources().getString(R.string.loading));
                    }

					mPD.setCancelable(false);
					mPD.setIndeterminate(true);
					mPD.show();
				}
				
				@Override
				protected Video doInBackground(String... params) {
					Video VideoDetay = new Video();
					
					// Id 0 marks "not found". It remains 0 if the request or parsing throws, or if
					// there is no videodetay element.
					VideoDetay.setId(0);
					try {
						String xml = Functions.getXML(mContext, "/videodetay?id=" + Integer.toString(mId));

						XMLParser parser = new XMLParser();
						Document doc = parser.getDomElement(xml);
						NodeList nl = doc.getElementsByTagName("videodetay");
						if (nl.getLength() > 0) {
							Element e = (Element) nl.item(0);
							// If the id text is not numeric, parseInt throws before setId runs, so
							// the id stays 0 and the other fields stay unset.
							VideoDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
							VideoDetay.setBaslik(parser.getCDataValue(e, "baslik"));
							VideoDetay.setOzet(parser.getCDataValue(e, "ozet"));
							VideoDetay.setResim(parser.getValue(e, "resim"));
                            VideoDetay.setVideo(parser.getValue(e, "video"));
							VideoDetay.setTarih(parser.getValue(e, "tarih"));
							VideoDetay.setUrl(parser.getValue(e, "url"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return VideoDetay;
				}
				
				@Override
				protected void onPostExecute(Video VideoDetay) {
					super.onPostExecute(VideoDetay);
					// A result that arrives after the fragment is detached is dropped;
					// onDestroyView has already closed the dialog.
					if (!isAdded()) return;
					
					TextView baslik = (TextView) mView.findViewById(R.id.baslik);
                    TextView spot = (TextView) mView.findViewById(R.id.spot);
					TextView tarih = (TextView) mView.findViewById(R.id.tarih);

					// Only this branch closes the dialog. Otherwise it stays open until onPrepared
					// or onError fires for the new URI.
					if (VideoDetay.getId() == 0) {
						baslik.setText(getResources().getString(R.string.notfound));
						//Video hazırlanmayacağı için yükleme penceresi burada kapatılıyor.
						if (mPD != null) mPD.dismiss();
					} else {
                        mUrl = VideoDetay.getUrl();
                        mBaslik = VideoDetay.getBaslik();
						baslik.setText(VideoDetay.getBaslik());
                        spot.setText(VideoDetay.getOzet());
						tarih.setText(VideoDetay.getTarih());
                        // Setting the URI starts the asynchronous preparation that leads to the
                        // onPrepared listener.
                        mVideoView.setVideoURI(Uri.parse(VideoDetay.getVideo()));
					}
				}
			};
			// Runs with no parameters; doInBackground reads mId from the fragment instead.
			task.execute();
		}
	}
}
