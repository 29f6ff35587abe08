package com.britedor.nxerfmc.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;

/**
 * Static helpers that decode an image at reduced resolution and then scale it to an exact size.
 * Every decode path returns null on bad input instead of throwing.
 */
public class NBitmap
{
	/**
	 * Contacts 에서 습득한 이미지를 Bitmap 객체로 획득
	 *
	 * @param context
	 * @param imageId
	 * @param reqWidth
	 * @param reqHeight
	 * @param isPrimary true : 전화번호에 대한 기본 사진, false : 주소록 기본 사진 id != 주소록 ID
	 *
	 * @return w_size, h_size 에 대해 지정된 sampling 기준값에 근접한 비트맵을 반환함
	 */
	public static Bitmap contactPhoto(Context context, int imageId, int reqWidth, int reqHeight, boolean isPrimary)
	{
		Bitmap bitmap = null;
		InputStream is = null;

		// Ids below 1 are rejected before the content resolver is queried.
		if ((context == null) || (imageId < 1))
			return bitmap;

		try
		{
			// set Options
			is = NInputStream.contactPhoto(context.getContentResolver(), imageId, isPrimary);
			if (is == null)
			{
				return null;
			}

			// set Options
			BitmapFactory.Options options = getOptions(is);
			is.close();

			NGraphicUtility.ExSize size = NGraphicUtility.getSizeCalulate(options.outWidth, options.outHeight, reqWidth, reqHeight);
			// A non-positive target size means there is nothing to decode, so the method returns
			// null before the full decode.
			if ((size.width < 1) || (size.height < 1))
				return bitmap;

			// Sampling only brings the decode close to the target size. createScaledBitmap below
			// fixes the exact width and height.
			options.inSampleSize = NGraphicUtility.inSampleSize(options.outWidth, options.outHeight, size.width, size.height);
			options.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel and has no alpha. A 100x100 image takes 20,000 bytes
			// instead of 40,000 with ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// creat bitmap
			is.reset(); //rerset - auto flush
			Bitmap stampBitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();

			if (stampBitmap != null)
			{
				// With filter set to false, scaling uses nearest-neighbour sampling.
				Bitmap sampledStamp = Bitmap.createScaledBitmap(stampBitmap, size.width, size.height, false);

				// createScaledBitmap may hand back the same instance when the size already
				// matches. Recycling it in that case would destroy the result.
				if (sampledStamp != stampBitmap)
				{
					recycle(stampBitmap);
					stampBitmap = sampledStamp;
				}

				// bitmap is assigned only at the end, so any exception above leaves the result
				// null.
				bitmap = stampBitmap;
			}
		}
		catch (Exception e)
		{
			NLog.e(e);
		}

		return bitmap;
	}

	/**
	 * Same flow as contactPhoto, but the stream comes from the thumbnail keyed by photoId.
	 */
	public static Bitmap contactThumbnail(Context context, int photoId, int reqWidth, int reqHeight)
	{
		Bitmap bitmap = null;
		InputStream is = null;

		if ((context == null) || (photoId < 1))
			return bitmap;

		try
		{
			// set Options
			is = NInputStream.contactThumbnail(context.getContentResolver(), photoId);
			if (is == null)
			{
				return null;
			}
			// set Options
			BitmapFactory.Options options = getOptions(is);
			is.close();

			NGraphicUtility.ExSize size = NGraphicUtility.getSizeCalulate(options.outWidth, options.outHeight, reqWidth, reqHeight);
			if ((size.width < 1) || (size.height < 1))
				return bitmap;

			options.inSampleSize = NGraphicUtility.inSampleSize(options.outWidth, options.outHeight, size.width, size.height);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// creat bitmap
			is.reset(); //rerset - auto flush
			Bitmap stampBitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();

			if (stampBitmap != null)
			{
				Bitmap sampledStamp = Bitmap.createScaledBitmap(stampBitmap, size.width, size.height, false);

				if (sampledStamp != stampBitmap)
				{
					recycle(stampBitmap);
					stampBitmap = sampledStamp;
				}

				bitmap = stampBitmap;
			}
		}
		catch (Exception e)
		{
			NLog.e(e);
		}

		return bitmap;
	}

	// /////////////////////////////////////////////
	/**
	* Android SDK 에서 resource 에 따라 적절한 size 의 Bitmap 을 생성하는 메소드
	*
	* @param filePath
	* @param reqWidth
	* @param reqHeight
	*
	* @return w_size, h_size 에 대해 지정된 sampling 기준값에 근접한 비트맵을 반환함
	*/
	public static Bitmap decodeFilePath(String filePath, int reqWidth, int reqHeight)
	{
		Bitmap bitmap = null;

		if (filePath == null)
			return bitmap;

		// set Options
		BitmapFactory.Options options = getOptions(filePath);
		NGraphicUtility.ExSize size = NGraphicUtility.getSizeCalulate(options.outWidth, options.outHeight, reqWidth, reqHeight);

		if ((size.width < 1) || (size.height < 1))
			return bitmap;

		options.inSampleSize = NGraphicUtility.inSampleSize(options.outWidth, options.outHeight, size.width, size.height);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 16bit color

		// creat bitmap
		Bitmap orgBitmap = BitmapFactory.decodeFile(filePath, options);

		// change sized bitmap
		if (orgBitmap != null)
		{
			Bitmap sampledBitmap = Bitmap.createScaledBitmap(orgBitmap, size.width, size.height, false);

			if (sampledBitmap != orgBitmap)
			{
				recycle(orgBitmap);
				orgBitmap = sampledBitmap;
			}


			bitmap = orgBitmap;
		}

		return bitmap;
	}

	/**
	 * @param filePath
	 *
	 * @return
	 */
	public static BitmapFactory.Options getOptions(String filePath)
	{
		// get options and bounds
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, the decode call returns null and only fills the out fields.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);

		return options;
	}

	public static BitmapFactory.Options getOptions(InputStream is)
	{
		// get options and bounds
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(is, null, options);

		return options;
	}

	public static BitmapFactory.Options getOptions(Resources res, int resource_id)
	{
		// get options and bounds
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(res, resource_id, options);

		return options;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	 * Resource 이미지를 Resource 정보를 사용해 Bitmap 으로 제작
	 *
	 * @param res
	 * @param resource_id
	 * @param reqWidth
	 * @param reqHeight
	 *
	 * @return
	 */
	public static Bitmap decodeResouce(Resources res, int resource_id, int reqWidth, int reqHeight)
	{
		Bitmap bitmap = null;

		// Resource ids are positive, so 0 or a negative id returns null.
		if ((res == null) || (resource_id < 1))
			return bitmap;

		// get options
		BitmapFactory.Options options = getOptions(res, resource_id);
		NGraphicUtility.ExSize size = NGraphicUtility.getSizeCalulate(options.outWidth, options.outHeight, reqWidth, reqHeight);

		if ((size.width < 1) || (size.height < 1))
			return bitmap; // may be not access resource

		options.inSampleSize = NGraphicUtility.inSampleSize(options.outWidth, options.outHeight, size.width, size.height);

		// set options
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 16bit color

		// creat bitmap
		Bitmap orgBitmap = BitmapFactory.decodeResource(res, resource_id, options);

		// change sized bitmap
		if (orgBitmap != null)
		{
			Bitmap sampledBitmap = Bitmap.createScaledBitmap(orgBitmap, size.width, size.height, false);

			if (sampledBitmap != orgBitmap)
			{
				recycle(orgBitmap);
				orgBitmap = sampledBitmap;
			}

			bitmap = orgBitmap;
		}

		return bitmap;
	}

	// /////////////////////////////////////////////
	// ////////////////////
	// Bitmap Recycle
	// ////////////////////
	public static void recycle(Bitmap bitmap)
	{
		// Null is tolerated, so callers can pass results that may have failed to decode.
		if (bitmap != null)
		{
			bitmap.recycle();
		}
	}

	// //////////////////////
	// Bitmap Manipulate
	// //////////////////////

	// 사각형 둥굼
	public static Bitmap roundBitmap(Bitmap org_bitmap, int r)
	{
		Bitmap res = null;

		// When r is 0, the input is returned as-is; it is neither copied nor recycled.
		if ((org_bitmap == null) || (r == 0))
			return org_bitmap;

		Bitmap src = org_bitmap;
		int width = src.getWidth();
		int height = src.getHeight();
		// ARGB_8888 is needed because the cut corners must be transparent, and RGB_565 has no
		// alpha.
		Bitmap des = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(des);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		canvas.drawARGB(0, 0, 0, 0);
		// Only the alpha of this paint matters, since it draws the opaque rounded mask. The RGB
		// value is discarded by SRC_IN.
		canvas.drawRoundRect(rectF, r, r, paint);
		// SRC_IN keeps bitmap pixels only where the mask is opaque, which leaves the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);

		// des is always newly created, so the input is always recycled. Callers must not use
		// org_bitmap afterwards.
		if (des != org_bitmap)
		{
			recycle(src);
		}
		res = des;

		return res;
	}
}
