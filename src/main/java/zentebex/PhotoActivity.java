package zentebex;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import zentebex.weixiushang.R;

/**
 * 查看已选的报修照片：从第"ID"张开始显示，可前后翻看。
 * 照片列表 bitmap 由报修页面拥有并维护(它按下标同时删除自己的几个列表)，这里不删也不回收。
 * 用 startActivityForResult 打开时显示"删除"，点它返回 RESULT_OK 和要删的下标"ID"，由调用者删除。
 */
public class PhotoActivity extends Activity {

	/** 已选照片的原图，和报修页面的缩略图、文件路径按下标一一对应 */
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();

	private int index;
	private ImageView photo_image;
	private TextView photo_index;
	private Button photo_prev;
	private Button photo_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		photo_image = (ImageView) findViewById(R.id.photo_image);
		photo_index = (TextView) findViewById(R.id.photo_index);
		photo_prev = (Button) findViewById(R.id.photo_prev);
		photo_next = (Button) findViewById(R.id.photo_next);
		Button photo_del = (Button) findViewById(R.id.photo_del);

		index = getIntent().getIntExtra("ID", 0);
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
		photo_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index--;
				showPhoto();
			}
		});
		photo_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index++;
				showPhoto();
			}
		});
		// 只有要结果的调用者才能删除
		if (getCallingActivity() != null) {
			photo_del.setVisibility(View.VISIBLE);
			photo_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("ID", index);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
		showPhoto();
	}

	/** 显示第index张和"第几张/共几张" */
	private void showPhoto() {
		if (index >= bitmap.size()) {
			index = bitmap.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		photo_image.setImageBitmap(bitmap.get(index));
		photo_index.setText((index + 1) + "/" + bitmap.size());
		photo_prev.setEnabled(index > 0);
		photo_next.setEnabled(index < bitmap.size() - 1);
	}
}
