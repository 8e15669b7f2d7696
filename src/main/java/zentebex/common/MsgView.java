/*
 * Plays a looping nine-frame animation on a SurfaceView from a background thread. surfaceCreated
 * starts a fresh DrawThread, and surfaceDestroyed clears that thread's isRun flag. The thread
 * shows each frame for about 50 ms and checks the flag only after a full pass, so one cycle takes
 * roughly 450 ms.
 */
package zentebex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import zentebex.weixiushang.R;

public class MsgView extends SurfaceView implements SurfaceHolder.Callback {
	private DrawThread myThread;
	private SurfaceHolder holder;
	private boolean is_stop = false;
	private void stop_animation() {
		is_stop = true;
	}

	public MsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		// Registering the callback is what lets surfaceCreated and surfaceDestroyed start and stop
		// the drawing thread.
		holder.addCallback(this);
		// This thread is never started; surfaceCreated replaces it before drawing begins.
		myThread = new DrawThread(holder);
	}
	@Override
	protected void onDraw(Canvas canva) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
			// Drawing starts only once the surface exists, because lockCanvas has nothing to draw
			// into before then. A surface created again gets a new thread: a thread starts once.
			myThread = new DrawThread(holder);
			myThread.isRun =true;
			myThread.start();
		
		Log.v("sss", "start");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	
			// Only signals the loop to end after its current pass; nothing here waits for the
			// thread to finish.
			myThread.isRun = false;
		Log.v("sss", "stop");
	}

	private class DrawThread extends Thread {
		private SurfaceHolder holder;
		/**
		 * Volatile so that the false written by the UI thread in surfaceDestroyed is seen by the
		 * drawing loop.
		 */
		public volatile boolean isRun;

		public DrawThread(SurfaceHolder holder) {
			this.holder = holder;
			isRun = true;
		}

		@Override
		public void run() {
			Bitmap bmMy[] = new Bitmap[9];
			Bitmap bmMy0 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00000);
			Bitmap bmMy1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00001);
			Bitmap bmMy2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00002);
			Bitmap bmMy3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00003);
			Bitmap bmMy4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00004);
			Bitmap bmMy5 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00005);
			Bitmap bmMy6 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00006);
			Bitmap bmMy7 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00007);
			Bitmap bmMy8 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img00008);
			bmMy[0] = bmMy0;
			bmMy[1] = bmMy1;
			bmMy[2] = bmMy2;
			bmMy[3] = bmMy3;
			bmMy[4] = bmMy4;
			bmMy[5] = bmMy5;
			bmMy[6] = bmMy6;
			bmMy[7] = bmMy7;
			bmMy[8] = bmMy8;
			// Each frame is replaced by a copy made with an identity matrix, so its size and
			// pixels stay the same.
			for(int i=0;i<9;i++){
				
				Matrix matrix = new Matrix();
				bmMy[i] = Bitmap.createBitmap(bmMy[i], 0, 0,
						bmMy[i].getWidth(), bmMy[i].getHeight(), matrix, true);
			
			}
			while (isRun) {

				try {
					synchronized (holder) {
						
							for(int i=0;i<9;i++){
							
							Canvas canvas = holder.lockCanvas();
							// CLEAR mode wipes the previous frame to transparent before the next
							// one is drawn at the top-left corner.
							canvas.drawColor(Color.TRANSPARENT,
								PorterDuff.Mode.CLEAR);
							canvas.drawBitmap(bmMy[i],
									0, 0, null);
							holder.unlockCanvasAndPost(canvas);
							Thread.sleep(50);
						}
						Log.v("isRun","isRun");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
