/*
 * Loads rounded thumbnails for ImageViews on a background worker and keeps them in an
 * entry-counted LRU cache. The contactId, filePath and photoId calls wrap the request in a
 * ViewInfo and hand it to loadThumbnail. That method shows a cached drawable or the placeholder
 * icon at once, queues the request in mQueueing keyed by its view, and starts the single worker if
 * none is running. The worker takes queued requests one at a time under mSyncLock, decodes them by
 * PathType at the pixel size fixed in the constructor, rounds and caches the result, then
 * publishes it. The UI side displays a result only if no newer request for that view is waiting,
 * and remove() clears the queue, cancels the worker and empties the cache.
 */
package com.britedor.nxerfmc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class NThumbnailCache {
    /**
     * Default capacity, counted in entries rather than bytes because sizeOf returns 1 for every
     * entry.
     */
    private static final int CACHE_MAX = 50;

    private Context mContext = null;
    /**
     * A later request for the same ImageView replaces the earlier one before the worker reaches
     * it; both the UI thread and the worker touch this map under mSyncLock.
     */
    private HashMap<ImageView, ViewInfo> mQueueing = null;
    private LruCache<String, BitmapDrawable> mLruCache = null;
    /**
     * The running worker; loadThumbnail starts a new one only while this is null, and the worker
     * resets it when its loop ends.
     */
    private NaAsyncTask mAsyncTask = null;
    // for thumbnail display
    private final Object mSyncLock;
    /**
     * Pixel size computed once from the dp arguments; every decode is requested at this width and
     * height.
     */
    private final NGraphicUtility.ExSize mViewSize;
    private final int mPxRadius;

    // A pending thumbnail request for one ImageView
    public class ViewInfo {
        public ImageView mView = null;
        public PathType mType = PathType.ContactId;
        public String mPath = null;
        public int mIcon = 0;
        /**
         * mPath holds either a file path or the decimal text of an id, and together with mType it
         * forms the cache key.
         */
        public ViewInfo(ImageView view, PathType fromPath, int icon, String path) {
            mView = view;
            mType = fromPath;
            mPath = path;
            mIcon = icon;
        }
        public ViewInfo(ImageView view, PathType fromPath, int icon, int contactId){
            this(view, fromPath, icon, Integer.toString(contactId));
        }
    }

    public  NThumbnailCache(Context context, float dpWidth, float dpHeight) {
        this(context, CACHE_MAX, dpWidth, dpHeight, 4.0f); // Radius 4.0
    }

    public NThumbnailCache(Context context, int maxSize, float dpWidth, float dpHeight, float dpRadius) {
        this.mContext = context;
        this.mQueueing = new HashMap<>();
        this.mSyncLock = new Object();
        this.mViewSize = new NGraphicUtility.ExSize(
                NUtility.getPx(context, dpWidth),
                NUtility.getPx(context, dpHeight)
        );
        this.mPxRadius = NUtility.getPx(context, dpRadius);

        this.mLruCache = new LruCache<String, BitmapDrawable>(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return 1; // The cache size will be measured in number of entries.
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        BitmapDrawable oldValue, BitmapDrawable newValue) {
                // A bitmap replaced in the cache is recycled here; evicted bitmaps may still be
                // shown in a view, so they are left to the garbage collector.
                if (oldValue != null && !evicted) {
                    Bitmap bitmap = oldValue.getBitmap();
                    if (bitmap != null)
                        bitmap.recycle();
                }
            }
        };
    }

    /**
     * Drops pending requests, cancels the worker and empties the cache.
     */
    public void remove() {
        NLog.d("remove");
        synchronized (mSyncLock) {
            if (mQueueing != null) mQueueing.clear();
        }
        // The worker checks isCancelled at the top of each loop, and the UI runnable also skips
        // display once cancelled.
        if (mAsyncTask != null) mAsyncTask.cancel(true);
        if (mLruCache != null) mLruCache.evictAll();
    }

    private void putCache(String key, BitmapDrawable drawable) {
        if (mLruCache == null || key == null || drawable == null) return;
        mLruCache.put(key, drawable);
    }

    private BitmapDrawable getCache(String key) {
        if (mLruCache == null || key == null) return null;
        return mLruCache.get(key);
    }

    public enum PathType {
        ContactId, FilePath, PhotoId
    }

    public void contactId(ImageView imageView, int icon, int contactId) {
        loadThumbnail(new ViewInfo(imageView, PathType.ContactId, icon, contactId));
    }

    public void filePath(ImageView imageView, int icon, String path) {
        loadThumbnail(new ViewInfo(imageView, PathType.FilePath, icon, path));
    }

    public void photoId(ImageView imageView, int icon, int photoId) {
        loadThumbnail(new ViewInfo(imageView, PathType.PhotoId, icon, photoId));
    }

    private void loadThumbnail(ViewInfo info)  {
        if (info == null || info.mView == null) return;

        // Key is the enum name joined to the path, e.g. ContactId with id 12 gives "ContactId12",
        // so the same number under different types is cached separately.
        BitmapDrawable thumbDrawable = getCache(info.mType + info.mPath);
        if (thumbDrawable != null) {
            info.mView.setBackgroundResource(0);
            info.mView.setImageDrawable(thumbDrawable);
        } else {
            // Placeholder icon stays until the worker publishes a result for this view.
            info.mView.setBackgroundResource(info.mIcon);
            info.mView.setImageDrawable(null);
        }

        synchronized (mSyncLock) {
            // Queued even on a cache hit; the worker then finds the drawable in the cache and
            // publishes without decoding.
            if (mQueueing != null) mQueueing.put(info.mView, info);
        }

        if (mAsyncTask == null) {
            mAsyncTask = new NaAsyncTask();
            mAsyncTask.execute();
        }
    }

    private class NaAsyncTask extends AsyncTask<Void, ViewInfo, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for(;;) {
                if (isCancelled()) break;
                if (mQueueing == null || mQueueing.isEmpty()) break;

                ImageView view = null;
                ViewInfo info = null;
                synchronized (mSyncLock) {
                    if (mQueueing.isEmpty()) break;
                    // Takes whichever entry the HashMap iterates first, so requests are not served
                    // in call order.
                    Map.Entry<ImageView, ViewInfo> item = mQueueing.entrySet().iterator().next();
                    if (item != null) {
                        view = item.getKey();
                        info = item.getValue();
                        // Removed before decoding, so a request queued again for this view during
                        // decoding stays in the map and keeps this older result from being shown.
                        mQueueing.remove(view);
                    }
                }
                Context context = mContext;
                if (info == null || context == null) continue;
                // An earlier request with the same key may already have filled the cache, so
                // decoding is skipped.
                BitmapDrawable thumbDrawable = getCache(info.mType + info.mPath);
                if (thumbDrawable != null) {
                    publishProgress(info);
                    continue;
                }
                Bitmap thumbnail = null;
                switch (info.mType) {
                    case ContactId: {
                        int contactId = 0;
                        try {
                            // A non-numeric path is logged and leaves the id at 0, which is still
                            // passed on.
                            contactId = Integer.parseInt(info.mPath);
                        } catch (NumberFormatException e) {
                            NLog.e(e);
                        }
                        thumbnail = NBitmap.contactPhoto(context, contactId,
                                mViewSize.width, mViewSize.height, false);
                    } break;
                    case FilePath: {
                        thumbnail = NBitmap.decodeFilePath(info.mPath,
                                mViewSize.width, mViewSize.height);
                    } break;
                    case PhotoId: {
                        int photoId = 0;
                        try {
                            photoId = Integer.parseInt(info.mPath);
                        } catch (NumberFormatException e) {
                            NLog.e(e);
                        }
                        thumbnail = NBitmap.contactThumbnail(context, photoId,
                                mViewSize.width, mViewSize.height);
                    } break;
                }

                // When decoding yields null nothing is cached, but the request is still published
                // so the view keeps its placeholder icon.
                if (thumbnail != null) {
                    // round bitmap
                    thumbnail = NBitmap.roundBitmap(thumbnail, mPxRadius);
                    // set to cache
                    thumbDrawable = new BitmapDrawable(context.getResources(), thumbnail);
                    putCache(info.mType + info.mPath, thumbDrawable);
                }

                publishProgress(info);
            }
            mAsyncTask = null;
            return null;
        }

        @Override
        protected void onProgressUpdate(ViewInfo... values) {
            if (values == null) return; // it's not possible but needed checking
            final ViewInfo oldInfo = values[0];

            Context context = mContext;
            // Display happens only through an Activity context; with any other Context the result
            // just stays cached until the view is requested again.
            if (context instanceof Activity) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (oldInfo == null) return;
                        if (isCancelled()) return;
                        ViewInfo curInfo;
                        synchronized (mSyncLock) {
                            // A non-null entry means the view was requested again after this
                            // result was taken off the queue.
                            curInfo = mQueueing.get(oldInfo.mView);
                        }
                        if (curInfo == null) { // no newer request is queued for this view
                            displayView(oldInfo);
                        }
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            this.cancel(true);
        }

        private void displayView(ViewInfo info) {
            if (info == null || info.mView == null) return;

            // Reads the cache again rather than carrying the drawable, falling back to the icon
            // when decoding failed or the entry was evicted meanwhile.
            BitmapDrawable thumbDrawable = getCache(info.mType + info.mPath);
            if (thumbDrawable != null) {
                info.mView.setBackgroundResource(0);
                info.mView.setImageDrawable(thumbDrawable);
            } else {
                info.mView.setBackgroundResource(info.mIcon);
                info.mView.setImageDrawable(null);
            }
        }
    }
}
