package evvetix.videoto.mp3;

import android.app.Activity;

/** The app's home screen, where both backs of ViewPlay go. Its own screen is not part of this project. */
public class MainActivity extends Activity {
}
