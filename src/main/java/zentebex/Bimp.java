/*
 * Image helpers for repair photos: loading a local file as a Bitmap, and drawing a scaled copy
 * clipped to rounded corners.
 */
package zentebex;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 报修照片的图片工具：读本地图片文件，做圆角缩略图
 */
public class Bimp {

	/** 读本地图片文件，文件不存在或不是图片时返回null */
	public static Bitmap getLoacalBitmap(String path) {
		// A null path or a missing file returns null before decoding; BitmapFactory.decodeFile
		// also returns null for data it cannot decode.
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 把图片缩放成 width x height 的圆角图片(新建一张，原图不变；没有原图时是空白图) */
	public static Bitmap createFramedPhoto(int width, int height, Bitmap image,
			int radius) {
		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, width, height);
		// The rounded rectangle is painted first as a mask. With SRC_IN, the image drawn next
		// keeps only the pixels inside it, which leaves the corners transparent.
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (image != null) {
			// A null source rectangle takes the whole image and stretches it to width x height, so
			// the aspect ratio is not kept.
			canvas.drawBitmap(image, null, new Rect(0, 0, width, height), paint);
		}
		return output;
	}
}
