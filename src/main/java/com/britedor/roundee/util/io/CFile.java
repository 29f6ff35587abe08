/*
 * Static helpers for files on disk and content Uris: deleting, measuring size, deriving an
 * extension, building paths under external storage, and writing a Bitmap as JPEG or copying a
 * Uri's bytes to a path. getFilePath uses getDirPath and createDirectory so the target directory
 * exists before a caller writes to the returned path with saveJpeg or saveFile. IOExceptions are
 * logged through NLog and reported as a false result.
 */
package com.britedor.roundee.util.io;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.util.CDate;
import com.britedor.roundee.util.type.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CFile {

	public static boolean delete(final String pPath) {
		// A null path and a failed File.delete both give false, so callers cannot tell the two
		// apart.
		return pPath != null ? new File(pPath).delete() : false;
	}

	public static long length(final String pPath) {
		// -1 marks a null path, while File.length itself returns 0 for a missing file, so 0 does
		// not prove the file is empty.
		return pPath != null ? new File(pPath).length() : -1;
	}

	public static long length(final Context pContext, final Uri pUri) {
		if(pContext != null && pUri != null) {
			// file: Uris are measured on disk; any other scheme is asked through the
			// ContentResolver for its OpenableColumns.SIZE column.
			if("file".equals(pUri.getScheme())) {
				return length(pUri.getPath());
			} else {
				Cursor cursor = pContext.getContentResolver().query(pUri, new String[]{ OpenableColumns.SIZE}, null, null, null);

				if(cursor != null) {
					// Stays -1 when the query returns no rows.
					long size = -1;

					if(cursor.moveToFirst()) {
						size = cursor.getLong(0);
					}

					cursor.close();
					return size;
				}
			}
		}

		// Reached on a null context, a null Uri or a null cursor.
		return -1;
	}

	public static String getExt(final Context pContext, final Uri pUri) {
		String ext = null;

		if(pUri != null) {
			// file 스킴인 경우 경로의 마지막 마침표(.) 뒤의 문자열을 확장자명으로 사용
			if("file".equals(pUri.getScheme())) {
				final String PATH = pUri.toString();
				ext = PATH.substring(PATH.lastIndexOf('.') + 1);
			}
			// 그 외의 경우 ContentResolver의 MIME 타입에서 획득
			else if(pContext != null) {
				String type = pContext.getContentResolver().getType(pUri);

				if(type != null) {
					// The MIME subtype becomes the extension, e.g. "image/jpeg" gives "jpeg"; the
					// result stays null if the resolver reports no type.
					ext = type.substring(type.lastIndexOf('/') + 1);
				}
			}
		}

		return ext;
	}

	public static boolean createDirectory(final String pPath) {
		boolean	result = false;

		if(pPath != null) {
			File	file = new File(pPath);

			// An existing directory counts as success, since mkdirs alone returns false when the
			// directory is already there.
			if(file.isDirectory()) {
				result = true;
			} else {
				result = file.mkdirs();
			}
		}

		return result;
	}

	private static final String DIR_IMAGE = "/FMC/Images/";
	private static final String DIR_VIDEO = "/FMC/Videos/";
	private static final String DIR_THUMB = "/FMC/.Thumbnail/";

	public static String getDirPath(final MediaType pMediaType) {
		StringBuilder directoryPath = new StringBuilder();

		directoryPath.append(Environment.getExternalStorageDirectory());

		// pMediaType must not be null, because a switch on null throws NullPointerException; each
		// directory constant ends with '/', so a file name can be appended directly.
		switch(pMediaType) {
			case IMAGE: directoryPath.append(DIR_IMAGE); break;
			case VIDEO: directoryPath.append(DIR_VIDEO); break;
			case THUMB: directoryPath.append(DIR_THUMB); break;
		}

		return directoryPath.toString();
	}

	public static String getFilePath(final MediaType pMediaType, final String pExt) {
		String directoryPath = getDirPath(pMediaType);
		// Makes sure the directory exists before the path is handed out.
		createDirectory(directoryPath);

		StringBuilder filePath = new StringBuilder();
		filePath.append(directoryPath).append(CDate.fileName()).append(".");

		// A null extension defaults to "jpg", so IMAGE with null yields the Images directory, the
		// CDate.fileName() name and ".jpg".
		if(pExt == null) {
			filePath.append("jpg");
		} else {
			filePath.append(pExt);
		}

		return filePath.toString();
	}

	public static boolean saveJpeg(final Bitmap pBitmap, final String pPath, final int pQuality) {
		boolean result = false;

		if(pBitmap != null && pPath != null) {
			FileOutputStream fileOutputStream = null;

			try {
				fileOutputStream = new FileOutputStream(pPath);

				// The result is whatever Bitmap.compress reports; pQuality is the 0–100 JPEG
				// quality as Bitmap.compress defines it.
				result = pBitmap.compress(Bitmap.CompressFormat.JPEG, pQuality, fileOutputStream);
				fileOutputStream.flush();

				fileOutputStream.close();
			} catch (IOException e) {
				// Reached when the path cannot be opened or writing fails.
				NLog.e(e);
			}
		}

		return result;
	}

	public static boolean saveFile(final Context pContext, final Uri pUri, final String pPath) {
		boolean result = false;

		NLog.d("saveFile : uri = " + pUri + ", path = " + pPath);

		try {
			// A null argument skips the copy and leaves the result false.
			if(pContext != null && pUri != null && pPath != null) {
				InputStream		inputStream = pContext.getContentResolver().openInputStream(pUri);
				OutputStream	outputStream = new FileOutputStream(pPath);

				// Copies in 1 KB chunks until read returns -1 at end of stream.
				byte[]	buffer = new byte[1024];
				int		byteCount;

				while (true) {
					byteCount = inputStream.read(buffer);

					if(byteCount == -1) {
						break;
					}

					outputStream.write(buffer, 0, byteCount);
				}

				outputStream.flush();
				outputStream.close();

				inputStream.close();

				// Set only after the full copy, flush and both closes finished without an
				// IOException.
				result = true;
			}
		} catch (IOException e) {
			NLog.e(e);
		}

		return result;
	}

}
