/*
 * The application class stores itself in a static field from its constructor, so getAppContext
 * works anywhere once the process is up. onCreate configures the image loader and Flurry tracking.
 * It also holds an app-wide active flag and a Facebook friends list.
 */
package com.talvirex.speakz;

import android.app.Application;
import android.content.Context;

import com.talvirex.speakz.utils.FlurryTracker;
import com.facebook.model.GraphUser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class SpeakZ extends Application {
	/**
	 * Starts true, so a push arriving before anything calls setActive counts the app as active.
	 */
	private boolean active = true;
	private List<GraphUser> friends;
	private static SpeakZ instance; 
	public SpeakZ(){
		instance=this;
	}
	public static Context getAppContext() {
	        return instance;
	    }

	@Override
	public void onCreate() {
		super.onCreate();
		configureImageLoader(getApplicationContext());
		FlurryTracker.getInstance().setLogEvents(false);
		FlurryTracker.getInstance().initFlurry(this);
	}
	public boolean isActive(){
		// Reads through the static instance, so every reference sees the flag of the one
		// application object.
		SpeakZ instance = (SpeakZ) SpeakZ.getAppContext();
		return (instance.active);
	}



	public void setActive(boolean active){
		SpeakZ instance = (SpeakZ) SpeakZ.getAppContext();
		instance.active = active;
	}
	public List<GraphUser> getFriends() {
		return friends;
	}

	public void setFriends(List<GraphUser> friends) {
		this.friends = friends;
	}
	
	/**
	 * Sets up the global image loader with a 50 MB disk cache and MD5-named cache files. It uses
	 * below-normal thread priority, and LIFO order so the most recently requested images load
	 * first. init applies only the first time it is called.
	 */
	public static void configureImageLoader(Context cntx) {
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				cntx)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 50MB
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
}
