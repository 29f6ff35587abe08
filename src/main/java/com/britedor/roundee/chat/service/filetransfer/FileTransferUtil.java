/*
 * Helpers for file messages. They classify a path as image, video or unknown from the MIME type
 * its extension maps to, and build a JPEG thumbnail for images or videos. createThumbnail returns
 * the saved path with the bitmap's height, or null when no bitmap could be made or saving failed.
 */
package com.britedor.roundee.chat.service.filetransfer;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.webkit.MimeTypeMap;

import com.britedor.roundee.chat.service.ChatMessage.FileContentType;
import com.britedor.roundee.util.graphics.CBitmap;
import com.britedor.roundee.util.io.CFile;
import com.britedor.roundee.util.type.MediaType;

public class FileTransferUtil {

	/**
	 * Size bounds passed to CBitmap.decodedFile for image thumbnails; the video branch does not
	 * use them.
	 */
	private final static int MAX_THUMB_WIDTH = 512;
	private final static int MAX_THUMB_HEIGHT = 512;

	/**
	 * A non-static inner class, so creating one needs a FileTransferUtil instance; height is the
	 * saved bitmap's height in pixels.
	 */
	public class ThumbnailInfo {
		public String path;
		public int height;

		public ThumbnailInfo(String path, int height) {
			this.path = path;
			this.height = height;
		}
	}

	/**
	 * For example, "clip.mp4" maps to video/mp4 and gives VIDEO, while an extension with no known
	 * type gives UNKNOWN.
	 */
	public FileContentType getContentType(String path) {
		String mimeType = getMimeType(path);
		if (mimeType == null) {
			return FileContentType.UNKNOWN;
		}
		if (mimeType.startsWith("image")) {
			return FileContentType.IMAGE;
		}
		if (mimeType.startsWith("video")) {
			return FileContentType.VIDEO;
		}
		return FileContentType.UNKNOWN;
	}

	public static String getMimeType(String url) {
		String type = null;
		// Only the extension is used, and the file's contents are never read.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public ThumbnailInfo createThumbnail(FileContentType contentType, String originalPath) {
		ThumbnailInfo info = null;
		Bitmap bitmap = null;
		if (contentType == FileContentType.IMAGE) {
			bitmap = CBitmap.decodedFile(originalPath, MAX_THUMB_WIDTH, MAX_THUMB_HEIGHT, true);
		} else if (contentType == FileContentType.VIDEO) {
			bitmap = ThumbnailUtils.createVideoThumbnail(originalPath, 1);
		}

		if (bitmap != null) {
			String savePath = CFile.getFilePath(MediaType.THUMB, null);
			// Saved at JPEG quality 60; the bitmap is recycled whether or not the save works, so
			// only its height is kept.
			if (CFile.saveJpeg(bitmap, savePath, 60)) {
				info = new ThumbnailInfo(savePath, bitmap.getHeight());
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return info;
	}
}
