/*
 * Shows one image full screen and closes on any touch. The image source comes from the first of
 * five intent extras found, checked in a fixed order, and is loaded into the ImageView by xUtils
 * BitmapUtils.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ImageShowActivity extends Activity {
	@ViewInject(R.id.iv_shower)private ImageView iv_shower;
	String big_img;
	Intent getInten;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_shower);
		// 可以用xUtils 方式实例化
		ViewUtils.inject(this);
		
		getInten=this.getIntent();
		// Only the first key present is used; if none is present, big_img stays null when passed
		// to display.
		if(getInten.hasExtra("shifu_img")){
			big_img=getInten.getStringExtra("shifu_img");
		}
		else if(getInten.hasExtra("guzhang_img")){
			big_img=getInten.getStringExtra("guzhang_img");
		}
		else if(getInten.hasExtra("liaotian_tupian")){
			big_img=getInten.getStringExtra("liaotian_tupian");
		}
		else if(getInten.hasExtra("cl_img")){
			big_img=getInten.getStringExtra("cl_img");
		}
		else if(getInten.hasExtra("pz_img")){
			big_img=getInten.getStringExtra("pz_img");
		}			
		BitmapUtils bt=new BitmapUtils(this);
		bt.display(iv_shower, big_img);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
