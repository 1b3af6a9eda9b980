/*
 * Runs one background worker thread that makes thumbnail icons for the files and folders in a list
 * and delivers them to the item views. Callers use getThumbNailForFile or getThumbNailForFiles. A
 * cache hit is returned at once; otherwise the item is queued, and the realRun loop pops it and
 * builds an icon. Images and videos use media store thumbnails, .apk files use the package icon,
 * and folders use the first indexed image inside them, drawn onto folder artwork. Each icon is
 * stored in the shared static cache keyed by File and posted to the item's view through the
 * handler. Cache upkeep requested through arrangeCache and cleanCache only sets flags, and the
 * worker loop carries it out on a later pass. Queued work is processed only while the thread
 * started by initialize is alive, and once the loop stops it clears the handler, queue, batch and
 * cache.
 */
package org.welsalor.fmbase.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.adapter.FileItem;

public class ThumbnailService extends FileThread
{

	private static final String TAG = "ThumbnailService";

	/**
	 * Pixel box used by the keep-aspect pattern, which folder thumbnails use; preRun also writes
	 * it into the shared decode options.
	 */
	private static final int THUMBNAIL_HEIGHT = 90;

	private static final int THUMBNAIL_WIDTH = 90;

	/**
	 * Side in pixels of the square made by the crop pattern, which image and video thumbnails use.
	 */
	private static final int THUMBNAIL_SIDE = 90;
	
	/**
	 * The id selects the media store thumbnail, and DATA (the file path) lets getThumbNailForDir
	 * check which folder an image is in.
	 */
	private static final String[] PROJ_IMAGE =
	{ Images.Media._ID, Images.Media.DATA };

	private static final String[] PROJ_VIDEO =
	{ Video.Media._ID, Video.Media.DATA };

	/**
	 * Values accepted by stretchThumbNail; any other value makes it return null.
	 */
	private static final int THUMBNAIL_STRETCH_PATTERN_KEEP_ASPECT = 1;
	private static final int THUMBNAUL_STRETCH_PATTERN_CROP = 2;

	/**
	 * At most 70 thumbnails (25 * 2 + 20) stay cached at once.
	 */
	private static final int CACHE_CAPACITY = 25 *2 + 20;

	// LRU-like cache: the eldest entry is dropped once the capacity is exceeded
	private static HashMap<File, Drawable> mmapCache = new LinkedHashMap<File, Drawable>(CACHE_CAPACITY + 1, .75F,
            false) {
		@Override
        protected boolean removeEldestEntry(Map.Entry<File, Drawable> eldest) {
            // Runs after each put, so the put that brings the size to 71 evicts one entry. The
            // third constructor argument is false, so the map keeps insertion order and the entry
            // put first is dropped, even if it was read recently.
            return size() > CACHE_CAPACITY;
        }
    };

	/**
	 * The current worker; getInstance replaces it when it is null or its thread has ended.
	 */
	private static ThumbnailService sInstance = null;	
	
	/**
	 * Used to run view updates from onGetThumbNailFile. When it is null, icons are still cached
	 * and set on items, but no view is refreshed.
	 */
	private static Handler mhdSendMsg = null;
	
	/**
	 * Batch handoff: getThumbNailForFiles fills mlitNewTask and sets this flag under the class
	 * lock, and realRun reads both under the same lock.
	 */
	private static boolean mbHaveNewTasks = false;
	/**
	 * Shared decode options passed to every media store getThumbnail call; preRun fills them.
	 */
	private static Options options = new BitmapFactory.Options();

	private static List<FileItem> mlitNewTask = null;

    /**
     * realRun takes one item from here per pass, and only while mllTaskQueue is empty.
     */
    private static LinkedList<FileItem> mllFailedTasks = new LinkedList<FileItem>();


    /**
     * Entries are added at the front by pushTask and taken from the back by popTask, which makes it
     * first in, first out.
     */
    private static LinkedList<FileItem> mllTaskQueue = new LinkedList<FileItem>();
    /**
     * Files whose cache entries must go; cleanCache appends to it and doCleanCache empties it.
     */
    private static LinkedList<File> mlfNeedClean = new LinkedList<File>();
	/**
	 * Parent folder of the most recently pushed item; pushTask empties the queue whenever an item
	 * comes from a different folder.
	 */
	private static File mfCurDir = null;
	
	/**
	 * Set by callers, handled and cleared by the worker loop, so callers never do the cache scans
	 * themselves.
	 */
	private static boolean nbNeedArrangeCache = false;
	private static boolean nbNeedCleanCache = false;

    /**
     * Instances are made only by getInstance, which also starts the thread.
     */
    private ThumbnailService(Context context, Handler hdSend) {
    	super(context, hdSend);
    }
    
    private ThumbnailService(Context context) {
    	this(context, null);
    }

    /**
     * A null item, a null file or a missing file gives false. Otherwise the answer depends only on
     * the MIME type prefix that FileUtil reports.
     */
    public static boolean needThumbnailOrNot(FileItem it) {
    	boolean result = false;
    	if ((it == null) || (it.getFile() == null) || (!it.getFile().exists())) {
    		Log.i(TAG, "it is invalid in needThumbnailOrNot");
    		return false;
    	}
    	String mimetype = FileUtil.getMimeTypeOfFile(it.getFile());
    	if ((mimetype.startsWith("image")) || (mimetype.startsWith("video")) || (mimetype.startsWith("folder"))) {
    		result = true;
    	}
    	return result;
    }
	
    public static void setHandler(Handler hd) {
    	mhdSendMsg = hd;
    }
    
    /**
     * Only sets a flag; doArrangeCache runs on the worker's next pass.
     */
    public static void arrangeCache() {
		if (!nbNeedArrangeCache) {
			nbNeedArrangeCache = true;
		}     
    }
    
    /**
     * Drops each cache entry whose file no longer exists on disk. The keys are copied to an array
     * first, because removing entries while iterating the live key set would throw
     * ConcurrentModificationException.
     */
    private static void doArrangeCache() {
		if ((mmapCache == null) || (mmapCache.size() == 0)){
			Log.i(TAG, "cache is null or empty in doArrangeCache");
			return;
		}
		
		Set<File> keySet = mmapCache.keySet();
		File[] keys = new File[keySet.size()];
		keys = keySet.toArray(keys);
		
		if ((keys == null) || (keys.length == 0)) {
			Log.e(TAG, "can not get key set");
			return;
		}
		
		for (File key : keys) {
			if (!key.exists()) {
				mmapCache.remove(key);
			}
		}
    }
    
	/**
	 * Accepts a file or a directory. For a directory, every cached entry whose path lies under it
	 * is removed later by doCleanCache.
	 */
	public static synchronized void cleanCache(File f) {
    	if (mlfNeedClean == null) {
    		mlfNeedClean = new LinkedList<File>();
    	}
    	mlfNeedClean.add(f);
		if (!nbNeedCleanCache) {
			nbNeedCleanCache = true;
		}    	
    }
    
    /**
     * Each queued path is matched against one snapshot of the cache keys. An existing file, or a
     * path that no longer exists, removes only its own entry. An existing directory removes every
     * key under its path. Example: cleaning /sdcard/Pictures with a.jpg inside it and
     * /sdcard/Pictures2/b.jpg cached makes the prefix "/sdcard/Pictures/", so only a.jpg matches.
     * The trailing slash keeps Pictures2 out, and the directory's own entry is not a match.
     */
    private static synchronized void doCleanCache() {
		// Returning here leaves mlfNeedClean untouched, so the queued paths are handled on a later
		// call.
		if ((mmapCache == null) || (mmapCache.size() == 0)){
			Log.i(TAG, "cache is null or empty in doArrangeCache");
			return;
		}
		
		if ((mlfNeedClean == null) || (mlfNeedClean.size() == 0)) {
			return;
		}
		
		// get the key set of the cache 
		Set<File> keySet = mmapCache.keySet();
		File[] keys = new File[keySet.size()];
		keys = keySet.toArray(keys);
		if (keys.length == 0) {
			Log.i(TAG, "can not get key array");
			return;
		}
    	
		// Removals are collected first and applied after the loop, so the key array and the map do
		// not change during the matching.
		List<File> removeList = new ArrayList<File>();
		// arrange the need clean files
    	for (ListIterator<File> it = mlfNeedClean.listIterator(); it.hasNext(); ) {
    		File f = it.next();
    		if (f == null) {
    			it.remove();
    			continue;
    		}
    		
    		if (!f.exists()) {
    			if (mmapCache.containsKey(f)) {
    				removeList.add(f);
    			}
    		} else if (f.isFile()){
    			if (mmapCache.containsKey(f)) {
    				removeList.add(f);
    			}
    		} else if (f.isDirectory()) {
    			if ((keys == null) || (keys.length == 0)) {
    				Log.e(TAG, "can not get key set");
    			} else {
	    			String absPath = f.getAbsolutePath();
	    			if (!absPath.endsWith("/")) {
	    				absPath += "/";
	    			}
	    			
	    			for (File key : keys) {
	    				if (key.getAbsolutePath().startsWith(absPath)) {
	    					removeList.add(key);
	    				}
	    			}
    			}
    		} else {
    			Log.e(TAG, "unknown file type");
    		}
    		
    		// Each path is taken off the pending list once handled, whatever branch it went
    		// through.
    		it.remove();
    	}
    	
    	if (!removeList.isEmpty()) {
    		for (File f : removeList) {
    			mmapCache.remove(f);
    		}
    	}
    }
    
    /**
     * On a miss this returns null and queues the item. The icon later reaches the item, and its
     * view if still bound, through onGetThumbNailFile.
     */
    public static synchronized Drawable getThumbNailForFile(FileItem it) {
    	Log.i(TAG, "==> getThumbNailForFile");
    	Drawable result = null;
    	if (it == null) {
    		return null;
    	}
    	
    	File f = it.getFile();
    	if (f == null) {
    		return null;
    	}
    	
    	result = getThumbNailFromCache(f);
    	if (result == null) {
    		Log.i(TAG, "no icon in cache");
    		pushTask(it);
    	} else {
    		Log.i(TAG, "get icon from cache");
    	}
    	
    	return result;
    }
     
    /**
     * the cache key is the file itself
     * @param f the input file for which the thumbnail will be wanted, may be a directory or a file
     * @return the thumbnail icon of this file, will be got from the cache
     */
    private static synchronized Drawable getThumbNailFromCache(File f) {
    	// A directory entry counts only while FileInfoCache still holds the image that
    	// getThumbNailForDir recorded for that folder. Without that record the entry is evicted,
    	// so the worker builds it again. A path that is neither file nor directory, such as a
    	// deleted one, gives null.
    	Drawable result = null;
    	Log.i(TAG, "==> getThumbNailFromCache");
		if (f.isFile()) {
			result = mmapCache.get(f);
		} else if (f.isDirectory()) {
			Log.i(TAG, "get icon for dir");
			Object value = FileInfoCache.getFileInfo(f, "image_file_of_image_file");
			if (value != null) {
				Log.i(TAG, "get from cache");
				result = mmapCache.get(f);
			} else {
				Log.i(TAG, "invalid cache, remove");
				mmapCache.remove(f);
			}
		} else {
			Log.e(TAG, "unknown file type");
		}
    	return result;
    }
    
    /**
     * Replaces any batch the worker has not yet taken, so only the latest batch is processed. lit
     * must be an ArrayList, or the cast throws ClassCastException. The clone means later changes
     * to the caller's list do not reach the worker.
     */
    public static synchronized void getThumbNailForFiles(List<FileItem> lit) {
    	Log.i(TAG, "==> getThumbNailForFiles");
    	if (lit == null || lit.isEmpty()){
    		Log.e(TAG, "invalid lit in getThumbnailForFiles");
    		return;
    	}
    	
    	if (mlitNewTask != null) {
    		mlitNewTask.clear();
    	}
    	
    	@SuppressWarnings("unchecked")
		List<FileItem> tmp = (List<FileItem>) ((ArrayList)lit).clone();
    	mlitNewTask = tmp;
    	mbHaveNewTasks = true;
    } 
    
	public static boolean isReady() {
		return ((sInstance != null) && sInstance.isAlive());
	}
	
	/**
	 * A thread that has ended cannot be restarted, so a fresh instance is made when none is alive.
	 */
	public static synchronized void initialize(Context context) {
		if (!isReady()) {
			getInstance(context, null);
		}		
	}
	
	/**
	 * release the thread if necessary
	 */
	public static synchronized void release() {
		if (isReady()) {
			releaseInstance();
		} 
	}	
	
	/**
	 * Creates and starts a new thread when there is none or the last one has ended.
	 */
	private static synchronized ThumbnailService getInstance(Context context, Handler hdSend) {
		if ((sInstance == null) || (!sInstance.isAlive())) {
			Log.i(TAG, "new ThumbNailThread");
			sInstance = new ThumbnailService(context, hdSend);
			sInstance.start();
		}
		
		// This runs even when the thread is reused. initialize passes null, so after initialize a
		// handler must be set with setHandler or no views are updated.
		setHandler(hdSend);
		return sInstance;
	}	
	
	/**
	 * stopIt asks the running loop to end. Its teardown happens at the end of realRun, not here.
	 */
	private static synchronized void releaseInstance() {
		Log.i(TAG, "==> releaseInstance");
		if ((sInstance != null) && sInstance.isAlive()) {
			sInstance.stopIt();
		}
	}

	/**
	 * push a file task into the queue
	 * @param it the item whose file needs a thumbnail
	 */
    private static synchronized void pushTask(FileItem it) {
		if (it == null) {
			return;
		}
		
		if (mllTaskQueue == null) {
			mllTaskQueue = new LinkedList<FileItem>();
		}
		
		File f = it.getFile();
		if (!f.exists()) {
			return;
		}
		
		File parent = f.getParentFile();
		if ((parent != null) && !parent.equals(mfCurDir)) {
			mllTaskQueue.clear();
			mfCurDir = parent;
		}

		mllTaskQueue.addFirst(it);
    }

    /**
     * get a file from the end of the queue
     * @return the file, null for empty queue
     */
    private static synchronized FileItem popTask() {
		// Takes the oldest entry, since pushTask adds at the front.
		if (mllTaskQueue == null) {
			mllTaskQueue = new LinkedList<FileItem>();
		}

		if (mllTaskQueue.isEmpty()){
			return null;
		}
		
		return mllTaskQueue.removeLast();
    }
	
    /**
     * stretch out a thumbnail according to the pattern
     * @param bitmap the downside thumbnail
     * @param pattern the stretch pattern
     * @return the stretched thumbnail
     */
    private Drawable stretchThumbNail(Bitmap bitmap, int pattern) {
    	Bitmap newBm = null;
    	if (THUMBNAIL_STRETCH_PATTERN_KEEP_ASPECT == pattern) {
    		newBm = stretchBitmap(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, true);
    	} else if (THUMBNAUL_STRETCH_PATTERN_CROP == pattern) {
    		newBm = stretchBitmapInSquareByCrop(bitmap, THUMBNAIL_SIDE);
    	}
    	return (newBm != null)? new BitmapDrawable(newBm) : null;
    }

    /**
     * stretch out a bitmap to a certain size
     * @param bitmap the bitmap needed stretched
     * @param width the expected width
     * @param height the expected height
     * @param keepAspect code for whether keep aspect
     * @return the new bitmap
     */
    private Bitmap stretchBitmap(Bitmap bitmap, int width, int height, boolean keepAspect) {
    	// Example: a 300x200 source into a 90x90 box gives scales 0.3 and 0.45. Keeping aspect
    	// uses 0.3 for both sides, giving 90x60; without keeping aspect the result is 90x90 and
    	// distorted. The last argument turns on filtering while scaling.
    	if ((bitmap == null) || (width <= 0) || (height <= 0)) {
    		Log.e(TAG, "invalid parameter in stretchBitmap");
    		return null;
    	}
    	
    	int w = bitmap.getWidth();
    	int h = bitmap.getHeight();
    	
    	Matrix matrix  = new Matrix();
    	float scaleWidth = ((float) width) / w;
    	float scaleHeight = ((float) height) / h;
    	if (keepAspect) {
    		scaleHeight = scaleWidth = Math.min(scaleWidth, scaleHeight);
    	}
    	matrix.postScale(scaleWidth, scaleHeight);
    	
    	return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    } 
    
    /**
     * stretch out a bitmap to a square of the given side, the source
     * bitmap is cropped to get the square foremost.
     * @param bitmap the bitmap needed to be stretched and cropped into a square.
     * @param side the side of the resulting square
     * @return the new bitmap
     */
    private Bitmap stretchBitmapInSquareByCrop(Bitmap bitmap, int side) {
    	// Crops the centred square of the shorter side, then scales it to side. Example: a 400x300
    	// source with side 90 gives wh 300, a crop starting at (50, 0), and a scale of 0.3, so the
    	// result is 90x90.
    	if ((bitmap == null) || (side <= 0)) {
    		Log.e(TAG, "invalid parameter in stretchBitmapInSquareByCrop");
    		return null;
    	}
    	
    	final int w = bitmap.getWidth();
    	final int h = bitmap.getHeight();
    	
    	if ((w <= 0) || (h <= 0)) {
    		Log.e(TAG, "invalid picture width or height");
    		return null;
    	}
    	
    	int wh = Math.min(w, h);
    	Matrix matrix = new Matrix();
    	float scale = ((float) side) / wh;
    	matrix.postScale(scale, scale);
    	
    	return Bitmap.createBitmap(bitmap, (w - wh)/2, (h - wh)/2, wh, wh, matrix, true);
    }    
    
    /**
     * stretch out a bitmap to a certain size and rotate it slightly
     * @param bitmap the bitmap needed stretched
     * @param width the expected width
     * @param height the expected height
     * @param keepAspect code for whether keep aspect
     * @return the stretched out bitmap
     */
    @SuppressWarnings("unused")
	private Bitmap stretchBitmap2(Bitmap bitmap, int width, int height, boolean keepAspect) {
    	if ((bitmap == null) || (width <= 0) || (height <= 0)) {
    		Log.e(TAG, "invalid parameter in stretchBitmap");
    		return null;
    	}
    	
    	int w = bitmap.getWidth();
    	int h = bitmap.getHeight();
    	
    	Matrix matrix  = new Matrix();
    	float scaleWidth = ((float) width) / w;
    	float scaleHeight = ((float) height) / h;
    	if (keepAspect) {
    		scaleHeight = scaleWidth = Math.min(scaleWidth, scaleHeight);
    	}
    	matrix.postScale(scaleWidth, scaleHeight);
    	matrix.postRotate(-10);
    	
    	return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * composite source bitmap into destination bitmap, if necessary the source bitmap maybe stretched out
     * @param des the destination
     * @param src the source
     * @param x the x offset of the source area in des
     * @param y the y offset of the source area in des
     * @param width the expected width of source
     * @param height the expected height of source
     * @param needKeepAspect the code for whether to keep aspect during streching out source
     * @return the image bitmap
     */
    private Bitmap compositeBitamp(Bitmap des, Bitmap src, int x, int y, int width, int height, boolean needKeepAspect) {
    	// The result has the destination's size, with the destination drawn at its origin. The
    	// source is stretched into a width x height box only when its size differs, then centred
    	// inside that box, whose top-left corner is (x, y). Example: a 90x60 source in a 65x65 box
    	// at (12, 12) with aspect kept becomes 65x43 and is drawn at (12, 23).
    	if ((des == null) || (src == null) || (width == 0) || (height == 0)) {
    		Log.i(TAG, "invalid parameter in compositeBitamp");
    		return null;
    	}
    	
    	Bitmap srcStretched = src;
    	
    	int srcw = src.getWidth();
    	int srch = src.getHeight();
    	
    	if ((srcw != width) || (srch != height)) {
    		srcStretched = stretchBitmap(src, width, height, needKeepAspect);
    	}
    	
    	int w = des.getWidth();
    	int h = des.getHeight();
    	int wm = srcStretched.getWidth();
    	int hm = srcStretched.getHeight();
    	
    	Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	Canvas cv = new Canvas(result);
    	cv.drawBitmap(des, 0, 0, null);
    	cv.drawBitmap(srcStretched, (width - wm)/2 + x, (height - hm)/2 + y, null);
    	cv.save();
    	cv.restore();
    	return result;
    }
    
    /**
     * Builds a selection that matches this exact path, with single quotes doubled for SQL.
     * Example: /sdcard/it's.jpg becomes _data='/sdcard/it''s.jpg'.
     */
    private String createWhereCondition(File f) {
    	if ((f == null) || (!f.isFile())) {
    		return null;
    	}
    	Log.i(TAG, "the file path is " + f.getAbsolutePath());
    	
    	String absPath = f.getAbsolutePath();
    	absPath = absPath.replaceAll("'", "''");
    	return String.format("_data='%s'", absPath);
    }
    
    /**
     * Joins one exact-path clause per file with "or". Example: two files give " _data='/a' or
     * _data='/b' ".
     */
    private String createWhereCondition(File[] files) {
    	if ((files == null)||(files.length == 0)) {
    		return null;
    	}
    	
    	StringBuffer buf = new StringBuffer(20);
    	for (int i=0; i < files.length; i++) {
    		if (files[i] == null) {
    			Log.i(TAG, "file i is null ");
    		}
    		String absPath = files[i].getAbsolutePath();
        	absPath = absPath.replaceAll("'", "''");
    		buf.append(String.format(" _data='%s' ", absPath));
    		if (files.length != i + 1) {
    			buf.append("or");
    		}
    	}
    	
    	return buf.toString();
    }
    
    
	private Drawable createThumbNailForImage(File image) {
    	return null;
    }
    
    /**
     * call back function for getting a thumb nail for a file
     * @param it the item whose icon is updated
     * @param icon the icon for the file
     * @return false if it or icon is null, true otherwise
     * the icon view is updated through the handler
     */
    private boolean onGetThumbNailFile(final FileItem it, Drawable icon) {
    	// The icon is always set on the item. The view is touched only while its tag_for_it tag
    	// still equals this item, so a view rebound to another item keeps its own icon. The result
    	// is true even when no view is updated.
    	if ((it == null) || (icon == null)) {
    		Log.e(TAG, "it is null OR icon is null in onGetThumbNailFile");
    		return false;
    	}
    	
    	it.setIcon(icon);
		// post icon
    	if ((it.getView() == null) || (it.getView().getTag(R.string.tag_for_it) == null) || !(it.getView().getTag(R.string.tag_for_it).equals(it))) {
    		Log.i(TAG, "icon view is null or view is not for this it");
    		return true;
    	}

		if (mhdSendMsg != null) {
			mhdSendMsg.post(new Runnable() {
				@Override
				public void run() {
					// The check is repeated here because the view can be rebound between posting
					// and running.
					if (it.getView() == null) {
						Log.i(TAG, "icon view is null");
						return;
					}
				
					if ((it.getView().getTag(R.string.tag_for_it) == null) || !(it.getView().getTag(R.string.tag_for_it).equals(it))) {
						return;
					}
					Log.i(TAG, "udpate the icon view in Runnable");
					// The row keeps its ImageView in the tag_for_icon tag. Cut items show the icon
					// marked by FileUtil.getIconInCut.
					ImageView iv = (ImageView) it.getView().getTag(R.string.tag_for_icon);
					if (it.getIsCut()) {
						Log.i(TAG, "mark it in post");
						iv.setImageDrawable(FileUtil.getIconInCut(it.getIcon()));
					} else {
						Log.i(TAG, "unmark it in post");
						iv.setImageDrawable(it.getIcon());
					}
				}

			});
		}		
		
		return true;
    }
	
    private Drawable createThumbNailForDir(Drawable dirIcon) {
    	// dirIcon must be a BitmapDrawable, as stretchThumbNail returns, and both folder resources
    	// must be bitmap drawables, or the casts throw ClassCastException.
    	if (null == dirIcon) {
    		Log.e(TAG, "drawable is null in createThumbNailForDir");
    		return null;
    	}

    	// composite the content onto the folder background, then the mask on top
    	Bitmap backGround = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.icon_folder_bg)).getBitmap();
    	Bitmap masker = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.icon_folder_mask)).getBitmap(); 

    	Bitmap resizeBitmap = ((BitmapDrawable)dirIcon).getBitmap();
    	// The image goes into a 65dp box 12dp from the corner without keeping aspect. The mask is
    	// then fitted to 90dp keeping aspect and centred on the result. If the first composite
    	// fails, the second gets a null destination and also returns null, so the one check below
    	// covers both steps.
    	int offset = FileUtil.dipToPx(mContext, 12);
		int s = FileUtil.dipToPx(mContext, 65);
		Bitmap content = compositeBitamp(backGround, resizeBitmap, offset, offset, s, s, false);
		s = FileUtil.dipToPx(mContext, 90);
		content = compositeBitamp(content, masker, 0, 0, s, s, true);
		
    	if ((content == null)) {
    		Log.e(TAG, "can not composite bitmap in createThumbNailForDir");
    		return null;
    	} else {
    		dirIcon = new BitmapDrawable(content);
    	}
    	
    	return dirIcon;   	
    }
    
    
    /**
     * Looks up the media store row for this exact path, takes its id, loads the MINI_KIND
     * thumbnail and crops it to a 90-pixel square. A file the media store has not indexed gives
     * null, and the cursor is closed on every path.
     */
    private Drawable getThumbNailForImage(File image) {
    	Drawable result = null;
		
		// get file id in image media
    	int id = -1;
		Cursor cur = Images.Media
				.query(mContext.getContentResolver(),
						Images.Media.EXTERNAL_CONTENT_URI, PROJ_IMAGE,
						createWhereCondition(image), "bucket_display_name");
		Bitmap bitmap = null;

		if (null != cur && cur.moveToNext()) {
			Log.i(TAG, "get file id in image table");
			id = cur.getInt(cur.getColumnIndex(Images.Media._ID));
			bitmap = Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id,
						Images.Thumbnails.MINI_KIND, options);
			if (bitmap == null) {
				Log.i(TAG, "can not get icon with getThumbnail");
				cur.close();
				return result;
			}
			
			Log.i(TAG, "get Thumbnail");
			cur.close();
			result = stretchThumbNail(bitmap,
					THUMBNAUL_STRETCH_PATTERN_CROP);
		} else {
			Log.i(TAG, "can not find file id in image table");
			if (cur != null) {
				cur.close();
			}
		}

		return result;
    }
    
    /**
     * Same as getThumbNailForImage, but uses the video table and a long id.
     */
    private Drawable getThumbNailForVideo(File video) {
    	Drawable result = null;
    	long id = -1;
		Cursor cur = mContext.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, PROJ_VIDEO, createWhereCondition(video), null, null);
		
		Bitmap bitmap = null;
		
		if (null != cur && cur.moveToNext()) {
			id = cur.getLong(cur.getColumnIndex(Video.Media._ID));
    		Log.i(TAG, "the id of video is " + String.valueOf(id));
			
			bitmap = Video.Thumbnails.getThumbnail(mContext.getContentResolver(), id, Video.Thumbnails.MINI_KIND, options);
			if (bitmap == null) {
				Log.i(TAG, "can not get icon with getThumbnail");
				cur.close();
				return result;
			} 
			Log.i(TAG, "get Thumbnail");
			cur.close();
			result = stretchThumbNail(bitmap, THUMBNAUL_STRETCH_PATTERN_CROP);
		} else {
			Log.i(TAG, "can not find file id in video table");
			if (cur != null) {
				cur.close();
			}
		}		
		
		return result;
    }
    
    /**
     * Images and videos use media store thumbnails, which may be null. An .apk with readable
     * package info returns its package icon as it is, without stretching or caching by this
     * method. Every other file, and an .apk that cannot be parsed, gets FileUtil's default icon.
     */
    private Drawable getThumbNailForFile(File file) {
    	Drawable dwb = null;
    	if ((file == null) || (!file.exists()) || (!file.isFile())) {
    		Log.i(TAG, "file is invalid in getThumbNailForFile");
    		return null;
    	}
    	
    	if (FileUtil.isImageFile(mContext, file)) {
    		dwb = getThumbNailForImage(file);
    	} else if (FileUtil.isVideoFile(mContext, file)) {
    		dwb = getThumbNailForVideo(file);
    	} else {
    		if (FileUtil.getExtension(file.getAbsolutePath()).equalsIgnoreCase(".apk")) {
				// get the icon directly from the package
				String filePath = file.getAbsolutePath();
				PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(filePath,
						PackageManager.GET_ACTIVITIES);
				if (null != packageInfo) {
					ApplicationInfo appInfo = packageInfo.applicationInfo;
					if (Build.VERSION.SDK_INT >= 8) {
						// Points the application info at the archive so that loadIcon can read the
						// icon from it.
						appInfo.sourceDir = filePath;
						appInfo.publicSourceDir = filePath;
					}
					return appInfo.loadIcon(mContext.getPackageManager());
				}
			}
    		
    		dwb = FileUtil.getDefaultIconForFile(mContext, file);
    	}
    	return dwb;
    }
    
    /**
     * Builds a LIKE prefix match; "%%" in the format becomes one "%". Example: /sdcard/DCIM
     * becomes _data like '/sdcard/DCIM/%'. This also matches files in nested folders, which
     * getThumbNailForDir filters out.
     */
    private String createWhereConditionForDir(File dir) {
    	if ((dir == null) || (!dir.isDirectory())) {
    		return null;
    	}
    	Log.i(TAG, "the dir path is " + dir.getAbsolutePath());
    	
    	String absPath = dir.getAbsolutePath();
    	absPath = absPath.replaceAll("'", "''");
    	if (!absPath.endsWith("/")) {
    		absPath += "/";
    	}
    	
    	return String.format("_data like '%s%%'", absPath);
    }
    
    /**
     * Uses the first indexed image directly inside dir whose thumbnail loads. It records that
     * image in FileInfoCache, the record getThumbNailFromCache checks later, then fits it to 90x90
     * keeping aspect and draws it onto the folder artwork. A folder with no such image gives null.
     */
    private Drawable getThumbNailForDir(File dir) {
    	Log.i(TAG, "==> getThumbNailForDir");
    	Drawable result = null;
    	if ((dir == null) || (!dir.exists()) || (!dir.isDirectory())) {
    		Log.i(TAG, "file is invalid in getThumbNailForDir");
			return null;
		} 
    		   	
		Cursor cur = Images.Media
				.query(mContext.getContentResolver(),
						Images.Media.EXTERNAL_CONTENT_URI, PROJ_IMAGE,
						createWhereConditionForDir(dir), "bucket_display_name");
		Bitmap bitmap = null;

		if (cur != null) {
			while (cur.moveToNext()) {
				File file = new File(cur.getString(cur.getColumnIndex(Images.Media.DATA)));
				if ((file == null) || (!file.exists())) {
					continue;
				}
				Log.i(TAG, "the file in image table is: " + file.getAbsolutePath());
				if (!file.getParentFile().equals(dir)) {
					continue;
				}

				int id = cur.getInt(cur.getColumnIndex(Images.Media._ID));
				bitmap = Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id,
							Images.Thumbnails.MINI_KIND, options);
				if (bitmap != null) {
					FileInfoCache.addFileInfo(dir, "image_file_of_image_file", file);
					break;
				}
			}

			cur.close();

			if (bitmap == null) {
				Log.i(TAG, "can not get icon with getThumbnail");
				return result;
			}
			
			Log.i(TAG, "get Thumbnail");
			Drawable drawable = stretchThumbNail(bitmap,
					THUMBNAIL_STRETCH_PATTERN_KEEP_ASPECT);
			return createThumbNailForDir(drawable);
		} else {
			Log.i(TAG, "can not find file id in image table");
		}

		return result;
    }
        
    /**
     * The flag makes acquire and release pair up, so repeated calls from the loop do not stack
     * holds on mWakeLock.
     */
    private void acquireWakeLock() {
		if (!isAcquireWakeLock) {
			if (null != mWakeLock) {
				Log.i(TAG, "acquire wake lock");
				mWakeLock.acquire();
				isAcquireWakeLock = true;
			} else {
				Log.e(TAG, "mWakeLock is null when to acquire wakelock");
			}
		} 
    }

	private static boolean isAcquireWakeLock = false;
    private void releaseWakeLock() {
		if (isAcquireWakeLock) {
			if (null != mWakeLock) {
				Log.i(TAG, "release wake lock");
				mWakeLock.release();
				isAcquireWakeLock = false;
			} else {
				Log.e(TAG, "mWakeLock is null when to release wakelock");
			}
		}
    }
    
    @Override
    public void preRun() {
    	// inSampleSize 3 asks the decoder for one pixel out of each 3 along every side.
    	miStatus = 2;
    	
		options.inSampleSize = 3;
		options.outHeight = THUMBNAIL_HEIGHT;
		options.outWidth = THUMBNAIL_WIDTH;
    }
    
    @Override
    public void postRun() {
		// Releases the lock in case the loop ended while work was queued.
		releaseWakeLock();
		miStatus = 7;
    }
    
    @Override
	protected void realRun() {
		// The local options below are separate from the static options that the getThumbnail calls
		// use.
		super.realRun();
		
        Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        options.outHeight = THUMBNAIL_HEIGHT;
        options.outWidth = THUMBNAIL_WIDTH;
        
        while (!isStop()) {	
    		// The batch is moved into the queue under the class lock, the same lock
    		// getThumbNailForFiles holds, so a batch cannot be swapped while it is being pushed.
    		synchronized (ThumbnailService.class) {
    		if (mbHaveNewTasks) {
    			mbHaveNewTasks = false;
	        	for (FileItem it : mlitNewTask) {
	        			pushTask(it);
	        	}
	        }
    		}

            if (nbNeedArrangeCache) {
            	doArrangeCache();
            	nbNeedArrangeCache = false;
            }
            
            if (nbNeedCleanCache) {
                doCleanCache();
                nbNeedCleanCache = false;
            	
            }
            
            // With the queue empty the wake lock is dropped, and the thread either polls again
            // after one second or handles one item from mllFailedTasks.
            if (mllTaskQueue.isEmpty()) {
                releaseWakeLock();
                if (mllFailedTasks.isEmpty()) {
	                try {
						Thread.sleep(1000l);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}    
                } else {
                	FileItem ti = mllFailedTasks.removeFirst();
                	if (ti == null) {
                		Log.e(TAG, "the task popped in failedtasks is null in thread.run");
                	} else {
                		File task = ti.getFile();
                    	if ((task == null) || (!task.exists())) {
                    		Log.e(TAG, "the file in task is null or nonexistent in thread.run");
                    		continue;
                    	}
                		Drawable dr = createThumbNailForImage(task);
                		if (dr != null) {
                			synchronized (ThumbnailService.class) {
                				mmapCache.put(task, dr);
                			}
                		} 
                	}
                }

            } else {
            	// pop a task
            	acquireWakeLock();
            	
            	FileItem it = popTask();
            	if (it == null) {
            		Log.e(TAG, "the task popped is null in thread.run");
            		continue;
            	}
            	File task = it.getFile();
            	if ((task == null) || (!task.exists())) {
            		Log.e(TAG, "the file in task is null or nonexistent in thread.run");
            		continue;
            	}
            
            	// try to get the thumb nail icon for this task
            	Drawable newIcon = getThumbNailFromCache(task);
            	if (newIcon != null) {
            		Log.i(TAG, "get icon from cache for file " + task.getAbsolutePath());
            		it.setIcon(newIcon);
        			onGetThumbNailFile(it, newIcon);
            		continue;
            	}
				
            	// A path that is neither a file nor a directory leaves newIcon null, so there is
            	// no callback and the item keeps its current icon.
            	if (task.isFile()) {
            		newIcon = getThumbNailForFile(task);
            	} else if (task.isDirectory()) {
            		newIcon = getThumbNailForDir(task);
            	} else {
            		Log.i(TAG, "unknown file type in thread.run");
            	}

            	if (newIcon != null) {
            		Log.i(TAG, "put icon in cache for the file : " + task.getAbsolutePath());
            		// Writes go through the class lock that the static readers of the cache also
            		// hold.
            		synchronized (ThumbnailService.class) {
            			mmapCache.put(task, newIcon);
            		}
        			onGetThumbNailFile(it, newIcon);
            	} 
            
            	try {
            		// A short pause between items while the queue is not empty.
            		Thread.sleep(50l);
            	} catch (InterruptedException e1) {
            		e1.printStackTrace();
            	}
            }           
        }
        
		Log.i(TAG, "the thread stop now");
        // Teardown after stop: a later initialize starts a new thread with no handler, no queued
        // items and an empty cache.
        mhdSendMsg = null;
		mllTaskQueue.clear();
		mlitNewTask = null;
		
		mmapCache.clear();
        
	}    
}
