/*
 * Tests MyWallpaperService's engine by making the host's calls in the system's order (surface
 * size, offsets, visibility) and reading the pixels it draws into one shared 480×800 bitmap. setUp
 * resets the shadows' static state and sets PrefActivity.time before it creates the service. Each
 * show call builds a fresh engine and runs the main looper so the posted draw happens. After each
 * test the PrefActivity statics go back to their defaults. The expected picture is worked out from
 * wall-clock time with the engine's formula and compared with the asset images within a tolerance.
 */
package de.brabelix.earth3dFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Does the wallpaper host's part: the shadows below give the engine a preview flag and a bitmap as
 * its screen, since Robolectric cannot attach a wallpaper engine at SDK 35.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { MyWallpaperServiceTest.ShadowEngine.class,
		MyWallpaperServiceTest.ShadowSurfaceHolder.class })
public class MyWallpaperServiceTest {

	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		/**
		 * This is static, so every engine sees the same flag; setUp sets it to true, so each test
		 * starts in preview.
		 */
		static boolean preview;

		@Implementation
		protected boolean isPreview() {
			return preview;
		}
	}

	@Implements(value = BaseSurfaceHolder.class, isInAndroidSdk = false)
	public static class ShadowSurfaceHolder {
		/**
		 * Every locked canvas draws into this one bitmap, so each show draws over the pixels of
		 * earlier frames.
		 */
		static Bitmap screen;
		/**
		 * Counts lockCanvas calls, one per drawn frame; drawsNoMoreFramesOnceHidden uses it to
		 * tell whether drawing goes on.
		 */
		static int frames;

		@Implementation
		protected Canvas lockCanvas() {
			frames++;
			return new Canvas(screen);
		}

		/**
		 * Nothing is posted because the drawing has already landed in screen.
		 */
		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	private MyWallpaperService service;
	private WallpaperService.Engine engine;

	@Before
	public void setUp() {
		ShadowEngine.preview = true;
		ShadowSurfaceHolder.screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		ShadowSurfaceHolder.frames = 0;
		// frameNow's arithmetic assumes speed 1, so this is set before the service and any engine
		// exist.
		PrefActivity.time = 1;
		service = Robolectric.setupService(MyWallpaperService.class);
	}

	@After
	public void restoreDefaults() {
		// PrefActivity's static fields outlive each test, so this reuses PrefActivityTest's reset;
		// the shadow statics are reset in setUp instead.
		new PrefActivityTest().restoreDefaults();
	}

	/** Shows the engine on a 480×800 screen as the system does, and lets its draw runner draw. */
	private void show(float xOffset) {
		// The new engine is kept in the engine field, which drawsNoMoreFramesOnceHidden later
		// hides.
		engine = service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onOffsetsChanged(xOffset, 0, 0, 0, 0, 0);
		engine.onVisibilityChanged(true);
		// Runs the tasks the engine posted to the main looper, including its first draw, so the
		// assertions see a drawn frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Index of the frame for the current time at speed 1, as the engine picks it. */
	private static int frameNow() {
		// Takes the milliseconds into the UTC day in steps of 361 s, which gives 0 to 239
		// (86400000 / 361000 ≈ 239.3), and the % 239 wraps 239 round to 0. At 12:00 the day is
		// 43200000 ms in, and 43200000 / 361000 gives frame 119.
		return (int) (System.currentTimeMillis() % 86400000L / 361000L) % 239;
	}

	private int frameColour(int frame) throws Exception {
		// Asset names count from 1 (Bild1.jpg for frame 0), and (120, 120) is the centre of a 240
		// px picture.
		return BitmapFactory.decodeStream(service.getAssets().open("Bild" + (frame + 1) + ".jpg"))
				.getPixel(120, 120);
	}

	private static boolean near(int expected, int actual) {
		// Each channel may differ by up to 3 to absorb rounding from JPEG decoding and scaling;
		// alpha is not compared.
		return Math.abs(Color.red(expected) - Color.red(actual)) <= 3
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 3
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
	}

	private static int pixel(int x, int y) {
		return ShadowSurfaceHolder.screen.getPixel(x, y);
	}

	@Test
	public void drawsTheFrameOfTheCurrentTimeCentredOnBlack() throws Exception {
		// The frame is read both before and after drawing because a 361 s step may end in between,
		// and either frame is accepted.
		int before = frameNow();
		show(0.5f);
		int after = frameNow();
		// Writes the result for inspection, relative to the working directory; this throws if
		// target does not exist.
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			ShadowSurfaceHolder.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		int centre = pixel(240, 400);
		assertTrue(near(frameColour(before), centre) || near(frameColour(after), centre));
		// Two steps ahead can equal neither before nor after, which differ by at most one, so this
		// shows that the centre holds that frame's picture and not some other frame's.
		assertTrue(!near(frameColour((before + 2) % 239), centre));
		// The corner lies outside the picture, so the background is black there.
		assertEquals(Color.BLACK, pixel(0, 0));
	}

	@Test
	public void zoomTwoDrawsThePictureTwiceAsLargeAroundTheCentre() throws Exception {
		// 200 px above the centre: outside the 240 px picture, inside the 2× disc of radius 220.
		show(0.5f);
		assertEquals(Color.BLACK, pixel(240, 200));

		PrefActivity.zoom = 2f;
		show(0.5f);
		assertTrue(near(pixel(240, 400), pixel(240, 200)));
	}

	@Test
	public void aZoomChosenOnTheSettingsScreenHoldsAfterARestart() {
		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
		ListPreference zoom = (ListPreference) activity.getPreferenceScreen().findPreference("zoom");
		// Stores the choice as the screen does; the fields keep their defaults, as in a new process.
		zoom.setValue("2.0");

		// PrefActivity.zoom is still 1 here, so this passes only if the engine reads the stored
		// value itself.
		show(0.5f);
		assertTrue(near(pixel(240, 400), pixel(240, 200)));
	}

	@Test
	public void moveShiftsThePictureAgainstTheScroll() {
		// Offset 0 shifts by 0.5 · (240 − 480) · 1.2 = −144 px, so the disc's centre moves to x 96.
		show(0f);
		// With move false the offset is ignored and the disc stays at x 240; x 96 is 144 px from
		// that centre, beyond the picture's 120 px radius.
		assertEquals(Color.BLACK, pixel(96, 400));
		assertTrue(pixel(240, 400) != Color.BLACK);

		PrefActivity.move = true;
		show(0f);
		assertTrue(pixel(96, 400) != Color.BLACK);
		// The disc is now centred at x 96, so x 240 is 144 px away from it, again outside the
		// radius.
		assertEquals(Color.BLACK, pixel(240, 400));
	}

	@Test
	public void opensTheAdScreenOnlyOutsideThePreviewAndWithANetwork() {
		show(0.5f);
		// setUp left the engine in preview, so no activity starts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ShadowEngine.preview = false;
		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// The real network info is kept so that it can be put back; null stands for no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		show(0.5f);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(connected);
		show(0.5f);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Admob.class.getName(), started.getComponent().getClassName());
		// Starting an activity from a non-activity context such as a service requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void drawsNoMoreFramesOnceHidden() {
		show(0.5f);
		int shown = ShadowSurfaceHolder.frames;
		// Moves the looper's clock on by 100 ms so the draw runner's delayed reposts run; more
		// frames show that it keeps redrawing while visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(ShadowSurfaceHolder.frames > shown);

		engine.onVisibilityChanged(false);
		int hidden = ShadowSurfaceHolder.frames;
		// A whole second with no further lockCanvas call shows that the runner has stopped
		// reposting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(hidden, ShadowSurfaceHolder.frames);
	}
}
