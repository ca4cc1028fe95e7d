/*
 * Draws a square QR image from a Base64 bit-packed dot matrix, optionally places a logo in the
 * middle, and scales the result to a requested edge. The module size comes from the screen width,
 * read from the Pacaya application's WindowManager, divided by the modules per row. A margin of
 * WIDTH_BLOCK modules surrounds the matrix on each side. Base64Utils.analyzeBitmap uses this
 * method to rebuild an image before decoding it.
 */
package com.fenvilin.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.fenvilin.library.app.Pacaya;

public class QRImgUtils {

	/**
	 * Blank margin, in modules, on each side of the matrix.
	 */
	private final static int WIDTH_BLOCK = 4;

	private static final int BLACK = 0xFF000000; // 黑色区
	private static final int WHITE = 0xFFFFFFFF; // 白色区

	/**
	 * 将base64点阵数据绘制成二维码bitmap
	 *
	 * @param width        每行的点数
	 * @param height       输出图片的宽度
	 * @param base64String 点阵数据的Base64编码
	 * @param logoBitmap   中间的图片，可为null
	 */
	public static Bitmap createBitmap(int width, float height, String base64String, Bitmap logoBitmap) {

		if (TextUtils.isEmpty(base64String)) {
			return null;
		}
		if (width < 1) {
			// Zero or negative module counts fall back to 101 modules per row.
			width = 101;
		}

		//将base64转成byte数组
		byte[] matrixByte = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);

		// Out-of-range output edges fall back to 2000 px.
		if (height > 5000 || height < 1) {
			height = 2000;
		}

		//获取Windows 宽高
		final WindowManager window = (WindowManager) Pacaya.getInstant().providerApplication().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = window.getDefaultDisplay();
		final Point point = new Point();
		display.getSize(point);

		// 准备位图
		final int widthBlock = point.x / width;

		//总大小
		final int totalSize = (width + WIDTH_BLOCK * 2) * widthBlock;

		Bitmap bm = null;
		try {
			bm = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}


		bm.eraseColor(Color.parseColor("white"));
		final Canvas canvas = new Canvas(bm);
		//开始画点

		final Paint paint = new Paint();


		// Rows are padded to whole bytes: 101 modules need 13 bytes. Module j is bit 7 − j%8 of
		// byte j/8, most significant bit first, so the data must hold width × rowBytes bytes.
		final int rowBytes = (width + 7) / 8; //行字节数

		for (int i = 0; i < width; i++) {
			final int pixY = i * rowBytes;
			for (int j = 0; j < width; j++) {
				paint.setColor((matrixByte[pixY + (j / 8)] & (1 << (7 - (j % 8)))) == 0 ? WHITE : BLACK);
				// The data row index sets the x offset and the column sets y, so each data row is
				// drawn as a vertical column.
				final int left = (i + WIDTH_BLOCK) * widthBlock;
				final int top = (j + WIDTH_BLOCK) * widthBlock;
				canvas.drawRect(left, top, left + widthBlock, top + widthBlock, paint);
			}
		}

		if (logoBitmap != null) {
			int logoWidth = logoBitmap.getWidth();
			int logoHeight = logoBitmap.getHeight();

			//让中间的图片宽高缩放为二维码的 1/3
			float scale = totalSize * 1.0F / 3 / logoWidth;
			//计算居中绘制的起始位置
			int left = (totalSize - logoWidth) / 2;
			int top = (totalSize - logoHeight) / 2;
			//缩放比例（后两个参数是缩放的中心点，即画布中间点）
			canvas.scale(scale, scale, totalSize >> 1, totalSize >> 1);
			canvas.drawBitmap(logoBitmap, left, top, null);
			// 保存图层
			canvas.save();
			canvas.restore();
		}


		// An edge of 2000 on a 1090 px image gives about 1.83; filtering is off, so module edges
		// stay sharp.
		float outputScale = height / bm.getWidth();


		final Matrix matrix = new Matrix();

		//set the imaging size
		matrix.postScale(outputScale, outputScale);

		final Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

		if (!bm.isRecycled()) {
			bm.recycle();
		}

		return scaledBitmap;

	}
}
