/*
 * Drives ViewPlay under Robolectric on a generated 125-second WAV. @Before writes the file, keeps
 * the MediaPlayer the screen creates in player, and opens the screen through Start.open. Tests
 * then click, touch or advance the main looper's clock and check the views, the player, started
 * intents, dialogs, toasts and media-store rows. Work posted to the main looper runs only when the
 * looper is idled, so most checks follow an idle.
 */
package evvetix.videoto.mp3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Permission;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewPlayTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File song;
	MediaPlayer player;
	ViewPlay screen;

	/** Opens the screen, as the start does, on a 125-second WAV file. */
	@Before
	public void open() throws Exception {
		song = folder.newFile("tone.wav");
		// 8000 one-byte mono samples per second: 8000 × 125 = 1,000,000 bytes make 125 seconds.
		byte[] samples = new byte[8000 * 125];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000, 8, 1, false, false),
				samples.length), AudioFileFormat.Type.WAVE, song);
		// Set before the screen opens, so the player it creates while opening is caught.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> this.player = player);
		screen = Start.open(song.getPath());
	}

	@Test
	public void openShowsNameLengthAndFindsTheShareUri() {
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("tone", screen.fileNameView.getText().toString());
		assertEquals("00:00", screen.startTimeView.getText().toString());
		assertEquals("02:05", screen.endTimeView.getText().toString());
		assertEquals(125000, screen.seekBar.getMax());
		// The first row Start.index inserts gets _id 1, so the share URI is the row indexed at
		// open.
		assertEquals(Uri.parse("content://media/external/audio/media/1"), screen.shareUri);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(song), scan.getData());
	}

	@Test
	public void playFollowsThePlayerPausesAndEndsAtCompletion() {
		screen.btnPlay.performClick();
		assertTrue(player.isPlaying());
		assertButton(R.drawable.pause);
		// After three seconds of looper clock the bar must have passed 2800 ms, yet not run ahead
		// of the player's position.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		int progress = screen.seekBar.getProgress();
		assertTrue(progress > 2800 && progress <= player.getCurrentPosition());
		assertEquals(ViewPlay.formatTime(progress), screen.startTimeView.getText().toString());

		screen.btnPlay.performClick();
		assertFalse(player.isPlaying());
		assertButton(R.drawable.play);

		screen.btnPlay.performClick();
		// 125 more seconds run past the end, so completion must stop playback, reset bar and time
		// to zero and show play again; a later click restarts.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(125));
		assertFalse(player.isPlaying());
		assertButton(R.drawable.play);
		assertEquals(0, screen.seekBar.getProgress());
		assertEquals("00:00", screen.startTimeView.getText().toString());
		screen.btnPlay.performClick();
		assertTrue(player.isPlaying());
	}

	@Test
	public void onlyAUserDragSeeks() {
		SeekBar bar = screen.seekBar;
		// A press and release at the bar's centre counts as a user touch, so the player must be
		// sought to the new progress.
		float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(getMainLooper()).idle();
		int dragged = bar.getProgress();
		assertTrue(dragged > 0);
		assertEquals(dragged, player.getCurrentPosition());
		assertEquals(ViewPlay.formatTime(dragged), screen.startTimeView.getText().toString());

		// Progress set from code is not from the user, so the player must not move.
		bar.setProgress(1000);
		shadowOf(getMainLooper()).idle();
		assertEquals(dragged, player.getCurrentPosition());
	}

	@Test
	public void shareStopsAndSendsTheFileAfterTheAdAndWithout() {
		Uri row = Uri.parse("content://media/external/audio/media/1");
		// Playing first shows that sharing stops playback; the first share comes after the ad, the
		// second without it, and play resumes after each.
		screen.btnPlay.performClick();
		screen.shareButton.performClick();
		assertShared(row);
		assertFalse(player.isPlaying());
		screen.btnPlay.performClick();
		assertTrue(player.isPlaying());
		screen.shareButton.performClick();
		assertShared(row);
		assertFalse(player.isPlaying());
		screen.btnPlay.performClick();
		assertTrue(player.isPlaying());

		// The scan that the screen asks for indexes the file only after it opened.
		screen.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		// With every row gone, the reopened screen finds none at open. The row added later gets
		// _id 2, since AUTOINCREMENT never reuses ids, so the share must find it after opening.
		screen = Robolectric.buildActivity(ViewPlay.class, screen.getIntent()).setup().get();
		row = Start.index(song.getPath());
		screen.shareButton.performClick();
		assertShared(row);
	}

	@Test
	public void deleteRemovesFileAndRowOnlyWhenConfirmed() throws Exception {
		screen.btnPlay.performClick();
		confirmDelete(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(player.isPlaying());
		assertTrue(song.exists());
		assertEquals(1, indexedRows());
		screen.btnPlay.performClick();
		assertTrue(player.isPlaying());

		// With the file already gone, confirming leaves the row and keeps the screen open.
		song.delete();
		confirmDelete(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, indexedRows());
		assertFalse(screen.isFinishing());

		// An existing file, even an empty one, is removed with its row, and the screen finishes.
		assertTrue(song.createNewFile());
		confirmDelete(DialogInterface.BUTTON_POSITIVE);
		assertFalse(song.exists());
		assertEquals(0, indexedRows());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bothBacksGoHomeAndExit() {
		assertGoesHome(screen, screen.backButton::performClick);
		ViewPlay again = Robolectric.buildActivity(ViewPlay.class, screen.getIntent()).setup().get();
		assertGoesHome(again, again::onBackPressed);
	}

	@Test
	public void playerErrorShowsAToast() {
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("Audio Player Not Supproting", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formatTimeCountsWholeMinutes() {
		assertEquals("02:05", ViewPlay.formatTime(125000));
		// 3725000 ms is 62 minutes 5 seconds: minutes are never carried into hours.
		assertEquals("62:05", ViewPlay.formatTime(3725000));
	}

	private void assertButton(int drawable) {
		assertEquals(drawable, shadowOf(screen.btnPlay.getBackground()).getCreatedFromResId());
	}

	private void assertShared(Uri row) {
		// Idle first, so a posted ad close and the share it leads to have run.
		shadowOf(getMainLooper()).idle();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share File", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("audio/*", share.getType());
		assertEquals(row, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private void confirmDelete(int button) {
		screen.deleteButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Ringtone", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private int indexedRows() {
		// Counts every row, since MediaProvider keeps one table behind all media URIs.
		return screen.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
				.getCount();
	}

	/** MainActivity must be started by the time the process exits. */
	private void assertGoesHome(ViewPlay screen, Runnable back) {
		Intent[] home = new Intent[1];
		SecurityManager manager = System.getSecurityManager();
		// checkPermission allows everything, so the old manager can still be restored. checkExit
		// records the activity started by the time of System.exit, then throws so the JVM keeps
		// running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				home[0] = shadowOf(screen).getNextStartedActivity();
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			back.run();
			shadowOf(getMainLooper()).idle();
			// fail throws AssertionError, which the catch below lets through.
			fail("no System.exit");
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(manager);
		}
		assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
		// The flags must be exactly NEW_TASK and CLEAR_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home[0].getFlags());
		assertTrue(screen.isFinishing());
	}
}
