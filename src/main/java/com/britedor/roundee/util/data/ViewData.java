/*
 * Holds what is needed to load media into an ImageView: the target view, the media kind, how the
 * path is read, and the path text. The int constructor stores an id as decimal text, so both
 * constructors share one string field.
 */
package com.britedor.roundee.util.data;

import android.widget.ImageView;

import com.britedor.roundee.util.type.MediaType;
import com.britedor.roundee.util.type.PathType;

public class ViewData {
    public ImageView _imageView;
    public MediaType _mediaType;
    public PathType _pathType;
    public String _pathData;

    public ViewData(ImageView imageView, MediaType mediaType, PathType pathType, int dataId) {
        this(imageView, mediaType, pathType, Integer.toString(dataId));
    }

    public ViewData(ImageView imageView, MediaType mediaType, PathType pathType, String dataPath) {
        this._imageView = imageView;

        this._mediaType = mediaType;
        // A null media type falls back to IMAGE, so _mediaType is never null after construction;
        // the other fields are stored as given, nulls included.
        if(this._mediaType == null) { this._mediaType = MediaType.IMAGE; }

        this._pathType = pathType;
        this._pathData = dataPath;
    }
}
