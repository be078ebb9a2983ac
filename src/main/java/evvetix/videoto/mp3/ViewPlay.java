/*
 * Plays one audio file, whose path arrives in the "song" extra, and shows a seek bar, elapsed and
 * total time, and delete and share buttons. onCreate reads the path, asks the media scanner to
 * index the file, looks up a MediaStore URI for sharing, creates the MediaPlayer and wires every
 * listener. The player mp and the isPlaying flag are shared by the play button, completion
 * listener, delete and share handlers, and must stay in step. While playing, progressUpdater
 * reposts itself on handler every 200 ms to move the seek bar. The back key and back button stop
 * the player, start MainActivity as a fresh task and end the process; only the back key shows a
 * loaded interstitial first.
 */
package evvetix.videoto.mp3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.ContentUriHelper;
import unnamed.FontPaths;

/**
 * Also the seek bar's listener, so a drag moves the player position directly.
 */
public class ViewPlay extends Activity implements SeekBar.OnSeekBarChangeListener{
	ImageView btnPlay, deleteButton, shareButton, screenView, backButton;
	TextView titleView, fileNameView, startTimeView, endTimeView;
	SeekBar seekBar;
	String blackHome;
	ImageView videoImage;
	/**
	 * Length in milliseconds, written only by the prepared listener; 0 until then, and used as the
	 * seek bar maximum and end label.
	 */
	int duration = 0;
	Handler handler = new Handler();
	/**
	 * Flipped by the play listener and the completion listener; it must mirror whether mp is
	 * playing, or the next tap does the opposite action.
	 */
	boolean isPlaying = false;
	 Bundle extras;
	 String songPath = "";
	 Typeface typeface;
	 /**
	  * Stays null when no MediaStore row matches the path, in which case the share intent carries
	  * no stream.
	  */
	 Uri shareUri;
	 @SuppressLint("NewApi")
	public static String formatTime(long millis) {
			// Seconds are the remainder after whole minutes, e.g. 125000 ms gives 2 minutes and
			// 125 - 120 = 5 seconds, "02:05"; minutes are not capped, so 3725000 ms prints
			// "62:05".
			return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
						TimeUnit.MILLISECONDS.toSeconds(millis)
								- TimeUnit.MINUTES
										.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes(millis)));
		}
	 private InterstitialAd interstitialAd;
	 /**
	  * Loaded once from onCreate; the back key and share handlers only show it if loading has
	  * finished.
	  */
	 private void loadInterstitial() {
	 	interstitialAd = new InterstitialAd(this);
	 	interstitialAd.setAdUnitId(getString(R.string.inst_placement));
	 	AdRequest adRequest = new AdRequest.Builder().build();
	 	interstitialAd.loadAd(adRequest);
	 }

	 private MediaPlayer mp;
	OnClickListener playClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e("", "play status "+isPlaying);
           // Pausing also stops polling so the seek bar stays where playback stopped.
           if(isPlaying)
           {
        	   
          
			mp.pause();
			handler.removeCallbacks(progressUpdater);
			btnPlay.setVisibility(View.VISIBLE);
			btnPlay.setBackgroundResource(R.drawable.play);
           }
           else
           {
        	   // Resumes from the bar's position, which is 0 after completion, so a finished file
        	   // restarts from the beginning.
        	   mp.seekTo(seekBar.getProgress());
				mp.start();
				handler.postDelayed(progressUpdater, 200);
				videoImage.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.VISIBLE);
				btnPlay.setBackgroundResource(R.drawable.pause);
           }
           // Flipped after either branch so the flag matches the state just set.
           isPlaying = !isPlaying;
		}
	};
	/**
	 * Removes the file, then its MediaStore audio row matched by the DATA path. The activity
	 * closes only when the file existed and the resolver call did not throw; otherwise the dialog
	 * just closes.
	 */
	public void confirmDelete(){
		new AlertDialog.Builder(this)
		  .setTitle("Are you sure?")
		  .setMessage("Delete Ringtone")
		  .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) { 
					    File file = new File(songPath);
					       if (file.exists()) {
					        
					       file.delete();
					       try {
					        // Chooses the audio table whose storage the path belongs to.
					        Uri uri = MediaStore.Audio.Media.getContentUriForPath(songPath);
					        		Log.e("", "=====Enter ===="+uri);
					        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { songPath });
					       
					        finish();
					       } catch (Exception e) {
					       }
					       }
			  }})
		  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		      @Override
			public void onClick(DialogInterface dialog, int which) {
		     }
		   }).setCancelable(true).show();
	}
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// The updater is the only poller; each run while playing schedules the next one 200 ms
			// later.
			if (mp.isPlaying()) {
				int playerPosition = mp.getCurrentPosition();
				seekBar.setProgress(playerPosition);
				startTimeView.setText(formatTime(playerPosition));
				if (playerPosition == duration) {
					seekBar.setProgress(0);
					startTimeView.setText("00:00");
					handler.removeCallbacks(progressUpdater);
				} else {
					handler.postDelayed(progressUpdater, 200);
				}
			} else {
				// Reached when playback ended between polls: the bar is shown full and polling
				// stops.
				seekBar.setProgress(duration);
				startTimeView.setText(formatTime(duration));

				handler.removeCallbacks(progressUpdater);
			}
		}
	};
	/**
	 * Matches rows whose DATA contains the path anywhere, newest _id first. Each row overwrites
	 * shareUri, so the last row, the smallest matching _id, wins: rows 42 and 17 leave shareUri
	 * ending in /17. No match leaves shareUri unchanged.
	 */
	public void loadSongUri(Context mContext, String songPath) {
			String where = MediaStore.Audio.Media.DATA + " " + " like ?";
			String[] parameters = { "%" + songPath + "%" };
			 @SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { 
								MediaStore.Audio.Media.DATA,
								MediaStore.Audio.Media._ID
								
								}, 
								where, parameters,
								" _id DESC");
			int songCount = cursor.getCount();
			Log.e("", "count"+songCount);
			if (songCount > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < songCount; i++) {
					
					Uri uri = Uri.withAppendedPath(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							ContentUriHelper.getIdString(cursor));
					Log.e("","===******* uri ==="+uri);
					shareUri = uri;
					cursor.moveToNext();
				}
			}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stopped before the ad shows so audio does not play under it.
		mp.stop();
		// When an ad is ready, MainActivity is started and the process ended from the ad's close
		// callback rather than right away, so the ad is not cut off.
		if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					Intent intent = new Intent(ViewPlay.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					System.exit(0);
				}
			});
			interstitialAd.show();
			// Returns early so the process is not ended before the ad's close callback runs.
			return;
		} else {
			Intent intent = new Intent(ViewPlay.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		finish();
		System.exit(0);
		
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_view);

		loadInterstitial();

		typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), FontPaths.fontPath);
		/* Getting bundled extras */
		extras = this.getIntent().getExtras();
		// Without extras songPath stays "".
		if (extras != null) {
			songPath = extras.getString("song");
			blackHome = extras.getString("blackhome");
			Log.d("videopathbul",extras.getString("blackhome"));
		}
		Log.d("videopath2",this.getIntent().getExtras().getString("song"));
		Log.d("sngpath", songPath);
		// From KitKat a single-file scan is requested; older versions get a mounted broadcast,
		// which rescans the storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    intent.setData(Uri.fromFile(new File(songPath)));
		    this.sendBroadcast(intent);
		} else {
		    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(songPath))));
		}
		
		Log.e("","===View Screen "+songPath);
		// The scan is asynchronous, so a newly written file may not have a row yet when this first
		// lookup runs.
		loadSongUri(getApplicationContext(),songPath );
		
		Log.e("","path"+songPath);
		backButton = (ImageView) findViewById(R.id.imageViewBackToolBar);
		deleteButton = (ImageView) findViewById(R.id.img_delete);
		shareButton = (ImageView) findViewById(R.id.img_share);
		videoImage = (ImageView) findViewById(R.id.videoView);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		seekBar.setOnSeekBarChangeListener(this);
		screenView = (ImageView) findViewById(R.id.ivScreen);
		Log.i("uri==>",""+Uri.parse(songPath));
		// Uses the raw path string as the URI; MediaPlayer.create returns a player that is already
		// prepared.
		mp = MediaPlayer.create(ViewPlay.this,Uri.parse(songPath));
		startTimeView = (TextView) findViewById(R.id.tvStartVideo);
		endTimeView = (TextView) findViewById(R.id.tvEndVideo);
		titleView = (TextView) findViewById(R.id.textViewTitle);
		btnPlay = (ImageView) findViewById(R.id.btnPlayVideo);
		fileNameView = (TextView) findViewById(R.id.txt_filename);

		startTimeView.setTypeface(typeface);
		endTimeView.setTypeface(typeface);
		fileNameView.setTypeface(typeface);
		titleView.setTypeface(typeface);

		
		 // "/sdcard/Music/song.mp3" becomes "song.mp3", then "song"; a name without a dot makes
		 // the second substring throw.
		 String fileName = songPath.substring(songPath.lastIndexOf("/") + 1);
		 fileNameView.setText(fileName.substring(0, fileName.lastIndexOf(".")));
		OnClickListener backButtonClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the back key, this leaves without showing the interstitial.
				mp.stop();
				Intent intent = new Intent(ViewPlay.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				System.exit(0);
			}
		};

		OnClickListener deleteClickListener = new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Pauses playback before asking, as the play button does, so audio does not keep playing
				// behind the dialog and a tap on play resumes it after a cancel.
				if (isPlaying) {
					playClickListener.onClick(btnPlay);
				}
				confirmDelete();
			}
		};
		// Playback is paused before the chooser opens; with an ad loaded, sharing waits until the
		// ad is closed.
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks the row up again, as the scan that onCreate asked for may have ended only since.
				loadSongUri(getApplicationContext(), songPath);
				if (interstitialAd.isLoaded()) {
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							try {
								if (isPlaying) {
									playClickListener.onClick(btnPlay);
								}
								
								Intent share = new Intent(
										android.content.Intent.ACTION_SEND);
								// Any audio type, with the MediaStore content URI as the stream so
								// receiving apps read it through the resolver.
								share.setType("audio/*");
								share.putExtra(
										Intent.EXTRA_STREAM,
										shareUri);
								startActivity(Intent.createChooser(
										share, "Share File"));
								
							} catch (Exception e) {
							}
						}
					});
					interstitialAd.show();
				} else {
					try {
						if (isPlaying) {
							playClickListener.onClick(btnPlay);
						}
						
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("audio/*");
						share.putExtra(Intent.EXTRA_STREAM,shareUri);
						startActivity(Intent.createChooser(share, "Share File"));
						
					} catch (Exception e) {
					}
				}
			}
		});
		backButton.setOnClickListener(backButtonClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				Toast.makeText(getApplicationContext(), "Audio Player Not Supproting", Toast.LENGTH_SHORT).show();
				// Returning true marks the error handled, so the completion listener is not called
				// for it.
				return true;
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {
				duration = mp.getDuration();
				// The maximum is in milliseconds, so seek bar progress and player position share
				// one scale.
				seekBar.setMax(duration);
				startTimeView.setText("00:00");
				endTimeView.setText(formatTime(duration));

			}
		});
		// Setup when playback completes
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				btnPlay.setBackgroundResource(R.drawable.play);
				btnPlay.setVisibility(View.VISIBLE);
				// Rewinds so the next tap on play starts from the beginning.
				mp.seekTo(0);
				seekBar.setProgress(0);
				startTimeView.setText("00:00");
				handler.removeCallbacks(progressUpdater);
				// Completion only follows playback, so this turns true into false and the next tap
				// plays again.
				isPlaying = !isPlaying;
			}

		});
		btnPlay.setOnClickListener(playClickListener);
	}

	@Override
	protected void onDestroy() {
		// The updater reads the player, so it goes before the player is released.
		handler.removeCallbacks(progressUpdater);
		// After release the player must not be used again.
		mp.release();
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek; the updater's own setProgress calls arrive with fromUser false and
		// must not move the player.
		if (fromUser) {
			mp.seekTo(progress);
			startTimeView.setText(formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
