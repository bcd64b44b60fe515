/*
 * Wraps a shared image loader with a disk-only cache, and converts between remote image links,
 * cached local files and HTML. getInstance creates the single Cacher and configures the loader
 * once, so every other method relies on it having been called first. cache and fetch start
 * background downloads into the disk cache; fetchSync and fetchLocalPath only read what is already
 * there. getImageLinksFromHTML and stringByReplacingImageLinksFromHTMLWithStringArray work as a
 * pair: both walk the img tags in document order, so a list taken from one HTML string can be
 * rewritten and fed back by position.
 */
package com.belnorix.ses.modules.content.global.cacher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.belnorix.ses.core.AppDelegate;
import com.belnorix.ses.modules.content.global.api.JSONSharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Cacher {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	static Cacher cacherInstance;
	
	/**
	 * Set in startImageLoader and passed to every loadImage call, so images go to the disk cache
	 * but are not kept in memory.
	 */
	public DisplayImageOptions displayOptions;
	/**
	 * Receives the outcome of each cache call. It is one shared listener, so a second
	 * setOnCacheImageCallback replaces the first for downloads still running.
	 */
	public OnCacheImageCallback onCacheImageCallback;
	
	/**
	 * The loader is initialised only when the instance is first built, so later calls reuse the
	 * same configuration.
	 */
	public static Cacher getInstance() {
		if (cacherInstance == null) {
			cacherInstance = new Cacher();
			cacherInstance.startImageLoader();
		}
		return cacherInstance;
	}
	
	/**
	 * Lower-priority threads, LIFO queueing (the most recently requested image loads first), a 50
	 * MiB disk cache and a 40 MiB memory cache. Downloads are scaled to at most 400 by 400 before
	 * being written to disk.
	 */
	void startImageLoader() {
		// Config Image Loader (Cache)
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(AppDelegate.getAppDelegate())
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) // 50 MiB
		.diskCacheExtraOptions(400, 400, null)
		.memoryCacheSize(40 * 1024 * 1024) // 40 MiB
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.build();
	}
	
	/**
	 * Returns the src of every img tag in document order, including empty strings for tags without
	 * one. The list is empty if the HTML has no images.
	 */
	public List<String> getImageLinksFromHTML(String html){
		List<String> srcs = new ArrayList<String>();
		Document doc = Jsoup.parse(html);
		Elements links = doc.select("img");
		for(Element l:links){
			srcs.add(l.attr("src"));
		}
		Log.e("SRCS", srcs.toString());
		return srcs;
	}
	
	/**
	 * Persists the whole person object under the "PERSON_" prefix and its id, but only when both
	 * thumbnail sizes are present. A missing id throws JSONException, which is only printed.
	 */
	public void saveThumbnailImagesURLForPersonDict(JSONObject person) {
		try {
			if (person.has("thumbnail_images")) {
				JSONObject dict = person.getJSONObject("thumbnail_images");
				if (dict.has("thumbnail") && dict.has("profile-thumbnail")) {
					JSONSharedPreferences.saveJSONObject(AppDelegate.getAppDelegate(),"PERSON_",
							person.getString("id"), person);
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads back what saveThumbnailImagesURLForPersonDict stored, using only the id of the given
	 * object. It returns the "thumbnail" url, or "" when nothing was saved, a key is missing or
	 * parsing fails.
	 */
	public String getThumbnailImagesURLForPersonDict(JSONObject person) {
		
		try {
			JSONObject dict = JSONSharedPreferences.loadJSONObject(AppDelegate.getAppDelegate(), "PERSON_", person.getString("id"));
			if (dict != null && dict.has("thumbnail_images")) {
				JSONObject personDict = dict.getJSONObject("thumbnail_images");
				if (personDict.has("thumbnail") && personDict.has("profile-thumbnail")) {
					return personDict.getJSONObject("thumbnail").getString("url");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Downloads into the disk cache with a 64 by 64 target size. A cancellation is reported to the
	 * callback as a failure, so callers see only two outcomes.
	 */
	public void cache(String link) {
		ImageSize minImageSize = new ImageSize(64, 64);
		ImageLoader.getInstance().loadImage(link, minImageSize, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				Log.e("CACHED", imageUri);
				
				if (onCacheImageCallback != null) {
					onCacheImageCallback.onCacheImage();
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Log.e("FAILED", imageUri);
				
				if (onCacheImageCallback != null) {
					onCacheImageCallback.onCacheImageFailed();
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Log.e("CANCELLED", imageUri);
				
				if (onCacheImageCallback != null) {
					onCacheImageCallback.onCacheImageFailed();
				}
			}
		});
	}
	
	public void setOnCacheImageCallback(OnCacheImageCallback onCacheImageCallback){
		this.onCacheImageCallback = onCacheImageCallback;
	}
	
	/**
	 * Same download path as cache, with a 70 by 70 target size, but it only logs success and never
	 * notifies onCacheImageCallback.
	 */
	public void fetch(String link) {
		ImageSize minImageSize = new ImageSize(70, 70);
		ImageLoader.getInstance().loadImage(link, minImageSize, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				Log.e("LOADED", imageUri);
			}
		});
	}
	
	/**
	 * Never downloads: it returns null when the url has no disk-cache file. Otherwise it decodes
	 * that file on the calling thread, and also returns null on a read error.
	 */
	public Bitmap fetchSync(String url){		
		Bitmap bm;
		try {
			File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
			if (file == null) {
				return null;
			}
			FileInputStream fi = new FileInputStream(file);
			bm = BitmapFactory.decodeStream(fi);		
			fi.close();
		} catch (IOException e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}
	
	public String fetchLocalPath(String url){
		if (url != null && !url.equals("")) {
			File avatarPathF = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
			if (avatarPathF != null && avatarPathF.getPath() != null) {
				url = "file://" + avatarPathF.getPath();
			}			
		} else {
			url = "";
		}
		return url;
	}
	
	/**
	 * Same lookup as the single-argument version, except that a null or empty url with placeholder
	 * true yields the bundled avatar placeholder URI instead of "".
	 */
	public String fetchLocalPath(String url, boolean placeholder){
		if (url != null && !url.equals("")) {
			File avatarPathF = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
			if (avatarPathF != null && avatarPathF.getPath() != null) {
				url = "file://" + avatarPathF.getPath();
			}
		} else if (placeholder) {
			url = "file:///android_res/drawable/avatar_placeholder.jpg";
		} else {
			url = "";
		}
		return url;
	}
	
	
	/**
	 * Encodes the bitmap as lossless PNG inside a data: URI that can be placed straight into an
	 * img src; a null bitmap returns null.
	 */
	public String getBase64FromBitmap(Bitmap bitmap){
		if(bitmap != null){
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream .toByteArray();
			// Base64.DEFAULT inserts line breaks into the output.
			String imgageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
			return "data:image/png;base64," + imgageBase64;	
		}else{
			return null;
		}		
	}
	
	/**
	 * Assigns imageSrc entries to the img tags by position, so index 0 goes to the first tag.
	 * imageSrc needs at least as many entries as there are img tags, or get throws
	 * IndexOutOfBoundsException; extra entries are ignored.
	 */
	public String stringByReplacingImageLinksFromHTMLWithStringArray(String html, List<String> imageSrc){
		
		Document doc = Jsoup.parse(html);
		Elements links = doc.select("img");
		int i = 0;
		for(Element l:links){
			l.attr("src", imageSrc.get(i));
			i++;
		}
		return doc.html();
		
	}
	
	/**
	 * Implemented by callers of cache to learn whether the download reached the disk cache.
	 */
	public interface OnCacheImageCallback{
		public void onCacheImage();
		public void onCacheImageFailed();
	}
	
}
