/*
 * Copies content URIs into app files one at a time on a background AsyncTask, fed by a queue
 * guarded by _syncLock. addQueue appends an item and starts a task only when none is running; the
 * task drains the queue until it is empty, dropped or the task is cancelled, then clears
 * _copyTask. A progress dialog is shown on the UI thread around each copy, and each item's
 * listener receives the destination path. clear() cancels the task and empties and discards the
 * queue.
 */
package com.britedor.roundee.util;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.ui.dialog.CProgressBar;
import com.britedor.roundee.util.io.CFile;
import com.britedor.roundee.util.type.MediaType;

import java.util.ArrayList;
import java.util.List;

public class CopyFile {
  private Context _context;
  private CopyTask _copyTask;

  private Dialog _progressBar;

  /**
   * Guards _itemList and the task's exit, since callers add items while the background loop
   * removes them.
   */
  private final Object _syncLock;
  private List<CopyItem> _itemList;

  public interface CopyListener {
    void onOut(String filePath);
  }

  private class CopyItem {
    public MediaType _type;
    public Uri _uri;
    public CopyListener _copyListener;

    public CopyItem(MediaType t, Uri u, CopyListener c) {
      _type = t;
      _uri = u;
      _copyListener = c;
    }
  }

  public CopyFile(Context context) {
    _context = context;

    _syncLock = new Object();
    _itemList = new ArrayList<CopyItem>();
  }

  public void clear() {
    if (_copyTask != null) {
      // cancel(true) sets the flag that the loop checks before taking each next item.
      _copyTask.cancel(true);
      _copyTask = null;
    }

    synchronized (_syncLock) {
      _itemList.clear();
      _itemList = null;
    }
  }

  public void addQueue(MediaType t, Uri u, CopyListener c) {
    NLog.d("CopyFile : add = " + u);

    synchronized (_syncLock) {
      _itemList.add(new CopyItem(t, u, c));
    }

    // When a task is already running, the new item is simply picked up on its next loop pass.
    if (_copyTask == null) {
      _copyTask = new CopyTask();
      _copyTask.execute();
    }
  }

  private class CopyTask extends AsyncTask<Void, Boolean, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
      while (true) {
        CopyItem item;

        synchronized (_syncLock) {
          // Clearing _copyTask inside the same lock as the empty check lets the next addQueue
          // start a fresh task.
          if (isCancelled() || _itemList == null || _itemList.isEmpty()) {
            _copyTask = null;

            return null;
          }

          item = _itemList.remove(0);

          // Items without a type or URI are dropped and the loop moves on to the next one.
          if(item == null || item._type == null || item._uri == null) {
            continue;
          }
        }

        // The copy runs outside the lock so that new items can be queued meanwhile
        if(_context != null) {
          // true shows the progress dialog and false removes it; both run on the UI thread through
          // onProgressUpdate.
          publishProgress(true);
          // The destination path is built from the media type and the extension read from the
          // source URI.
          String filePath = CFile.getFilePath(item._type, CFile.getExt(_context, item._uri));
          CFile.saveFile(_context, item._uri, filePath);
          publishProgress(false);

          if(item._copyListener != null) {
            item._copyListener.onOut(filePath);
          }
        }
      }
    }

    @Override
    protected void onProgressUpdate(Boolean... values) {
      // Any dialog already shown is dismissed first, so at most one is open at a time.
      if (_progressBar != null) {
        _progressBar.dismiss();
        _progressBar = null;
      }

      if (values != null && values[0]) {
        _progressBar = CProgressBar.show(_context);
      }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // Closes a dialog still open when the loop ends, for example after the last copy.
      if (_progressBar != null) {
        _progressBar.dismiss();
        _progressBar = null;
      }
    }
  }
}
