/*
 * Converts image files and Base64 strings to bitmaps and back, re-encoding them as JPEG, and reads
 * QR codes from bitmaps. bitmapToBase64 depends on compressImage to downsample the image before
 * encoding it. The two-argument base64ToBitmap reuses the one-argument decode, then lowers the
 * JPEG quality until the output fits a kilobyte limit. analyzeBitmap first draws a packed dot
 * matrix with QRImgUtils.createBitmap and then decodes it, while parsePic decodes an existing
 * bitmap. Most failures are printed and returned as null; readStream instead throws to its caller.
 */
package com.fenvilin.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvilin.library.gazxing.core.BinaryBitmap;
import com.fenvilin.library.gazxing.core.DecodeHintType;
import com.fenvilin.library.gazxing.core.MultiFormatReader;
import com.fenvilin.library.gazxing.core.RGBLuminanceSource;
import com.fenvilin.library.gazxing.core.common.i;
import com.fenvilin.library.gazxing.core.qrcode.QRCodeReader;
import com.fenvilin.library.utils.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Base64Utils {

	/**
	 * 将图片文件压缩后转成Base64字符串
	 */
	public static String bitmapToBase64(String fileName) {

		// Stays null when the file can't be decoded as an image or when encoding throws.
		String result = null;
		ByteArrayOutputStream baos = null;


		try {
			Bitmap bitmap = compressImage(fileName);

			if (bitmap != null) {
				LogUtils.log("newbitmap", "" + bitmap.getByteCount());
			}

			if (bitmap != null) {
				baos = new ByteArrayOutputStream();

				// Quality 100 means the only size reduction comes from the sampling in
				// compressImage.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				// Base64.DEFAULT wraps its output into lines, so the returned string contains
				// newline characters.
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Covers the path where an exception skipped the close inside the try; closing a
			// ByteArrayOutputStream has no effect, so doing it twice does no harm.
			if (baos != null) {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 图片压缩
	 */
	public static Bitmap compressImage(String filePath) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels; for an
		// unreadable file both are -1.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);
		int minSide = Math.min(options.outHeight, options.outWidth);

		// A shorter side of 100 px or less, including the -1 of an unreadable file, gets factor 2.
		// Larger images aim the shorter side at about 100 px: 1080×1920 gives 1080/100 = 10.8,
		// truncated to 10. The decoder may round this down to a power of two.
		int sampleSize = 2;
		if (minSide > 100) {
			sampleSize = (int) (minSide / 100f);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;

		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 将Base64编码转换成Bitmap
	 */
	public static Bitmap base64ToBitmap(String data) {
		byte[] bitmapArray;
		// Throws IllegalArgumentException on malformed Base64; decodeByteArray returns null when
		// the bytes are not an image.
		bitmapArray = Base64.decode(data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
	}

	/**
	 * 将Base64编码的图片压缩到指定大小(KB)以内后重新编码
	 */
	public static String base64ToBitmap(String data, int size) {
		Bitmap bitmap = base64ToBitmap(data);
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// The first pass is at quality 100; each further pass uses 95, 90 and so on down to 5,
			// then stops even if the image is still too large. The test uses whole kilobytes, so
			// with size 50 any output below 51×1024 bytes passes.
			int options = 95;
			while (baos.toByteArray().length / 1024 > size) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				if (options <= 5) {
					break;
				}
				options -= 5;
			}
			byte[] bitmapBytes = baos.toByteArray();
			return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
		}
		return null;
	}

	/**
	 * Doubles the factor while the halved dimensions, divided by it, still reach the requested
	 * size. For 4000×3000 with 1000×1000 requested, the halves are 2000 and 1500: factor 1 passes,
	 * but at 2 the value 750 fails, so the result is 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqHeight) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while (halfWidth / inSampleSize >= reqHeight && halfHeight / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 解析二维码图片
	 * @param size        二维码码值的尺寸
	 * @param base64String 二维码点阵的Base64数据
	 * @param heightValue 生成图片的宽度
	 */
	public static String analyzeBitmap(int size, String base64String, int heightValue) {
		// Returns before any rendering or screen access is done.
		if (TextUtils.isEmpty(base64String)) {
			return null;
		}
		try {
			// size is the number of modules per row and heightValue is the output edge in pixels,
			// as QRImgUtils.createBitmap takes them.
			Bitmap src = QRImgUtils.createBitmap(size, heightValue, base64String, null);

			MultiFormatReader reader = new MultiFormatReader();
			// Restricts decoding to the union of three format collections through the
			// POSSIBLE_FORMATS hint.
			Hashtable hints = new Hashtable<>(2);
			Vector decodeFormats = new Vector<>();
			decodeFormats.addAll(com.fenvilin.library.gazxing.b.b.b);
			decodeFormats.addAll(com.fenvilin.library.gazxing.b.b.c);
			decodeFormats.addAll(com.fenvilin.library.gazxing.b.b.d);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			reader.setHints(hints);

			// Any exception, including one for finding no code, ends in the catch below and a null
			// result.
			return reader.b(new BinaryBitmap(new i(new com.fenvilin.library.gazxing.a.b(src)))).getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取InputStream到字节数组（byte[]）
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks until read returns -1. Both streams are then closed, so the
		// caller's stream is unusable afterwards; if read throws, neither is closed.
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();
		return outStream.toByteArray();
	}


	public static String parsePic(Bitmap bitmap) {
		Hashtable<DecodeHintType, String> hints = null;
		String result = null;
		if (bitmap == null) {
			return null;
		}
		hints = new Hashtable<>();
		// Makes decoded byte segments be read as UTF-8 text.
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// getPixels fills one packed ARGB int per pixel in row order, with stride equal to width.
		int[] data = new int[width * height];
		bitmap.getPixels(data, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, data);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new i(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			// Tries only QR codes, unlike analyzeBitmap, which tries several formats.
			result = reader.decode(binaryBitmap, hints).getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
