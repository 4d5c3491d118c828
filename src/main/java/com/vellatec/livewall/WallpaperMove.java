/*
 * Runs a live wallpaper whose engine steps through ten drawable pictures, drawing one per frame,
 * scaled to the surface and centred. The frame delay is read on every frame from "listPref" in the
 * default shared preferences, in milliseconds, with 2000 as the fallback. Each surface size change
 * starts an AsyncTask that decodes and scales bg1 to bg10 on a background thread, writing the icon
 * fields that drawFrame reads. drawFrame shows a white loading screen until enough frames have
 * passed and icon10 is set, then reposts itself through mHandler while visible. Losing visibility,
 * destroying the surface or destroying the engine removes the pending frame.
 */
package com.vellatec.livewall;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Random;

public class WallpaperMove extends WallpaperService
{
	/**
	 * Delay in milliseconds before the next frame. It is reset on every drawFrame and shared by
	 * all engines of this service.
	 */
	int time;

	public static final String SHARED_PREFS_NAME = "preferences";

	String listPref;
	SharedPreferences sp;

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine()
	{
		// Each call returns a fresh engine with its own bitmaps, counters and handler.
		return new CubeEngine();
	}

	class CubeEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener
	{
		/**
		 * Bound to the looper of the thread that constructs the engine; mDrawCube runs drawFrame
		 * on that thread.
		 */
		private final Handler mHandler = new Handler();
		private final Paint mPaint = new Paint();

		private boolean mEnableGalleryBackground = false;
		private String mFolder = null;
		private int mDuration = 0;
		private long mLastDrawTime = 0;
		private int mIndex = -1;

		int count = 0;
		int a = 0;
		int picture = 0;
		int framesSinceStart = 0;
		int ap = 0;
		int bp = 0;

		private boolean mRandom = false;
		private boolean mRotate = false;
		private boolean mScroll = false;
		private boolean mScale = false;
		private boolean mTouchEvents = false;
		private boolean mScreenWake = false;
		private boolean mVisible;

		private int mBackground = 0;
		private float mCenterX;
		private float mCenterY;

		private Bitmap mBitmapBackground_1;
		private Bitmap mBitmapBackground_2;
		private Bitmap mBitmapBackground_3;
		private Bitmap mBitmap = null;
		private String mBitmapPath = null;
		private boolean mStorageReady = true;


		String bg = "#FF0000";

		
		Random rand = new Random();

		
		/**
		 * Starts as the unscaled bg1 decode, so the loading screen has a picture before scaling
		 * finishes; its half size centres it there.
		 */
		Bitmap icon1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg1);
		Bitmap icon2;
		Bitmap icon3;
		Bitmap icon4;
		Bitmap icon5;
		Bitmap icon6;
		Bitmap icon7;
		Bitmap icon8;
		Bitmap icon9;
		// Written last by the scaling, and null while it runs, so a frame that sees it sees all ten.
		volatile Bitmap icon10;
		
		/**
		 * First points at the "preferences" file, where the listener is registered, then onCreate
		 * replaces it with the default store that drawFrame reads.
		 */
		private SharedPreferences sp;

		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key)
		{
			// Only calls getResources() and discards the result. A changed interval still takes
			// effect, because drawFrame rereads listPref on each frame.
			getResources();
		}

		private final Runnable mDrawCube = new Runnable()
		{
			public void run()
			{
				drawFrame();
			}
		};

		CubeEngine()
		{
			mPaint.setColor(Color.WHITE);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(2);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.STROKE);
			sp = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			sp.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(sp, null);

		}

		int surfaceWidth, surfaceHeight;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);

			// drawFrame reads "listPref" from this store, so the interval comes from the default
			// preferences, not from SHARED_PREFS_NAME.
			sp = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			mHandler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			mVisible = visible;

			if (visible)
			{
				drawFrame();
			}
			else
			{
				mHandler.removeCallbacks(mDrawCube);
			}

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);

			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;

			
			surfaceWidth = width;
			surfaceHeight = height;

			// Rescales every picture to the new surface size. framesSinceStart is reset, so the
			// loading screen shows again while this runs.
			startScaling();

			drawFrame();

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
			mLastDrawTime = 0;
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset)
		{
			// Redraws the picture shown: drawFrame steps picture on, so it is stepped back first.
			picture--;
			drawFrame();
		}

		private void startScaling()
		{
			framesSinceStart = 0;
			icon10 = null;
			// Each call starts a new task. The " " argument is never read by doInBackground.
			new DownloadFileAsync().execute(" ");

		
		}

		void drawFrame()
		{
			
			
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			try 
			{
				// A missing preference store or a non-numeric value throws, and the catch falls
				// back to 2000. For example, "5000" gives five seconds between frames.
				listPref = sp.getString("listPref", "2000");

				time = Integer.parseInt(listPref);
			} catch (Exception e)
			{
				time = 2000;
			}
			System.out.println(time);
			
			
			
			try {
				c = holder.lockCanvas();
				if (c != null) 
				{
					// drawCube only calls save(); the restore() below pops that state, so the two
					// must stay paired, or restore() throws.
					drawCube(c);

					// Every picture is offset by icon1's half size. Once all ten are scaled to the
					// surface, w1 equals cw and h1 equals ch: on a 1080x1920 surface, w1 = cw =
					// 540, so each picture is drawn at 0,0.
					int h1 = icon1.getHeight() / 2;
					int w1 = icon1.getWidth() / 2;

					int cw = surfaceWidth / 2;
					int ch = surfaceHeight / 2;
					// picture cycles 1..10, one step per frame, and picks which of the ten to draw.
					// For example, frame 11 wraps back to 1.
					picture++;
					if (picture == 11) 
					{
						picture = 1;
					}

					// Counts frames since the last startScaling. At the default 2000 ms, and with
					// no other redraws, the loading screen lasts about twenty seconds.
					framesSinceStart++;

					c.restore();
					
					// Draw failures are swallowed here, so the finally block still posts the
					// canvas.
					try {
						// The first frames show a loading screen, and later ones too while the scaled
						// bitmaps are prepared
						if (framesSinceStart > 10 && icon10 != null)
						{
						if (picture == 1) 
						{
							c.drawBitmap(icon1, cw - w1, ch - h1, mPaint);
						}
						if (picture == 2) 
						{
							c.drawBitmap(icon2, cw - w1, ch - h1, mPaint);
						}
						if (picture == 3)
						{
							c.drawBitmap(icon3, cw - w1, ch - h1, mPaint);
						}
						if (picture == 4)
						{
							c.drawBitmap(icon4, cw - w1, ch - h1, mPaint);
						}
						if (picture == 5) 
						{
							c.drawBitmap(icon5, cw - w1, ch - h1, mPaint);
						}
						if (picture == 6)
						{
							c.drawBitmap(icon6, cw - w1, ch - h1, mPaint);
						}
						if (picture == 7)
						{
							c.drawBitmap(icon7, cw - w1, ch - h1, mPaint);
						}
						if (picture == 8)
						{
							c.drawBitmap(icon8, cw - w1, ch - h1, mPaint);
						}
						if (picture == 9)
						{
							c.drawBitmap(icon9, cw - w1, ch - h1, mPaint);
						}
						if (picture == 10)
						{
							c.drawBitmap(icon10, cw - w1, ch - h1, mPaint);
							
						} 
					
						}
						else 
						{

							
							Paint p = new Paint();
							p.setColor(Color.WHITE);
							p.setStyle(Paint.Style.FILL);
							// Fills the whole canvas white before the centred icon1 and the text
							// are drawn.
							c.drawPaint(p);

							p.setColor(Color.GREEN);
							p.setTextSize(40);

							c.drawBitmap(icon1, cw - w1, ch - h1, mPaint);
							
							  // The text appears on three frames of each ten-frame cycle. With the
							  // paint's default left alignment, it starts at the centre point.
							  if (picture == 1 || picture == 2 || picture == 3)
							{ 
								c.drawText("loading..", cw, ch, p); }
							 
						} 
					} catch (Exception e) 
					{
					}
				}
			} finally
			{
				// Only a canvas that was actually locked is posted back.
				if (c != null)
					holder.unlockCanvasAndPost(c);

			}
			// Removing first keeps at most one pending mDrawCube, even when drawFrame is called
			// from onOffsetsChanged, onVisibilityChanged or onSurfaceChanged outside the scheduled
			// chain.
			mHandler.removeCallbacks(mDrawCube);
			if (mVisible)
			{
				mHandler.postDelayed(mDrawCube, time);
			}
		}

		void drawCube(Canvas c)
		{
			// Saves the canvas state that drawFrame later restores; nothing is drawn here.
			c.save();

		}

		/**
		 * Loads from bundled resources rather than the network. doInBackground never calls
		 * publishProgress, so onProgressUpdate is not triggered.
		 */
		class DownloadFileAsync extends AsyncTask<String, String, String>
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... aurl)
			{
				try
				{
					// Assigns the icon fields from the background thread, while drawFrame may be
					// reading them. If surfaceWidth or surfaceHeight is still 0, createScaledBitmap
					// throws. The catch then leaves that picture and every later one at its previous
					// value, and icon10 at null, so the frames keep the loading screen.
					icon1 = Bitmap.createScaledBitmap(BitmapFactory
							.decodeResource(getResources(), R.drawable.bg1),
							surfaceWidth, surfaceHeight, true);
						icon2 = Bitmap.createScaledBitmap(BitmapFactory
								.decodeResource(getResources(), R.drawable.bg2),
								surfaceWidth, surfaceHeight, true);
							icon3 = Bitmap.createScaledBitmap(BitmapFactory
									.decodeResource(getResources(), R.drawable.bg3),
									surfaceWidth, surfaceHeight, true);
							icon4 = Bitmap.createScaledBitmap(BitmapFactory
									.decodeResource(getResources(), R.drawable.bg4),
									surfaceWidth, surfaceHeight, true);
							icon5 = Bitmap.createScaledBitmap(BitmapFactory
									.decodeResource(getResources(), R.drawable.bg5),
									surfaceWidth, surfaceHeight, true);
							icon6 = Bitmap.createScaledBitmap(BitmapFactory
									.decodeResource(getResources(), R.drawable.bg6),
									surfaceWidth, surfaceHeight, true);
							icon7 = Bitmap.createScaledBitmap(BitmapFactory
									.decodeResource(getResources(), R.drawable.bg7),
									surfaceWidth, surfaceHeight, true);
							icon8 = Bitmap.createScaledBitmap(BitmapFactory
									.decodeResource(getResources(), R.drawable.bg8),
									surfaceWidth, surfaceHeight, true);
							icon9 = Bitmap.createScaledBitmap(BitmapFactory
									.decodeResource(getResources(), R.drawable.bg9),
									surfaceWidth, surfaceHeight, true);
							icon10 = Bitmap.createScaledBitmap(BitmapFactory
									.decodeResource(getResources(), R.drawable.bg10),
									surfaceWidth, surfaceHeight, true);

				} catch (Exception e)
				{

				}

				// The result is unused and onPostExecute is empty, so drawFrame learns that
				// scaling has finished only by seeing icon10 set.
				return null;
			}

			@Override
			protected void onProgressUpdate(String... progress)
			{
				Log.d("ANDRO_ASYNC", progress[0]);
			}

			@Override
			protected void onPostExecute(String unused)
			{			
			}
		}

	}
}
