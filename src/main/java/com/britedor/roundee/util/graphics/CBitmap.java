/*
 * Loads bitmaps from contact photos, contact data rows, files and resources, fitting each into a
 * requested pixel box, and post-processes bitmaps by rotating them or clipping them to rounded or
 * circular shapes. Every loader uses the same two-pass pattern: decode only the bounds, compute a
 * fitted size with decodeSize and a subsampling factor with sampleSize, decode again subsampled in
 * RGB_565, then scale to the exact fitted size. Intermediate bitmaps are recycled once a distinct
 * result exists, and the transform methods recycle their input when they return a different
 * bitmap, so callers must keep only the returned one.
 */
package com.britedor.roundee.util.graphics;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.britedor.nxerfmc.util.NLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CBitmap {
    /**
     * Returns null when the context is missing, the id is below 1, the contact has no photo, the
     * fitted size has a non-positive side, or an IOException occurs (logged); highRes is only
     * passed on to openContactPhoto.
     */
    public static Bitmap contactPhoto(Context context, int contactId, int pxW, int pxH, boolean highRes) {
        Bitmap bitmap = null;

        if(context != null && 1 <= contactId) {
            try {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                InputStream inputStream = openContactPhoto(context, uri, highRes);
                if(inputStream != null) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, option);
                    CSize size = decodeSize(option.outWidth, option.outHeight, pxW, pxH);
                    // A non-positive side, for example when the bounds pass could not read the
                    // image, skips the second decode.
                    if(1 <= size._pxW && 1 <= size._pxH) {
                        option.inSampleSize = sampleSize(option.outWidth, option.outHeight, size._pxW, size._pxH);
                        option.inJustDecodeBounds = false;
                        // RGB_565 uses half the memory of ARGB_8888 and drops alpha.
                        option.inPreferredConfig = Bitmap.Config.RGB_565;
                        // The stream must be reopened because the bounds pass already consumed it.
                        inputStream.close();
                        inputStream = openContactPhoto(context, uri, highRes);
                        Bitmap tempBitmap = inputStream != null ? BitmapFactory.decodeStream(inputStream, null, option) : null;
                        if(inputStream != null) { inputStream.close(); }
                        if(tempBitmap != null) {
                            // Subsampling only lands near the target, so this final unfiltered
                            // scale produces the exact fitted size.
                            bitmap = Bitmap.createScaledBitmap(tempBitmap, size._pxW, size._pxH, false);
                            if(bitmap != tempBitmap) { tempBitmap.recycle(); }
                        }
                    } else {
                        inputStream.close();
                    }
                }
            } catch (IOException e) { NLog.e(e); bitmap = null; }
        }
        return bitmap;
    }

    /**
     * Below API 14 the overload without highRes is used, so the flag has no effect there.
     */
    private static InputStream openContactPhoto(Context context, Uri uri, boolean highRes) {
        if(Build.VERSION.SDK_INT < 14) {
            return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
        } else {
            return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri, highRes);
        }
    }

    /**
     * Reads image bytes from the "data15" column of the data row with the given id and decodes
     * them like contactPhoto. The cursor can be closed before decoding because the bytes are
     * already held in an array.
     */
    public static Bitmap contactThumb(Context context, int dataId, int pxW, int pxH) {
        Bitmap bitmap = null;

        if(context != null && 1 <= dataId) {
            try {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                Cursor cursor = context.getContentResolver().query(uri, new String[] { "data15" }, null, null, null);
                if(cursor != null) {
                    InputStream inputStream = null;
                    if(cursor.moveToFirst()) {
                        byte[] data = cursor.getBlob(0);
                        if(data != null) { inputStream = new ByteArrayInputStream(data); }
                    }
                    cursor.close();
                    if(inputStream != null) {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, option);
                        CSize size = decodeSize(option.outWidth, option.outHeight, pxW, pxH);
                        if(1 <= size._pxW && 1 <= size._pxH) {
                            option.inSampleSize = sampleSize(option.outWidth, option.outHeight, size._pxW, size._pxH);
                            option.inJustDecodeBounds = false;
                            option.inPreferredConfig = Bitmap.Config.RGB_565;
                            // Rewinds the in-memory stream for the second pass; a
                            // ByteArrayInputStream can restart from the beginning, whereas the
                            // contact photo stream has to be reopened.
                            inputStream.reset();
                            Bitmap tempBitmap = BitmapFactory.decodeStream(inputStream, null, option);
                            inputStream.close();
                            if(tempBitmap != null) {
                                bitmap = Bitmap.createScaledBitmap(tempBitmap, size._pxW, size._pxH, false);
                                if(bitmap != tempBitmap) { tempBitmap.recycle(); }
                            }
                        } else {
                            inputStream.close();
                        }
                    }
                }
            } catch (IOException e) { NLog.e(e); bitmap = null; }
        }
        return bitmap;
    }

    /**
     * Same two-pass decode for a file path. When orientation is true, the EXIF rotation from
     * getDegree is applied after scaling, so the fit is computed on the unrotated image and a 90
     * or 270 degree result has its sides swapped.
     */
    public static Bitmap decodedFile(String filePath, int pxW, int pxH, boolean orientation) {
        Bitmap bitmap = null;

        if(filePath != null) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, option);
            CSize size = decodeSize(option.outWidth, option.outHeight, pxW, pxH);
            if(1 <= size._pxW && 1 <= size._pxH) {
                option.inSampleSize = sampleSize(option.outWidth, option.outHeight, size._pxW, size._pxH);
                option.inJustDecodeBounds = false;
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap tempBitmap = BitmapFactory.decodeFile(filePath, option);
                if(tempBitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(tempBitmap, size._pxW, size._pxH, false);
                    if(bitmap != tempBitmap) { tempBitmap.recycle(); }
                    if(orientation) { bitmap = rotate(bitmap, getDegree(filePath)); }
                }
            }
        }
        return bitmap;
    }

    /**
     * Resource ids below 1 return null; otherwise this is the same two-pass decode as decodedFile,
     * without rotation.
     */
    public static Bitmap decodedResource(Context context, int resourceId, int pxW, int pxH) {
        Bitmap bitmap = null;

        if(context != null && 1 <= resourceId) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resourceId, option);
            CSize size = decodeSize(option.outWidth, option.outHeight, pxW, pxH);
            if(1 <= size._pxW && 1 <= size._pxH) {
                option.inSampleSize = sampleSize(option.outWidth, option.outHeight, size._pxW, size._pxH);
                option.inJustDecodeBounds = false;
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, option);
                if(tempBitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(tempBitmap, size._pxW, size._pxH, false);
                    if(bitmap != tempBitmap) { tempBitmap.recycle(); }
                }
            }
        }
        return bitmap;
    }

    /**
     * Reports the fitted size of a file without decoding its pixels; a null path returns the
     * requested box as is. If the file cannot be read, the bounds are returned as the decoder left
     * them, without fitting.
     */
    public static CSize onlySize(String filePath, int pxW, int pxH) {
        CSize onlySize;

        if(filePath != null) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, option);
            onlySize = decodeSize(option.outWidth, option.outHeight, pxW, pxH);
        } else { onlySize = new CSize(pxW, pxH); }

        return onlySize;
    }

    /**
     * Rotates about the centre; createBitmap sizes the result to the rotated bounds, so 90 and 270
     * swap width and height. A null bitmap or a zero angle returns the input; otherwise the input
     * is recycled when a new bitmap comes back.
     */
    public static Bitmap rotate(Bitmap bitmap, int angle) {
        if(bitmap != null && angle != 0) {
            int pxW = bitmap.getWidth();
            int pxH = bitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.setRotate(angle, ((float) pxW) / 2.0f, ((float) pxH) / 2.0f);

            Bitmap retBitmap = Bitmap.createBitmap(bitmap, 0, 0, pxW, pxH, matrix, false);
            if(retBitmap != bitmap) {
                bitmap.recycle();
                bitmap = retBitmap;
            }
        }
        return bitmap;
    }

    //Rounded Bitmap
    public static Bitmap roundBitmap(Bitmap bitmap, int roundPixel) {
        // Draws an opaque rounded rectangle onto a cleared ARGB_8888 canvas, then draws the source
        // with SRC_IN, so source pixels survive only inside that shape; the paint colour serves
        // only as the mask. The corner radius is roundPixel on both axes, and a zero radius
        // returns the input untouched.
        Bitmap retBitmap = bitmap;

        if(bitmap != null && roundPixel != 0) {
            int pxW = bitmap.getWidth();
            int pxH = bitmap.getHeight();

            retBitmap = Bitmap.createBitmap(pxW, pxH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(retBitmap);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, pxW, pxH);

            paint.setAntiAlias(true);
            paint.setColor(0xff424242);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(new RectF(rect), roundPixel, roundPixel, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            if(retBitmap != bitmap) { bitmap.recycle(); }
        }
        return retBitmap;
    }

    //Circle Bitmap
    public static Bitmap circleBitmap(Bitmap bitmap) {
        // Same masking as roundBitmap but with a circle centred in the bitmap, with radius half
        // the width. A 100x60 bitmap gets radius 50, so the canvas edges clip the circle at top
        // and bottom. Null input returns null.
        Bitmap retBitmap = null;

        if(bitmap != null) {
            int pxW = bitmap.getWidth();
            int pxH = bitmap.getHeight();

            retBitmap = Bitmap.createBitmap(pxW, pxH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(retBitmap);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, pxW, pxH);

            paint.setAntiAlias(true);
            paint.setColor(0xff424242);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(pxW / 2, pxH / 2, pxW / 2, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            if(retBitmap != bitmap) { bitmap.recycle(); }
        }
        return retBitmap;
    }

    //Scaled Size
    private static CSize decodeSize(int outPxW, int outPxH, int pxW, int pxH) {
        // Fits the source into the pxW by pxH box keeping its aspect ratio, dividing both sides by
        // the larger overshoot ratio; sources already inside the box keep their size and are never
        // enlarged. Example: 4000x3000 into 800x800 gives rateW 5 and rateH 3.75, so both sides
        // divide by 5, giving 800x600.
        int width, height;

        width = outPxW;
        height = outPxH;
        if(outPxW > pxW || outPxH > pxH) {
            float rateW = ((float) outPxW) / ((float) pxW);
            float rateH = ((float) outPxH) / ((float) pxH);
            if(rateW > rateH) {
                width = (int) (((float) outPxW) / rateW);
                height = (int) (((float) outPxH) / rateW);
            } else {
                width = (int) (((float) outPxW) / rateH);
                height = (int) (((float) outPxH) / rateH);
            }
        }

        return new CSize(width, height);
    }

    //Scaled Sample Size
    private static int sampleSize(int outPxW, int outPxH, int pxW, int pxH) {
        // Divides one source side by the matching target side and rounds: the height when the
        // source is wider than tall, otherwise the width. Continuing 4000x3000 toward 800x600, the
        // width is larger, so the factor is round(3000/600) = 5. With a fitted size as the target
        // each ratio is at least 1, so the factor is at least 1.
        int inSampleSize = 1;

        if(outPxW > pxW || outPxH > pxH) {
            inSampleSize = outPxW > outPxH
                    ? Math.round(((float) outPxH) / ((float) pxH))
                    : Math.round(((float) outPxW) / ((float) pxW));
        }
        return inSampleSize;
    }

    //Picture Rotate Angle
    public static int getDegree(String file) {
        // Maps the EXIF orientation tag to the degrees that rotate expects: 90, 180 or 270. A
        // missing tag, normal or mirrored orientations, and a logged IOException all give 0.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(file);
            int iorientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (iorientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:break;
            }
        } catch (IOException e) { NLog.e(e); }
        return degree;
    }
}
