/*
 * Plays the device's part around ViewPlay for a manual run. It registers mediastore.MediaProvider
 * under the "media" authority and inserts the song's path as a row. It reads the file's length
 * with javax.sound so Robolectric's player shadow can report it. Then it builds and starts
 * ViewPlay with the path and a "blackhome" extra. ViewPlayTest reuses open and index.
 */
package evvetix.videoto.mp3;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import mediastore.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: plays the host's part (the device's media store, scanner and player) and opens ViewPlay on the
 * audio file given as -Dsong. Run: mvn -q test -Dtest=Start -Dsong=/path/to/tone.wav
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Indexes the file in the media store, tells the player its length and opens the screen on it. */
	static ViewPlay open(String song) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The provider must be registered before index, because its insert goes through the
		// resolver to this authority.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		index(song);
		AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(song));
		// Length in ms is frames times 1000 over the frame rate: 1,000,000 frames at 8000 per
		// second give 125000.
		int ms = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
		// MediaInfo(ms, 0) gives the shadow this duration and no preparation delay for this path's
		// data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(song)), new MediaInfo(ms, 0));
		Intent intent = new Intent(app, ViewPlay.class).putExtra("song", song).putExtra("blackhome", "home");
		return Robolectric.buildActivity(ViewPlay.class, intent).setup().get();
	}

	/** Indexes the file in the media store, as the device's scanner does, and gives its row's URI. */
	static Uri index(String song) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, song);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void start() throws Exception {
		// Without -Dsong the property is null, and open fails when it builds the File.
		ViewPlay screen = open(System.getProperty("song"));
		System.out.println(screen.fileNameView.getText());
		System.out.println(screen.startTimeView.getText() + " / " + screen.endTimeView.getText());
		System.out.println(screen.shareUri);
	}
}
