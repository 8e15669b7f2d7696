/*
 * Shows one photo from the static bitmap list, chosen by the "ID" extra, with a back button that
 * just closes the screen.
 */
package zentebex;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import zentebex.weixiushang.R;

/**
 * 查看已选的报修照片：显示第"ID"张，点"返回"回去。
 * 照片列表 bitmap 由报修页面拥有并维护(它按下标同时删除自己的几个列表)，这里不删也不回收。
 */
public class PhotoActivity extends Activity {

	/** 已选照片的原图，和报修页面的缩略图、文件路径按下标一一对应 */
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		ImageView photo_image = (ImageView) findViewById(R.id.photo_image);

		// The index defaults to 0 when the caller passes no "ID"; it must be within the list size.
		int index = getIntent().getIntExtra("ID", 0);
		// An empty list closes the screen at once, before the back button is wired or any image is
		// set.
		if (bitmap.isEmpty()) {
			finish();
			return;
		}
		findViewById(R.id.photo_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		photo_image.setImageBitmap(bitmap.get(index));
	}
}
