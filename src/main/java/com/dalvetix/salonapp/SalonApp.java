/*
 * Sets up the whole app and holds state shared across screens. onCreate starts analytics, sets the
 * Zalsator network id, and opens the database handler. It reads the app version, creates the
 * Volley queue, and copies the version, tablet flag and queue into SalonFeedClient's static
 * fields, which its requests rely on. It also creates the shared most-read adapter for the rank-1
 * section, configures the image loader, reads the stored text zoom and copies the font assets into
 * the files directory. Finally it registers a connectivity receiver that keeps isOnline current.
 * Screens read the public fields and exchange the current list adapter through setAdapter and
 * getAdapter.
 */
package com.dalvetix.salonapp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zalsator.comments.LFSConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetix.support.DBHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zalsator.streamhub.ZalsatorConfig;

public class SalonApp extends Application {

	//----------------------------------------------------------
  //------------------------- STATIC -------------------------
	//----------------------------------------------------------

	private static Context context;
	
	
	//----------------------------------------------------------
  //------------------------ GLOBAL --------------------------
	//----------------------------------------------------------

	public Tracker tracker;
	public DBHandler db;
	public RequestQueue queue;
	
	public int fontBase = 10;
	public boolean isOnline = true;
	public boolean isTablet = false;
	public boolean isArticleMostRead = false;
	/**
	 * Stays empty when the package lookup fails, which leaves devicever empty on every feed
	 * request.
	 */
	public String version = "";
	
	public MostReadAdapter mostRead;
	
	//UI
	public String section;
	public int articleRow;
	public int textZoom;
	
	private SalonAdapter adapter;
	
	
	public void onCreate() {
		super.onCreate();
		
		Context ctx = getApplicationContext();
		com.comscore.analytics.comScore.setAppContext(ctx);
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);

		// getAppContext returns null until this assignment runs.
		context = ctx;

		ZalsatorConfig.setZalsatorNetworkID(LFSConfig.NETWORK_ID);

		db = DBHandler.getDBHandler(getBaseContext());
		
    //get app version
    try { 
    	PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
    	version = info.versionName;
    } catch(Exception e) {
    	Crashlytics.logException(e);
    	e.printStackTrace();
    }
    
  	// These static assignments must happen before any SalonFeedClient call, because addRequest
  	// reads them.
  	SalonFeedClient.version = version;
    this.queue = Volley.newRequestQueue(context);
     
    // The masked size is compared by rank, so large and extra-large screens both count as tablets
    // while normal and small do not.
    this.isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    SalonFeedClient.isTablet = isTablet;
    SalonFeedClient.queue = queue;
    // Runs once at startup, so the user sees an online or offline toast on launch as well as on
    // each later change.
    this.updateNetworkStatus();

    this.mostRead = new MostReadAdapter(this);
    // The most-read list is bound to whichever section has rank 1 in the database.
    Section s = Section.sectionForRank(1, db);
    this.mostRead.setSection(s);
    
    DisplayImageOptions defOpts = new DisplayImageOptions.Builder()
      .showStubImage(R.drawable.loading)
      .showImageForEmptyUri(R.drawable.loading)
      .showImageOnFail(R.drawable.loading)
      .cacheInMemory()
      .cacheOnDisc()
  		.build();
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
      .defaultDisplayImageOptions(defOpts)
      .build();
    // The shared ImageLoader has to be initialised before any adapter calls displayImage on it.
    ImageLoader.getInstance().init(config);
    
    SharedPreferences prefs = getSharedPreferences("SalonPreferences", Context.MODE_PRIVATE);
    // Falls back to a zoom of 5 when no value has been saved.
    textZoom = prefs.getInt("TextZoom",5);

    //copy fonts to app's local file directory
    this.copyFile(this, "Georgia.ttf");
    this.copyFile(this, "Helvetica.ttf");
    this.copyFile(this, "HelveticaBold.ttf");


    //watch for network status changes
		this.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	public static Context getAppContext() {
			return SalonApp.context;
	}
	
	public void setAdapter(SalonAdapter a) {
		adapter = a;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Returns null when no adapter has been set. When noTab is true and the stored adapter's
	 * simple class name is ArticleTabletAdapter, it returns a new ArticleAdapter filled from the
	 * cache with the previous section and article count, leaving the stored adapter unchanged; the
	 * cast requires that class to extend ArticleAdapter. In every other case the stored adapter
	 * itself is returned.
	 */
	public SalonAdapter getAdapter(boolean noTab) {
		SalonAdapter ad = null;
		if(adapter != null) {
			if(noTab) {
				if(adapter.getClass().getSimpleName().compareTo("ArticleTabletAdapter") == 0) {
					ad = new ArticleAdapter(this);
					ArticleAdapter prev = (ArticleAdapter)adapter;
					((ArticleAdapter)ad).loadCached(prev.getSection(), prev.getArticleCount());
				} else {
					ad = adapter;
				}
			} else {
				ad = adapter;
			}
		}
		return ad; 
	}
	
  //copies font files, if needed, from the app's assets to local file directory;
  //returns true only when a copy was made
  private boolean copyFile(Context context, String file) {
  	boolean status = false;
  	File f = new File(this.getFilesDir(), file);
    if(f.length() == 0) {
      InputStream myInput = null;
      OutputStream myOutput = null;
      try {
        // Failures are logged and reported and the method returns false; streams opened before the
        // failure are closed.
        myInput = this.getAssets().open("fonts/"+file);
        myOutput = new FileOutputStream(this.getFilesDir()+"/"+file);
        // Copies in 1 KB chunks until read signals the end of the stream.
        byte[] buffer = new byte[1024];
        int length;
        while((length = myInput.read(buffer)) > 0){
          myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        // Set only after the whole asset has been written and flushed.
        status = true;
      } catch(FileNotFoundException e) {
    		Crashlytics.logException(e);
        e.printStackTrace();
      } 
      catch (IOException e) {
    		Crashlytics.logException(e);
        e.printStackTrace();
      }
      finally {
        try {
          if (myOutput != null) myOutput.close();
          if (myInput != null) myInput.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  	return status;
  }
  
  //monitors Internet connection status
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    	updateNetworkStatus();
    }
  };
  
  /**
   * isOnline is true only when an active network exists and reports itself connected; a null
   * NetworkInfo counts as offline.
   */
  private void updateNetworkStatus() {
    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if((info != null) && info.isConnected()) {
    	this.isOnline = true;
    	Toast.makeText(getApplicationContext(), "Internet access available.", Toast.LENGTH_LONG).show();
    } else {
      this.isOnline = false;
      Toast.makeText(getApplicationContext(), "No Internet access detected!", Toast.LENGTH_LONG).show();
    }
  }

  @SuppressLint("NewApi")
	private void showInfo() {
    Configuration conf = getResources().getConfiguration();
    // densityDpi exists only from API 17, hence the version check and the NewApi suppression.
    if(android.os.Build.VERSION.SDK_INT >= 17) {
    	Log.d("SDBG","Screen density " + conf.densityDpi);
    }
    Log.d("SDBG","Screen width (dp) " + conf.screenWidthDp);
    Log.d("SDBG","Screen height (dp) " + conf.screenHeightDp);
    
    int sz = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    switch(sz) {
    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    	Log.d("SDBG","Screen layout extra large");
    	break;
    case Configuration.SCREENLAYOUT_SIZE_LARGE:
    	Log.d("SDBG","Screen layout large");
    	break;
    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
    	Log.d("SDBG","Screen layout normal");
    	break;
    case Configuration.SCREENLAYOUT_SIZE_SMALL:
    	Log.d("SDBG","Screen layout small");
    	break;
    default:
    	Log.d("SDBG","Unknown screen layout: "+sz);
    }
  }

}
