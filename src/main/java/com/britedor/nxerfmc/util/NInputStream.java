/*
 * Opens contact images as InputStreams from the contacts provider. It returns either a full photo
 * by contact id, or a thumbnail read from the photo blob of a data row. Either method returns null
 * when the resolver is null or no image is found, and the caller owns the returned stream.
 */
package com.britedor.nxerfmc.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class NInputStream {
	
	public static InputStream contactPhoto(ContentResolver contentResolver, int dataID, boolean isHiRes) {
		InputStream result = null;
		
		if(contentResolver != null) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, dataID);
			if(uri != null) {
				// Below API 14 the overload without the high-resolution flag is called, so isHiRes
				// has no effect there.
				if(android.os.Build.VERSION.SDK_INT < 14) {
					result = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
				} else {
					result = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, isHiRes);
				}
			}
		}
		return result;
	}
	
	public static InputStream contactThumbnail(ContentResolver contentResolver, int photoId) {
		InputStream result = null;
		
		if(contentResolver != null) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
			if(uri != null) {
				String[] projection = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO};
				// Only the first row's photo column is read. The blob is copied into an in-memory
				// stream, so the cursor can be closed before returning.
				Cursor cursor = contentResolver.query(uri, projection, null, null, null);
				
				if (cursor != null) {
				    if (cursor.moveToFirst()) {
				        byte[] imageBuf = cursor.getBlob(0);
				        if (imageBuf != null) {
				            result = new ByteArrayInputStream(imageBuf);
				        }
				    }
				    cursor.close();
				}
			}
		}
		return result;
	}
	
}
