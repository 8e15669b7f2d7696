/*
 * Collects a technician's subsidy amounts, a free-text description and up to seven cropped photos
 * for one repair order, then posts them to the server. onCreate injects the views, builds the
 * photo grid with a fixed "add" entry at position 0, and fetches the order details to show its
 * totals. Tapping the add entry leads through camera or gallery to a crop step, and
 * onActivityResult records the cropped file's path in drr and its bitmap in photo. onResume then
 * appends that bitmap to imageItem, so grid positions from 1 upward follow drr one index behind.
 * Submitting sends the three text fields and every path in drr as one multipart POST.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.PhotoActivity;
import zentebex.common.Common;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交资料界面
 */
public class PriceSubActivity extends Activity implements  AdapterView.OnItemClickListener{

	//返回
	@ViewInject(R.id.btn_return)
    private TextView btn_return;
	//打开自主报价
	@ViewInject(R.id.ray_main03)
	private RelativeLayout ray_main03;
	//自主报价的布局 一开始设为隐藏 
	@ViewInject(R.id.lay_selfquotedprice)
	private LinearLayout lay_selfquotedprice;
	//是否为打开状态
    private Boolean is_openselfprice=false;
	//维修总价
	@ViewInject(R.id.tv_totalamount)
	private TextView tv_totalamount;
	//维修项目
	@ViewInject(R.id.tv_repaircategory)
	private TextView tv_repaircategory;
	//上门费
	@ViewInject(R.id.tv_doorcost)
	private TextView tv_doorcost;
	//补贴项目   
	@ViewInject(R.id.tv_repaircost)
	private TextView tv_repaircost;
	
	//补贴总价
	@ViewInject(R.id.tv_partscost)
    private TextView tv_partscost;
	
    //点击选择图片
    @ViewInject(R.id.img_pricture)
    private ImageView img_pricture;
    
    //自主报价展开/收起图标
    @ViewInject(R.id.tv_openselfquotedprice)
    private TextView tv_openselfquotedprice;
    //跳转到照相机
    @ViewInject(R.id.btn_photograph)
    private ImageView btn_photograph;
    @ViewInject(R.id.selectimg_horizontalScrollView)
    private HorizontalScrollView selectimg_horizontalScrollView;
    //确定提交
    @ViewInject(R.id.btn_suresubmit)
    private Button btn_suresubmit;
    
    //输入选项
    //工时补贴
    @ViewInject(R.id.et_sitecharge)
    private EditText et_sitecharge;
	private String str_sitecharge;
	//材料补贴金额
	@ViewInject(R.id.et_repaircost)
	private EditText et_repaircost;
	private String str_repaircost;
	//自主报价金额
	@ViewInject(R.id.et_partscost)
	private EditText et_partscost;
	private String str_partscost;
    	    
    /**
     * Order id taken from the launching Intent in getData and appended to the order-detail request
     * path.
     */
    String repair_id;
    /**
     * userId and password come from the Intent extras "u" and "password". Both feed Common.toSign
     * for every request signature, and userId also goes into each URL path.
     */
    String userId;
    String password;
    /**
     * String form of value, restored from saved state.
     */
    String str_value;
    Intent getIntent;
    /**
     * Placeholder image for the grid's add entry.
     */
    Bitmap bmp ;
    
    /**
     * Grid rows, each a map whose "itemImage" key holds a Bitmap. Index 0 is always the add entry.
     */
    private ArrayList<HashMap<String, Object>> imageItem;
    private SimpleAdapter simpleAdapter; // 适配器
    private HashMap<String, Object> map;

	/**
	 * Hands the newly cropped bitmap from onActivityResult to onResume, which adds it to the grid
	 * and resets it to null.
	 */
	Bitmap photo;
	
	String TAG =PriceSubActivity.class.getName();
	
	/**
	 * Static list whose bitmaps are recycled in onDestroy.
	 */
	private static List<Bitmap> bmp1 =new ArrayList<Bitmap>();
	
	/**
	 * Paths of cropped photo files, sent as "file[]" parts on submit. The photo at grid position p
	 * has its path at index p - 1.
	 */
	private List<String> drr = new ArrayList<String>();

	/**
	 * First ten digits of the millisecond clock, which are whole seconds while the clock value has
	 * 13 digits. The request methods compute their own fresh copy instead.
	 */
	private String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);

	private Common common;
	
	@ViewInject(R.id.noScrollgridview)
	private GridView noScrollgridview;

	/**
	 * Formats the current time into the name of each crop output file.
	 */
	private SimpleDateFormat sDateFormat;


	private Uri photoUri;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 图片裁切
	/**
	 * File name on the external storage root that the camera is told to write its full-size photo
	 * to.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	File file = null;
	/**
	 * Uri of that camera output file. It is saved in onSaveInstanceState so it survives the
	 * activity being recreated while the camera is open.
	 */
	private Uri value ;
	//点击事件
	@OnClick(value={R.id.btn_return,R.id.ray_main03,R.id.btn_suresubmit})
	 private void btn_uploadpicture(View v){
		// Bound by ViewUtils.inject to the three ids listed in @OnClick.
		switch(v.getId()){
		case R.id.btn_return:
			finish();
			break;
		//打开和隐藏自主报价
		case R.id.ray_main03:
		    Resources res = getResources();
			// Each tap flips the self-quote panel between VISIBLE and GONE, swaps the arrow icon
			// between up and down, and keeps is_openselfprice in step.
			if(is_openselfprice==false){
				//设置为可见
				lay_selfquotedprice.setVisibility(View.VISIBLE);
				Drawable drawable = res.getDrawable(R.drawable.ico_up);
				tv_openselfquotedprice.setBackgroundDrawable(drawable);
				is_openselfprice=true;
			}
			else{
				lay_selfquotedprice.setVisibility(View.GONE);
				Drawable drawable = res.getDrawable(R.drawable.ico_down);
				tv_openselfquotedprice.setBackgroundDrawable(drawable);
				is_openselfprice=false;
			}
			break;
        //确定交资料	
		case R.id.btn_suresubmit:

			// A fresh timestamp is taken for each submit because the server signature q is
			// computed from it.
			String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);

			String  url = "https://www.repairservice.example/AppApi" +
					"/set_check_result" +
					"/client_type/android" +
					"/t/" + timestamp +
					"/u/" + userId +
					"/q/" + Common.toSign(userId, password, timestamp);

			// The text fields are sent exactly as typed, so an empty field goes as an empty
			// string.
			RequestParams params = new RequestParams();
			params.addBodyParameter("work_subsidy", et_sitecharge.getText().toString());
			params.addBodyParameter("material_subsidy", et_repaircost.getText().toString());
			params.addBodyParameter("detail_description", et_partscost.getText().toString());
			// Each photo adds a "file_type" part followed by a "file[]" part. Two photos give the
			// order file_type, file, file_type, file.
			for(int j = 0; j <drr.size() ; j++){
				params.addBodyParameter("file_type", "检测照片");
				params.addBodyParameter("file[]", new File(drr.get(j)));
			}

			HttpUtils http= new HttpUtils();

			// The request is asynchronous and its callbacks only show a toast. The screen stays
			// open, and drr and the grid are left as they are.
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					Toast.makeText(PriceSubActivity.this, "提交失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// Shows the server's "info" text. A body that is not JSON, or that has no
						// "info" key, lands in the catch and shows the network-failure toast.
						Toast.makeText(PriceSubActivity.this, new JSONObject(responseInfo.result).getString("info"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Toast.makeText(PriceSubActivity.this, "提交失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			});
		  break;
		}
	}

	
   //点击加号时 
	private void getPicture() {
		// checkSDcard has already shown its own toast when storage is unavailable.
		if (!checkSDcard())
			return;
		String[] selectPicTypeStr = { "照相机", "相册", };
		// Not cancelable, so only an item or the cancel button closes the dialog.
		new AlertDialog.Builder(this).setCancelable(false)
				.setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into selectPicTypeStr: 0 opens the camera and 1 opens
						// the gallery.
						switch (which) {
						case 0:
							openCarcme();
							break;
						case 1:
							chosePic();
							break;
						}
					}
				}).setNegativeButton("取消", null).show();

	}
	 //打开相机
    protected void openCarcme() {
		//临时保存的照片文件
    	value=Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), PHOTO_FILE_NAME));
		// EXTRA_OUTPUT makes the camera write the full image to value rather than return a
		// thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, value);
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
    //打开相册 - 图片
	protected void chosePic() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) { // 取消拍照、选图或裁剪时不裁剪，也不记下图片
			return;
		}
		switch (requestCode) {
		//拍照
		case PHOTO_REQUEST_CAMERA:
			  // This photoUri is overwritten when the crop result arrives. What gets cropped is
			  // tempFile, the same file openCarcme passed to the camera.
			  SharedPreferences  pref1 = getSharedPreferences("temp1",   
					     Context.MODE_PRIVATE);  
		    String uri1 = pref1.getString("tempuri1", "");
		    photoUri = Uri.parse(uri1);
			
			tempFile = new File(Environment.getExternalStorageDirectory(),
					PHOTO_FILE_NAME);
			//裁剪拍摄的照片
			crop(Uri.fromFile(tempFile));
			break;
		case PHOTO_REQUEST_GALLERY:
			// A gallery result normally carries the picked Uri. Without data, the camera output
			// Uri is cropped instead.
			if (data != null){
				Uri uri = data.getData();
				crop(uri);	
			}
			else crop(value);
			break;
		//裁剪图片
		case PHOTO_REQUEST_CUT:
			// crop() stored the target path under "temp"/"tempuri" before launching. The path goes
			// into drr here; when the crop wrote no file there, the returned bitmap is written to it
			// below.
			SharedPreferences  pref = getSharedPreferences("temp",   
	                Context.MODE_PRIVATE);  
	         // 使用getString方法获得value，注意第2个参数是value的默认值   
	    String uri = pref.getString("tempuri", "");  
		drr.add(uri);
		photoUri = Uri.parse(uri);
		Log.i(TAG,"photoUri------>  "+ photoUri);
		// decodeFile returns null when the crop wrote nothing to that path or the file can't be
		// decoded, which leaves photo null for the fallback below.
		if (photoUri != null) {
			photo = BitmapFactory.decodeFile(photoUri.getPath());	
			}
        //文件中没有图片时，从返回数据中取裁剪结果
        if (photo == null && data != null) {
            // The crop Intent set "return-data", so the cropped bitmap can come back under the
            // "data" extra.
            Bundle extra = data.getExtras();
            if (extra != null) {
                photo = (Bitmap) extra.get("data");
                try {
                    // Writes that bitmap as a quality-100 JPEG to the path already added to drr,
                    // so the upload finds a file there.
                    FileOutputStream stream = new FileOutputStream(photoUri.getPath());
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            	}
        	  }
			break;
		default:
			break;
		}

		// super is called after every handled case, including cases that returned nothing usable.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 裁剪图片方法实现
	@SuppressLint("SimpleDateFormat")
	private void crop(Uri uri) {

		try {
			// 裁剪后保存到文件中
     		sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			// The pattern gives a 14-digit name, to which ".JPEG" is added. Two crops started
			// within the same second get the same path.
			String address = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			SharedPreferences prefs = getSharedPreferences("temp",MODE_PRIVATE); 
			// commit writes synchronously, so the path is stored before the crop activity starts
			// and can be read back in onActivityResult.
			prefs.edit().putString("tempuri", FileUtils.SDPATH + address+".JPEG").commit();
			 
			// Asks for a 1:1 crop scaled to 250 by 250 with the bitmap returned in the result. No
			// output Uri is passed, which is why onActivityResult may write the file itself.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 250);
			intent.putExtra("outputY", 250);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);	
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

// 获取SD卡信息
	@SuppressLint("InlinedApi")
	public final boolean checkSDcard() {
		// Returns true only when the storage state equals MEDIA_MOUNTED. Read-only or removed
		// storage returns false and shows a toast.
		boolean flag = true;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能",
					Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.act_pricesubsidies);
		// The injected fields are null until this call, so it must come before initViewAndData.
		ViewUtils.inject(this);
		initViewAndData();
        getData();
		
	}
   //获取订单详情
	private void getData() {  
			
		getIntent = getIntent();
		repair_id =getIntent.getStringExtra("repair_id");
        
		userId = getIntent.getStringExtra("u");
		password = getIntent.getStringExtra("password");
		// Signed the same way as the submit request, from userId, password and this seconds
		// timestamp.
		String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);

		String  str_url=
				"https://www.repairservice.example/"+"/AppApi"+"/order_detail"+
						"/client_type/android"+"/t/"+ timestamp +"/u/"+userId+"/q/"+Common.toSign(userId,password,timestamp)+
						"/repair_id/"+repair_id;

		HttpUtils http_get = new HttpUtils();
		
		// An asynchronous GET. Its callbacks run on the main thread, which is why they can set
		// text views directly.
		http_get.send(HttpRequest.HttpMethod.GET, str_url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(PriceSubActivity.this, "获取失败，请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							// Status "1" fills the five summary fields from "info". Any other
							// status shows the server's "info" message. A missing key throws
							// JSONException, which leads to the failure toast.
							if (jo.getString("status").equals("1")) {
								JSONObject jo_info = jo.getJSONObject("info");
								tv_totalamount.setText(jo_info.getString("total"));
								tv_repaircategory.setText(jo_info.getString("fault_detail"));
								tv_doorcost.setText(jo_info.getString("door_price"));
								tv_repaircost.setText(jo_info.getString("work_subsidy"));
								tv_partscost.setText(jo_info.getString("parts_price"));
							} else {
								Toast.makeText(PriceSubActivity.this,
										jo.getString("info"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PriceSubActivity.this,
									"获取失败，请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}
        });
	}
	//初始化适配器
	  private void initViewAndData() {
		    
	    	// Creates the add entry, which is always imageItem index 0.
	    	common=new Common();
		    bmp = BitmapFactory.decodeResource(getResources(),R.drawable.ico_img02);  
		    imageItem= new ArrayList<HashMap<String, Object>>();
		     HashMap<String, Object> map = new HashMap<String, Object>();
		     map.put("itemImage", bmp);//添加图片增加按钮
		     imageItem.add(map);

	            simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.item_pricesub_grida,
	                new String[] {"itemImage"}, new int[] {R.id.item_grida_image});

	        // A plain SimpleAdapter cannot put a Bitmap into an ImageView. This binder sets it
	        // directly and returns false for anything else, so the default binding handles it.
	        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						{
		                        if(view instanceof ImageView && data instanceof Bitmap){  
		                            ImageView i = (ImageView)view;  
		                            i.setImageBitmap((Bitmap) data);  
		                            return true;  
		                        }
						return false;  
						}
					}
		        });
	        
	        noScrollgridview.setAdapter(simpleAdapter);
	        // Clicks go to onItemClick: position 0 adds a photo, and any other position asks
	        // whether to remove that photo.
	        noScrollgridview.setOnItemClickListener(this);
		}
	 
	//监听 删除和拍照按钮
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		   // 8 entries means the add entry plus 7 photos. At that size the add entry only shows the
		   // toast; a photo can still be removed.
		   if (position == 0 && imageItem.size() == 8) {
		    Toast.makeText(this, "图片数7张已满",Toast.LENGTH_SHORT).show();
		   }else if (position == 0) {
		     // Fewer than seven photos so far, so the picker is offered.
		     getPicture();
		   }else{
				dialog(position);
		   }
		  }
	
	//Resume 重新加载Bitmap 进适配器
	@Override
    protected void onResume() {
		super.onResume();
        // When returning from the crop, Android calls onActivityResult before onResume, so a newly
        // cropped photo is ready here.
        if (photo != null) 
        {  
            map = new HashMap<String, Object>();  
            map.put("itemImage", photo);  
            imageItem.add(map);  
        	
            // The adapter is rebuilt over the same list with the same binder. Clearing photo
            // afterwards stops a later resume from adding the same bitmap again.
            simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.item_pricesub_grida,
    	             new String[] {"itemImage"}, new int[] {R.id.item_grida_image});

            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
 					@Override
 					public boolean setViewValue(View view, Object data, String textRepresentation) {
 						{
 		                        if(view instanceof ImageView && data instanceof Bitmap){  
 		                            ImageView i = (ImageView)view;  
 		                            i.setImageBitmap((Bitmap) data);  
 		                            return true;  
 		                        }
 						return false;  
 						}
 					}
 		        });
     
    	    noScrollgridview.setAdapter(simpleAdapter);
    		simpleAdapter.notifyDataSetChanged();
    		photo=null;

        }
    }
 
    //调用onSaveInstanceState，存储图片信息
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
            // Saves the grid rows, the panel visibility and open flag, and the camera Uri when one
            // exists.
            outState.putSerializable("message", imageItem);
            outState.putInt("lay_selfquotedprice",lay_selfquotedprice.getVisibility());
            outState.putBoolean("is_openselfprice", is_openselfprice);
            if(value!=null){
                outState.putString("value", value.toString());
            }

    }

    //调用onRestoreInstanceState，恢复图片状态
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageItem = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("message");
        savedInstanceState.getInt("lay_selfquotedprice",lay_selfquotedprice.getVisibility());
        is_openselfprice=savedInstanceState.getBoolean("is_openselfprice",is_openselfprice);
        // Restores the camera Uri so a gallery result without data can still fall back to it after
        // recreation.
        if(savedInstanceState.getString("value")!=null){
            str_value = savedInstanceState.getString("value");
            value=Uri.parse(str_value);

          }

    }
    
	

	//删除图片弹出的对话框
	 protected void dialog(final int position) {
		 // Confirmation dialog. Only a confirm removes both the grid entry and its path; cancel
		 // just closes it.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage("确认移除这张图片吗？");  
		builder.setTitle("提示");  
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
		{  
		     public void onClick(DialogInterface dialog, int which) 
		     {  
		         dialog.dismiss();           
		         // Only positions of 1 or more reach here, so the add entry at 0 is never removed.
		         // The photo at position has its path at position - 1 in drr.
		         imageItem.remove(position);
		         drr.remove(position - 1);
		  	     simpleAdapter.notifyDataSetChanged();  
		     }  
		  });  
		  builder.setNegativeButton("取消",   
		         new android.content.DialogInterface.OnClickListener() {  
		             public void onClick(DialogInterface dialog, int which) 
		             {  
		                 dialog.dismiss();  
		             }  
		         });  

		         builder.create().show();  	
	}
  
	@Override
	protected void onDestroy() {
		// Deletes the FileUtils.SDPATH directory, where the cropped files were saved, then
		// recycles the bitmaps held in the two static lists. A recycled bitmap cannot be drawn
		// again.
		FileUtils.deleteDir(FileUtils.SDPATH);
		for (int i = 0; i < bmp1.size(); i++) {
			bmp1.get(i).recycle();
		}  
		 for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
			 PhotoActivity.bitmap.get(i).recycle();
		}		 	 		 		 		 		 		 	  		 		    	   		 	  	
		 	 PhotoActivity.bitmap.clear();
		 	 imageItem.clear();
		 	 drr.clear();
		 	 str_value=null;
		   // super.onDestroy runs last, after the cleanup.
		   super.onDestroy();
		}
}
