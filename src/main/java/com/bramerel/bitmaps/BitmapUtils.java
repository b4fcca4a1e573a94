/*
 * Static bitmap helpers. loadScaledBitmap resolves a content URI to a file path, then
 * decodeScaledFile decodes it downsampled with a sample size and matrix-scales it so its longest
 * side matches the requested size. scaleToFit resizes a bitmap into a box keeping its aspect
 * ratio. createCircleBitmap tiles a drawable into a square and cuts it to a circle with
 * maskBitmap's DST_IN compositing. Decode failures come back as null rather than exceptions.
 */
package com.bramerel.bitmaps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

import com.menwedding.photosuit.R;

import java.io.IOException;

public class BitmapUtils {
	/**
	 * Any failure in path lookup or decoding is printed and yields null.
	 */
	public static Bitmap loadScaledBitmap(Uri uri, Context ctx, int size)
			throws IOException {
		Bitmap bitmap = null;
		try {
			bitmap = decodeScaledFile(getRealPathFromUri(uri, ctx), size);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@SuppressLint("UseValueOf")
	public static Bitmap decodeScaledFile(String path, int size) throws Exception {
		try {

			// A bounds-only decode fills outWidth and outHeight without loading pixels.
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Example: a 3000x2000 image with size 1024 gets sample size 2 and decodes to
			// 1500x1000.
			opts.inSampleSize = calculateSampleSize(op.outWidth, op.outHeight,
					size);

			Bitmap b = BitmapFactory.decodeFile(path, opts);
			if (b == null) {
				return null;
			}
			Matrix m = new Matrix();
			// 1st scaling
			if (b.getWidth() > size || b.getHeight() > size) {
				BitmapFactory.Options opts2 = computeScaledOptions(
						b.getWidth(), b.getHeight(), size);
				m.postScale((float) opts2.outWidth / (float) b.getWidth(),
						(float) opts2.outHeight / (float) b.getHeight());
			}

			int sdkVersion = new Integer(android.os.Build.VERSION.SDK)
					.intValue();

			Bitmap bb = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), m, true);

			return bb;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Options is used only to carry a width/height pair. The longer side is scaled to neededSize,
	 * and +0.5f rounds to the nearest pixel: 1000 * 0.6827 = 682.7 rounds to 683.
	 */
	private static BitmapFactory.Options computeScaledOptions(int iwidth,
			int iheight, int neededSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		float scale = 1.0f;
		if (iwidth > iheight) {
			scale = ((float) neededSize) / iwidth;
		} else if (iheight > iwidth) {
			scale = ((float) neededSize) / iheight;
		} else {
			scale = ((float) neededSize) / iwidth; // could be div by iHeight,
													// so they're square
		}
		opts.outWidth = (int) (iwidth * scale + 0.5f);
		opts.outHeight = (int) (iheight * scale + 0.5f);
		return opts;
	}

	private static int calculateSampleSize(int iwidth, int iheight,
			int neededSize) {
		// Finds the largest res with neededSize * res <= highestDim, and at least 1. Example: 3000
		// and 1024 stops at 3 (3072 > 3000) and returns 2. BitmapFactory rounds non-power-of-two
		// sample sizes down, so 3 would act as 2.
		int res = 1;
		int highestDim = Math.max(iwidth, iheight);
		for (res = 1; res < Integer.MAX_VALUE; ++res) {
			if (neededSize * res > highestDim) {
				--res;
				break;
			}
		}
		return res > 0 ? res : 1;
	}

	public static String getRealPathFromUri(Uri contentUri, Context ctx) {
		String absolutePath = null;
		try {
			// Looks the URI up through the content resolver and reads its MediaStore DATA column.
			Cursor cursor = ctx.getContentResolver().query(contentUri, null,
					null, null, null);
			// No cursor, as for URIs the resolver can't query, falls back to the URI's own path.
			if (cursor == null) {
				return contentUri.getPath();
			}
			try {
				// An empty cursor or a missing DATA column makes getString throw; finally still
				// closes the cursor and the outer catch returns the URI string.
				cursor.moveToFirst();
				int idx = cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				absolutePath = cursor.getString(idx);
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			absolutePath = contentUri.toString();
		}

		return absolutePath;
	}
	/**
	 * sf is width/height and df is height/width. Example: 2000x1000 into 1000x1000 takes the first
	 * branch and gives 1000x500. Sizes are truncated to int, and scaling is done without
	 * filtering.
	 */
	public static Bitmap scaleToFit(Bitmap src, int dstWidth, int dstHeight) {
		if (src == null) {
			return null;
		}

		float dw = dstWidth;
		float dh = dstHeight;
		float sw = src.getWidth();
		float sh = src.getHeight();
		float sf = sw / sh;
		float df = sh / sw;

		if (sw > dw) {
			float ndw = dw;
			float ndh = dw * df;

			if (ndh > dh) {
				ndh = dh;
				ndw = dh * sf;
			}

			dw = ndw;
			dh = ndh;
		} else if (sh > dh) {
			// Source taller than the box but not wider: fit the height, then cap the width.
			float ndh = dh;
			float ndw = dh * sf;

			if (ndw > dw) {
				ndw = dw;
				ndh = dw * df;
			}

			dw = ndw;
			dh = ndh;
		} else {
			// Fits smaller sources the same way: the derived side is capped at its box side too.
			if (sf > 0.75f) {
				float ndw = dw;
				float ndh = dw * df;

				if (ndh > dh) {
					ndh = dh;
					ndw = dh * sf;
				}

				dw = ndw;
				dh = ndh;
			} else if (df > 1.5f) {
				// Tall small sources are fitted by height first. Example: 300x600 into 1000x1000
				// has df 2, so it gives 500x1000.
				float ndh = dh;
				float ndw = dh * sf;

				if (ndw > dw) {
					ndw = dw;
					ndh = dw * df;
				}

				dw = ndw;
				dh = ndh;
			} else {
				float ndw = dw;
				float ndh = dw * df;

				if (ndh > dh) {
					ndh = dh;
					ndw = dh * sf;
				}

				dw = ndw;
				dh = ndh;
			}
		}

		return Bitmap.createScaledBitmap(src, (int) (dw), (int) (dh), false);
	}
	public static int dpToPx(Context context, int dp) {
		Resources r = context.getResources();
		// Uses the system display density and truncates: 150 dp at density 2.0 is 300 px.
		int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
		return px;

	}
	public static Bitmap maskBitmap(Bitmap src, Bitmap mask) {
		// The output takes src's size; the mask is drawn at (0,0) unscaled, so it should be the
		// same size.
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the src pixels already drawn only where the mask has alpha; where the mask
		// is transparent the result is transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		if(src!=null &&!src.isRecycled()){
		canvas.drawBitmap(src, 0, 0, null);
		}
		if(mask!=null && !mask.isRecycled()){
		canvas.drawBitmap(mask, 0, 0, paint);
		}
		paint.setXfermode(null);
		
		return output;
	}

	public static Bitmap createTiledBitmap(Context context,int resId,int width,int height){
		Paint p = new Paint();
		Rect rect= new Rect(0, 0, width, height);
		 BitmapFactory.Options op=new BitmapFactory.Options();
		 // inScaled false decodes the tile at its own pixel size, with no density scaling.
		 op.inScaled=false;
		// REPEAT in both directions tiles the image from the origin across the whole width x
		// height rect.
		BitmapShader shader = new BitmapShader(BitmapFactory.decodeResource(context.getResources(), resId,op), Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		p.setShader(shader);
		Bitmap bg_bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bg_bitmap);
		canvas.drawRect(rect, p);
		return bg_bitmap;
	}
	public static Bitmap createCircleBitmap(Context context,int resId){

		// 150 dp square; the circle drawable is scaled to the same size so it lines up with the
		// tiled square in maskBitmap.
		int size= BitmapUtils.dpToPx(context, 150);
		
		Bitmap bg = createTiledBitmap(context,resId, size,size);
		Bitmap c = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.circle),size,size , true);
		return maskBitmap(bg, c);
	}
}
