/*
 * Renders a chat conversation, one row per ModMsg, choosing the left or right bubble from
 * left_right and the content view from type: 1 is text, 2 an image file path, 3 a voice recording
 * path. Each call inflates a new row and leaves convertView unused, so no row state survives
 * recycling. Tapping an image row opens ImageShowActivity with the file path. Voice rows share one
 * MediaPlayer, one AnimationDrawable and the playState flag across the whole adapter, so only one
 * recording plays and animates at a time.
 */
package zentebex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentebex.weixiushang.ImageShowActivity;
import zentebex.weixiushang.ModMsg;
import zentebex.weixiushang.R;

import java.io.IOException;
import java.util.List;

public class MsgAdapter extends ArrayAdapter<ModMsg> {
	private static final String TAG = MsgAdapter.class.getSimpleName();
	private List<ModMsg> msgAdaptermylist;
	private MediaPlayer mMediaPlayer;
	private LayoutInflater mInflater;
	/**
	 * True from the start of a recording until it completes or a tap stops it; the click handler
	 * uses it to choose between starting and stopping.
	 */
	private boolean playState = false;
	Context mContext;
	/**
	 * The voice icon animation that started last, kept so that the next start or stop can halt it
	 * and reset it to frame 2.
	 */
	private AnimationDrawable anim = null;
	private int resourceId;

	/**
	 * The list is kept by reference and not passed to super, so getCount and getItem read it
	 * directly; a null list gives zero rows.
	 */
	public MsgAdapter(Context context, int resource, List<ModMsg> mylist) {
		super(context, resource);
		this.resourceId = resource;
		this.msgAdaptermylist = mylist;
		this.mContext = context;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public ModMsg getItem(int position) {
		return msgAdaptermylist.get(position);
	}

	@Override
	public int getCount() {
		return msgAdaptermylist != null ? msgAdaptermylist.size() : 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModMsg msg = getItem(position);

		// A fresh wrapper and layout on every call, so the visibility changes below never carry
		// over to another position.
		LinearLayout llView = new LinearLayout(getContext());
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(resourceId, llView, true);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.leftLayout = (LinearLayout) llView
				.findViewById(R.id.left_layout);
		viewHolder.rightLayout = (LinearLayout) llView
				.findViewById(R.id.right_layout);
		viewHolder.linear_oncl_r = (LinearLayout) llView
				.findViewById(R.id.linear_oncl_r);
		viewHolder.linear_oncl_l = (LinearLayout) llView
				.findViewById(R.id.linear_oncl_l);
		viewHolder.leftImage = (ImageView) llView
				.findViewById(R.id.left_img_msg);
		viewHolder.RightImage = (ImageView) llView
				.findViewById(R.id.right_img_msg);
		viewHolder.Rightyuyin = (ImageView) llView.findViewById(R.id.yuyin);
		viewHolder.leftMsg = (TextView) llView.findViewById(R.id.left_msg);
		viewHolder.rightMsg = (TextView) llView.findViewById(R.id.right_msg);

		llView.setTag(viewHolder);
		// Any other left_right value leaves both bubbles as the layout defines them.
		if (msg.left_right == 1) {// SELLER 右边框
			viewHolder.rightLayout.setVisibility(View.VISIBLE);
			viewHolder.leftLayout.setVisibility(View.GONE);

		} else if (msg.left_right == 0) {// 左边框
			viewHolder.leftLayout.setVisibility(View.VISIBLE);
			viewHolder.rightLayout.setVisibility(View.GONE);

		}

		// Type 2 decodes the file at the content path; decodeFile returns null when the file can't
		// be decoded, which leaves the image view empty.
		if (msg.type == 2 && msg.content != null && !"".equals(msg.content)) {
			viewHolder.leftImage.setVisibility(View.VISIBLE);
			viewHolder.leftMsg.setVisibility(View.GONE);

			Bitmap bm = BitmapFactory.decodeFile(msg.content + "");
			viewHolder.leftImage.setImageBitmap(bm);

		}

		if (msg.type == 1) {// 文字消息，设置右边框内容
			viewHolder.RightImage.setVisibility(View.GONE);
			viewHolder.Rightyuyin.setVisibility(View.GONE);
			viewHolder.rightMsg.setVisibility(View.VISIBLE);

			viewHolder.rightMsg.setText(msg.content + "");

		}

		// Text goes into both bubbles; only the one chosen from left_right above is visible.
		if (msg.type == 1) {// 文字消息，设置左边框内容

			viewHolder.leftImage.setVisibility(View.GONE);
			viewHolder.leftMsg.setVisibility(View.VISIBLE);

			viewHolder.leftMsg.setText(msg.content + "");

		}

		if (msg.type == 2 && msg.content != null && !"".equals(msg.content)) {
			viewHolder.RightImage.setVisibility(View.VISIBLE);
			viewHolder.rightMsg.setVisibility(View.GONE);
			viewHolder.Rightyuyin.setVisibility(View.GONE);

			Bitmap bm = BitmapFactory.decodeFile(msg.content + "");
			
			// The click handler reads the path back from this tag rather than from the row's data.
			viewHolder.RightImage.setTag(msg.content + "");
			viewHolder.RightImage.setImageBitmap(bm);
			viewHolder.RightImage.setOnClickListener(new View.OnClickListener() {// 点击查看原图

						@Override
						public void onClick(View v) {
							String path = v.getTag().toString();
							Intent i = new Intent(mContext,
									ImageShowActivity.class);
							i.putExtra("liaotian_tupian", path);
							mContext.startActivity(i);

						}
					});

		}
		// Voice rows show only the right bubble's voice icon, and the recording path is stored in
		// the icon's tag for playback.
		if (msg.type == 3 && msg.content != null) {// 录音信息
			viewHolder.Rightyuyin.setVisibility(View.VISIBLE);
			viewHolder.rightMsg.setVisibility(View.GONE);
			viewHolder.RightImage.setVisibility(View.GONE);

			viewHolder.Rightyuyin.setTag(msg.content + "");
			viewHolder.Rightyuyin.setOnClickListener(new View.OnClickListener() {// 点击播放录音
				@Override
				public void onClick(View v) {
					// playState and mMediaPlayer are shared by every row: a tap while anything
					// plays stops it, and the next tap releases it and starts the tapped recording.
					if (!playState) {
						if (mMediaPlayer != null) mMediaPlayer.release();
						// A new player for each start; the previous one was released just above.
						mMediaPlayer = new MediaPlayer();
						try {
							String source = v.getTag().toString() + "";

							mMediaPlayer.setDataSource(source);
							mMediaPlayer.prepare();
							// Stops the animation of any row that may still be showing one and
							// resets it to frame 2 before this row's icon takes over.
							if (anim != null) {
								anim.stop();
								anim.selectDrawable(2);
								playState = false;
							}
							v.setBackgroundResource(R.drawable.yuyin_anim);
							Drawable ob = v.getBackground();
							anim = (AnimationDrawable) ob;
							anim.start();
							playState = true;
							mMediaPlayer.start();
							// On completion the listener stops the icon animation and clears
							// playState, so the next tap starts playback again.
							mMediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											if (playState) {
												anim.stop();
												anim.selectDrawable(2);
												playState = false;

											}
										}
									});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					else {

						// Both branches clear playState; the stopped player is released only when
						// the next recording starts.
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
							playState = false;
						}

						else {
							playState = false;
						}

						anim.stop();
						anim.selectDrawable(2);
					}
				}
			});
		}
		return llView;
	}

	class ViewHolder {

		LinearLayout leftLayout;
		LinearLayout rightLayout;
		LinearLayout linear_oncl_r;
		LinearLayout linear_oncl_l;

		ImageView leftImage;
		ImageView RightImage;
		ImageView Rightyuyin;

		TextView leftMsg;
		TextView rightMsg;

	}
}
