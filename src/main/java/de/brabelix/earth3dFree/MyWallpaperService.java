/*
 * Runs a live wallpaper that plays 239 earth images as a loop driven by the clock, and from time
 * to time opens the ad screen. Each engine loads the frames from assets and reads the saved
 * settings into PrefActivity's static fields. While visible, it redraws on its handler about every
 * 10 ms. draw picks the frame from the time of day and sizes and places it using those settings
 * and the home-screen offset. Outside preview, it sends an "openAd" message to adHandler, which
 * starts Admob.
 */
package de.brabelix.earth3dFree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.InputStream;

public class MyWallpaperService extends WallpaperService {

	/**
	 * Gets the message that draw sends through Functions.sendBoolean and opens the ad screen on
	 * the service's handler thread.
	 */
	final Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			boolean openAd = b.getBoolean("openAd", false);
			if (openAd) {
				openAd();
			}
		}		
	};
	
	private void openAd() {
		final Intent intent = new Intent(this, Admob.class);
		// The intent is started from a service context, not an activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public Engine onCreateEngine() {

		return new MyWallpaperEngine(this);
	}

	private class MyWallpaperEngine extends Engine {

		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		private Paint myPaint = new Paint();
		private float xOffset = 0.5f;
		private float width;
		private float height;
		private boolean visible = true;
		/**
		 * Only indexes 0 to 238 are filled; bitmap_pos stays -1 until every frame has loaded.
		 */
		Bitmap[] bitmap_earth = new Bitmap[240];
		int bitmap_pos = -1;
		long lastAd = 0;

		public MyWallpaperEngine(Context context) {
			// Paint anti alias for smooth edges
			myPaint.setAntiAlias(true);
			// Select white as the color of the paint
			myPaint.setColor(Color.WHITE);
			myPaint.setTextSize(15);
			// The settings screen's stored values, so they hold after the process restarts.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			PrefActivity.center = prefs.getBoolean("center", PrefActivity.center);
			PrefActivity.move = prefs.getBoolean("move", PrefActivity.move);
			PrefActivity.zoom = Float.valueOf(prefs.getString("zoom", String.valueOf(PrefActivity.zoom)));
			PrefActivity.time = Integer.valueOf(prefs.getString("time", String.valueOf(PrefActivity.time)));
			handler.post(drawRunner);
			// load bitmaps
			try {
				// Asset names run from Bild1.jpg to Bild239.jpg; if any open or decode throws, the
				// process exits with status 9.
				for (int i = 0; i < 239; i++) {
					InputStream in = context.getAssets().open("Bild" + String.valueOf(i+1) + ".jpg");
					bitmap_earth[i] = BitmapFactory.decodeStream(in);
					in.close();
				}
				bitmap_pos=0;
			} catch (Throwable e) {
				System.exit(9);
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// Drawing starts when the wallpaper is shown and stops when it is hidden, so nothing
			// renders off screen.
			if (visible) {
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Stored for draw; until this first call, width and height are 0.
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			this.xOffset = xOffset;
			draw();
		}

		private void draw() {
			if (!isPreview()) {
				long tick = System.currentTimeMillis();
				// At most one ad per 30 minutes (1,800,000 ms). When offline, lastAd moves 2
				// minutes forward instead of to now, so the check runs again on a later frame.
				if ((tick - lastAd) > (60 * 30 * 1000)) { // 1/2h
					ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo ni = null;
					if (cm != null)
						ni = cm.getActiveNetworkInfo();
					if ((ni == null) || (!ni.isAvailable())
							|| (!ni.isConnected()))
						lastAd += (60 * 2 * 1000); // 2min retry
					else {
						lastAd = tick;
						Functions.sendBoolean(adHandler, "openAd", true);
					}
				}
			}

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					long zeit = System.currentTimeMillis();
					// simulate earth
					while (zeit > 86400000L)
						zeit -= 86400000L;
					// zeit is milliseconds since midnight UTC, and the frame advances every
					// 361000/time ms. With time 10000 that is 36.1 ms, so the 239 frames loop in
					// about 8.6 s. Example: 3,610,000 ms gives 100000, which wraps to frame 98.
					bitmap_pos = (int) (PrefActivity.time * zeit / 361000L);
					while (bitmap_pos >= 239)
						bitmap_pos -= 239;

					// The size of frame 1 is used as the size of every frame.
					int bWidth = (int) (bitmap_earth[1].getWidth() * PrefActivity.zoom);
					int bHeight = (int) (bitmap_earth[1].getHeight() * PrefActivity.zoom);
					int left, top;
					if (PrefActivity.center) {
						left = (int) (width - bWidth)/2;
						top = (int) (height - bHeight)/2;
					}
					else {
						// Without center, the zoomed image keeps the top-left corner of the
						// unzoomed, centred image, so zoom grows to the right and down.
						left = (int) (width - bitmap_earth[1].getWidth())/2; 
						top = (int) (height - bitmap_earth[1].getHeight())/2;
					}
					// The image pans against the home-screen offset. With bWidth 800 and width
					// 480, xOffset 0 shifts it 0.5*320*1.2 = 192 px right, and xOffset 1 shifts it
					// 192 px left.
					if (PrefActivity.move)
						left += (int) ((0.5f - this.xOffset) * (bWidth-width) * 1.2f);

					// The black fill clears the previous frame, and the paint stays black for the
					// bitmap draw.
					myPaint.setColor(Color.BLACK);
					Rect myRect = new Rect(0, 0, (int) width, (int) height);
					canvas.drawRect(myRect, myPaint);
					Rect myRectFrom = new Rect(0, 0, bitmap_earth[1].getWidth(),
							bitmap_earth[1].getHeight());
					Rect myRectTo = new Rect(left, top, left
							+ bWidth, top + bHeight);
					canvas.drawBitmap(bitmap_earth[bitmap_pos], myRectFrom,
							myRectTo, myPaint);
				}
			} 
			catch (Exception w) {
				w.printStackTrace();
			} 
			finally {
				// Only a canvas that was locked is unlocked and posted, even if drawing threw.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}

			// draw also runs directly from onOffsetsChanged, so removing first keeps a single
			// pending redraw instead of starting a new chain on each call.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 10);
			}
		}
	}

}
