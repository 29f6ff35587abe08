/*
 * Loads thumbnails for image views off the UI thread and keeps them in an LRU cache keyed by path
 * type plus path data. decodeShow draws the cached bitmap or a placeholder at once. It then
 * records the request in a map keyed by view and starts one background task if none is running.
 * The task drains that map under _syncLock, decodes and rounds any missing bitmap, and hands each
 * request back to the UI thread, which redraws only views not queued again in the meantime. Call
 * remove when done: it stops the task and recycles the cached bitmaps.
 */
package com.britedor.roundee.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.util.data.ViewData;
import com.britedor.roundee.util.graphics.CBitmap;
import com.britedor.roundee.util.graphics.CSize;
import com.britedor.roundee.util.io.CFile;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.type.MediaType;
import com.britedor.roundee.util.type.PathType;
import com.britedor.roundee.util.view.CView;
import com.britedor.roundee.util.view.CViewGroup;

import java.util.HashMap;

public class ThumbCache {
    private LruCache<String, Bitmap> _lruCache;
    private Context _context;
    /**
     * Pending requests, one per view. A later request for the same view replaces the earlier one,
     * so a reused view only loads its newest data. Guarded by _syncLock because the background
     * task removes from it.
     */
    private HashMap<ImageView, ViewData> _mapQueue;
    private ThumbTask _thumbTask;
    private boolean _isRemoved;
    private final Object _syncLock;
    /**
     * Decode bounds in pixels, converted from the dp sizes passed to the constructor. They are
     * also the upper clamp in calViewSize.
     */
    private final int _MAX_W;
    private final int _MAX_H;
    /**
     * Pixel value of 100 dp, used as the minimum side for image views and as the size of the
     * missing-file placeholder; _DP_120 is the video minimum.
     */
    private final int _DP_050;
    private final int _DP_120;

    public ThumbCache(Context context, int cacheMax, float dpMaxW, float dpMaxH) {
        _context = context;
        _mapQueue = new HashMap<>();
        _syncLock = new Object();

        _MAX_W = CUtil.getPx(_context, dpMaxW);
        _MAX_H = CUtil.getPx(_context, dpMaxH);
        _DP_050 = CUtil.getPx(_context, 100.0f);
        _DP_120 = CUtil.getPx(_context, 120.0f);

        _lruCache = new LruCache<String, Bitmap>(cacheMax) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each bitmap weighs 1, so cacheMax caps the number of thumbnails rather than
                // their memory. With cacheMax 20, the 21st put evicts the least recently used
                // entry.
                return 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only remove() recycles: an entry evicted for room or replaced may still be
                // drawn by a view on screen.
                if (oldValue != null && _isRemoved) {
                    oldValue.recycle();
                }
            }
        };
    }

    /**
     * Cancels the task, drops pending requests and empties the cache. _isRemoved must be set
     * before evictAll, or entryRemoved would leave the evicted bitmaps unrecycled.
     */
    public void remove() {
        if (_thumbTask != null) {
            _thumbTask.cancel(true);
        }
        if (_mapQueue != null) {
            _mapQueue.clear();
        }
        if (_lruCache != null) {
            _isRemoved = true;
            _lruCache.evictAll();
        }
    }

    private void putCache(String filePath, Bitmap bitmap) {
        if (_lruCache != null && filePath != null && bitmap != null) {
            _lruCache.put(filePath, bitmap);
        }
    }

    private Bitmap getCache(String filePath) {
        return _lruCache != null && filePath != null ? _lruCache.get(filePath) : null;
    }

    /**
     * Resource, contact and photo IDs travel as their decimal string, and the task parses them
     * back with Integer.parseInt.
     */
    public void decodeShow(ImageView imageView, MediaType mediaType, PathType pathType, int pathData) {
        decodeShow(imageView, mediaType, pathType, Integer.toString(pathData));
    }

    public void decodeShow(ImageView imageView, MediaType mediaType, PathType pathType, String pathData) {
        if (imageView != null) {
            ViewData info = new ViewData(imageView, mediaType, pathType, pathData);
            // Updates the view at once from the cache or with a placeholder, even while the decode
            // is still pending.
            showBitmap(info);
            synchronized (_syncLock) {
                if (_mapQueue != null) {
                    _mapQueue.put(info._imageView, info);
                }
            }

            // Only one task runs at a time. The task clears _thumbTask when it finds the queue
            // empty, so the next call starts a fresh one.
            if (_thumbTask == null) {
                _thumbTask = new ThumbTask();
                _thumbTask.execute();
            }
        }
    }

    private void showBitmap(ViewData info) {
        if (info != null && info._imageView != null) {
            // The cache key is the path type's string form followed by the path data, so the same
            // data under two path types is cached separately.
            Bitmap bitmap = getCache(info._pathType + info._pathData);
            if (bitmap != null) {
                // A cached thumbnail is drawn as the background, so the foreground drawable is
                // cleared and the view is resized to the adjusted bitmap size.
                info._imageView.setImageDrawable(null);
                CView.setBackground(_context, info._imageView, bitmap);
                CViewGroup.setSize(info._imageView, calViewSize(info._mediaType, bitmap.getWidth(), bitmap.getHeight()));

            } else {
                int resourceId;
                // Path data that CFile reports as shorter than 1 byte gets the no-image
                // placeholder in a fixed square. Otherwise a default placeholder is shown, sized
                // like the coming thumbnail.
                if (CString.isExist(info._pathData) && CFile.length(info._pathData) < 1) {
                    resourceId = info._mediaType == MediaType.IMAGE ? R.drawable.non_img : R.drawable.video_non_img;
                    CViewGroup.setSize(info._imageView, _DP_050, _DP_050);
                } else {
                    resourceId = info._mediaType == MediaType.IMAGE ? R.drawable.img_default : R.drawable.video_img;
                    if (CString.isExist(info._pathData) && info._pathType == PathType.FILE_PATH) {
                        // For files, only the bounded dimensions are read, so the placeholder
                        // already takes the size the decoded thumbnail will get.
                        CViewGroup.setSize(info._imageView, calViewSize(info._mediaType, CBitmap.onlySize(info._pathData, _MAX_W, _MAX_H)));
                    } else {
                        CViewGroup.setSize(info._imageView, calViewSize(info._mediaType, _MAX_W, _MAX_H));
                    }
                }

                info._imageView.setImageResource(resourceId);
                info._imageView.setBackgroundResource(R.drawable.imgbox);
            }
        }
    }

    private CSize calViewSize(MediaType mediaType, CSize size) {
        return size != null ? calViewSize(mediaType, size._pxW, size._pxH) : null;
    }

    /**
     * Scales by the larger of the two rates so both sides reach the minimum (100 dp for images,
     * 120 dp for videos), then clamps each side to the max. With minimum 100 and max 300, a 50x200
     * bitmap gives rateW 2 and rateH 0.5, so it scales to 100x400 and the height clamps to 300. A
     * bitmap that already meets the minimum on both sides is returned unchanged. A non-positive
     * side yields the minimum square.
     */
    private CSize calViewSize(MediaType mediaType, int bitmapW, int bitmapH) {
        int minimumW = _DP_050;
        int minimumH = _DP_050;
        if (mediaType == MediaType.VIDEO) {
            minimumW = _DP_120;
            minimumH = _DP_120;
        }

        CSize result;
        if (bitmapW < 1 || bitmapH < 1) {
            result = new CSize(minimumW, minimumH);
        } else if (minimumW <= bitmapW && minimumH <= bitmapH) {
            result = new CSize(bitmapW, bitmapH);
        } else {
            float rateW = (float) minimumW / (float) bitmapW;
            float rateH = (float) minimumH / (float) bitmapH;
            int resultW;
            int resultH;
            if (rateW > rateH) {
                resultW = (int) ((float) bitmapW * rateW);
                resultH = (int) ((float) bitmapH * rateW);
            } else {
                resultW = (int) ((float) bitmapW * rateH);
                resultH = (int) ((float) bitmapH * rateH);
            }
            if (resultW > _MAX_W) {
                resultW = _MAX_W;
            }
            if (resultH > _MAX_H) {
                resultH = _MAX_H;
            }
            result = new CSize(resultW, resultH);
        }

        return result;
    }

    /**
     * Background loop that serves queued requests until the queue is empty or the task is
     * cancelled. Each progress update carries a finished request to the UI thread.
     */
    private class ThumbTask extends AsyncTask<Void, ViewData, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            while (true) {
                ViewData info;
                synchronized (_syncLock) {
                    if (isCancelled()) {
                        _thumbTask = null;
                        return null;
                    } else if (_mapQueue == null || _mapQueue.isEmpty()) {
                        _thumbTask = null;
                        return null;
                    }

                    // Takes whichever view the HashMap iterates first, so requests are served in
                    // no set order.
                    ImageView key = _mapQueue.keySet().iterator().next();
                    if (key == null) {
                        continue;
                    }
                    // The request is removed before decoding. A new request for this view that
                    // arrives during the decode lands in the map again, which makes
                    // onProgressUpdate skip this older result.
                    info = _mapQueue.remove(key);
                    if (info == null || info._pathType == null || CString.isEmpty(info._pathData)) {
                        continue;
                    }
                }

                // Decoding runs outside the lock, so decodeShow on the UI thread does not wait on
                // slow I/O.
                Bitmap bitmap = getCache(info._pathType + info._pathData);
                if (bitmap == null) {
                    switch (info._pathType) {
                        case FILE_PATH:
                            bitmap = CBitmap.decodedFile(info._pathData, _MAX_W, _MAX_H, false);
                            break;

                        case RESOURCE_ID:
                            // An unparsable ID is logged and stays 0, and 0 is still passed to the
                            // decoder.
                            int resourceId = 0;
                            try {
                                resourceId = Integer.parseInt(info._pathData);
                            } catch (NumberFormatException nfe) {
                                NLog.e(nfe);
                            }

                            bitmap = CBitmap.decodedResource(_context, resourceId, _MAX_W, _MAX_H);
                            break;

                        case CONTACT_ID:
                            int contactID = 0;
                            try {
                                contactID = Integer.parseInt(info._pathData);
                            } catch (NumberFormatException nfe) {
                                NLog.e(nfe);
                            }

                            bitmap = CBitmap.contactPhoto(_context, contactID, _MAX_W, _MAX_H, false);
                            break;

                        case PHOTO_ID:
                            int photoID = 0;
                            try {
                                photoID = Integer.parseInt(info._pathData);
                            } catch (NumberFormatException nfe) {
                                NLog.e(nfe);
                            }

                            bitmap = CBitmap.contactThumb(_context, photoID, _MAX_W, _MAX_H);
                            break;
                    }
                    // Corners are rounded before caching, so a cache hit needs no further work;
                    // putCache skips a null result.
                    putCache(info._pathType + info._pathData, CBitmap.roundBitmap(bitmap, 4));
                }
                // Published even when the bitmap was already cached, so a view queued while
                // another request decoded the same path still gets drawn.
                publishProgress(info);
            }
        }

        @Override
        protected void onProgressUpdate(ViewData... values) {
            // Runs on the UI thread; once remove has cancelled the task, nothing more is drawn.
            if (values != null && !isCancelled()) {
                ViewData curInfo = null;
                ViewData oldInfo = values[0];

                synchronized (_syncLock) {
                    if (_mapQueue != null) {
                        curInfo = _mapQueue.get(oldInfo._imageView);
                    }
                }

                // Only show if the view has not been re-queued with newer data
                if (curInfo == null) {
                    showBitmap(oldInfo);
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            cancel(true);
        }
    }
}
