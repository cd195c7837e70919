/*
 * Runs the editing screen for one stored talking-picture scene, whose id arrives as the "did"
 * intent extra, and saves it back in onPause. Tool buttons switch the DrawView mode, and the mouth
 * and object pickers return through onActivityResult with request codes 100 and 101. A
 * push-to-talk press records PCM audio while amplitudePoll buckets peak levels into 40 ms slots;
 * on release, onPressStop marks the talking slots, and playRecording replays the take through the
 * chosen voice effect while talkAnimation drives the mouth from those flags. A single main-thread
 * Handler carries every timed runnable, and each of them stops rescheduling itself once paused is
 * true. Undo and redo move HistoryAction objects between two lists, and recording mode collects
 * takes into a RecordedSession that is handed to ReplayActivity.
 */
package com.ixneren.talkingfriends;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.IntRange;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.common.android.media.AudioPlayer;
import com.ixneren.common.android.media.AudioSource;
import com.ixneren.common.android.media.AudioUtils;
import com.ixneren.common.android.media.PcmAudioRecorder;
import com.ixneren.common.android.media.PcmAudioSource;
import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.talkingfriends.mouth.TeethType;
import com.ixneren.talkingfriends.mouth.Viseme;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawActivity extends android.support.v7.app.AppCompatActivity implements OnPressStateChangedListener {
	/**
	 * mouthAnimation plays one entry every 40 ms, so the 26 entries here last about 1040 ms; every
	 * sequence begins with eight FLAT frames, which is 320 ms.
	 */
	private static final Viseme[] coughMouths =  {Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT, 
		Viseme.E, Viseme.E,Viseme.E, Viseme.E,  Viseme.O, Viseme.O,Viseme.O, Viseme.O,  Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.AA, Viseme.AAA,Viseme.O, Viseme.O,  Viseme.A, Viseme.FLAT};
	private static final Viseme[] kissMouths =    {Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT, 
		Viseme.O, Viseme.O, Viseme.KISS, Viseme.KISS,  Viseme.KISS, Viseme.KISS, Viseme.KISS, Viseme.O,  Viseme.FLAT, Viseme.FLAT,   Viseme.O, Viseme.O,   Viseme.KISS, Viseme.KISS,   Viseme.KISS, Viseme.KISS,Viseme.KISS, Viseme.FLAT};
	
	private static final Viseme[] whistleMouths = {Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT, Viseme.FLAT, Viseme.FLAT, 
		Viseme.O, Viseme.O,Viseme.O, Viseme.O,Viseme.O,   Viseme.KISS, Viseme.KISS, Viseme.O, 
		Viseme.O, Viseme.O,Viseme.O, Viseme.O,   Viseme.KISS, Viseme.KISS,    Viseme.KISS, Viseme.KISS,  Viseme.KISS, Viseme.FLAT};
	
	private static final Viseme[] silentMouths =  {Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT};
	private static final Viseme[] clearThroatMouths =  {
		Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,
		Viseme.O, Viseme.O,Viseme.O, Viseme.E,  Viseme.E, Viseme.E,  Viseme.A, Viseme.A, 
		Viseme.FLAT, Viseme.FLAT,Viseme.O, Viseme.O,  Viseme.A, Viseme.A,  Viseme.A, Viseme.E,  Viseme.E, Viseme.FLAT};
	
	private static final Viseme[] talkToMeMouths =  {
		Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,
		Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,
		Viseme.FLAT, Viseme.FLAT, Viseme.AAA,Viseme.AAA, Viseme.AAA,  Viseme.AAAH, Viseme.AAAH,  Viseme.AAAH, Viseme.AAAH,  Viseme.AAAH, Viseme.AAAH,  Viseme.AAAH, Viseme.AAAH,  Viseme.AAAH, Viseme.A,  Viseme.A, Viseme.A, Viseme.A,
		Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,
		Viseme.FLAT, Viseme.FLAT,Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,
		Viseme.FLAT, Viseme.FLAT, Viseme.AAA,Viseme.AAA, Viseme.AAA,  Viseme.AAAH, Viseme.AAAH,  Viseme.AAAH, Viseme.AAAH,  Viseme.AAAH, Viseme.AAAH,  Viseme.AAAH, Viseme.AAAH,  Viseme.AAAH, Viseme.E,  Viseme.E, Viseme.E, Viseme.E,
		Viseme.O,Viseme.O, Viseme.O,  Viseme.O, Viseme.E,  Viseme.E, Viseme.E,  Viseme.E, Viseme.E,  Viseme.E, Viseme.E,  Viseme.E,
		Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT,  Viseme.FLAT, Viseme.FLAT, Viseme.FLAT};
	
	/**
	 * selectedVoice indexes this array, and voice picker positions map straight onto it, so
	 * reordering it changes what each picker position selects; the scene stores the chosen entry
	 * by name().
	 */
	private static final VoiceEffect[] voiceTypes = {VoiceEffect.COW, VoiceEffect.UNCHANGED, VoiceEffect.RABBIT, VoiceEffect.CAT, 
	  VoiceEffect.CHIPMUNK, VoiceEffect.ROBOT, VoiceEffect.GIRL, VoiceEffect.BOY, VoiceEffect.MUTE};

	
	/**
	 * Loaded in onCreate; saveDrawing writes the view state, the voice name and the size back into
	 * it before storing it.
	 */
	CharacterConfig document;
	private PushToTalkButton pushToTalkButton;
	private TextView pushToTalkTip;
	private AdBanner adsHelper;

	PcmAudioRecorder recorder;
	AudioPlayer player;
	private int selectedVoice;
	private long recordStartTime; //time when recording started
	long playbackStartTime; //time when we started playing
	private int recordElapsedMs;
	private String recordFileName;
	DrawView drawView;
	boolean recording = false;
	private boolean hasRecording = false;
	private long lastFrameTime;
	ToolbarTip toolbarTip;
	long lastActivityTime = 0;
	/**
	 * Deleted at the start of each new recording, so that at most the current take stays on disk
	 * under this reference.
	 */
	private File recordFile = null;
	Handler handler = new Handler();
	/**
	 * Recording file names rotate through this many suffixes; for example, a counter of 5 becomes
	 * (5+1)%6 = 0, giving "record.tmp0".
	 */
	private static final int RECORD_FILE_COUNT = 6;
	private int recordCounter = 0;

	private View undoButton, redoButton;
	private VoicePickerView voicePicker;             
	private MouthType positionedMouth;
	private int teethId;
	private View recordingView;

	private File filesDir;
	private Menu optionsMenu;

	/**
	 * Counts idle animations since the last playback or mode change; playIdleAnimation finishes
	 * the activity once it passes 5.
	 */
	private int idleCount = 0;
	/**
	 * Starts true and is set false only in onResume; each Handler runnable checks it and stops its
	 * chain while it is true.
	 */
	boolean paused = true;
	TipDialog tipDialog = null;
	AppPrefs tipTracker;
	
	/**
	 * Gathers takes while recordingMode is on; onResume clears it unless recording mode is active,
	 * and it is cleared again when ReplayActivity returns.
	 */
	private RecordedSession recordedSession = new RecordedSession();
	/**
	 * These four arrays share one index, a 40 ms slot measured from recordStartTime; 4096 slots
	 * cover about 163.8 s, and onVolumeSample clamps later times into the last slot.
	 */
	private float[] maxLevels = new float[4096];
	private float[] sumLevels = new float[4096];
	private int[] sampleCounts = new int[4096];
	private boolean[] talkingFlags = new boolean[4096];
	/**
	 * Highest slot written during the current take; onPressStop and updateTalking read flags only
	 * up to this index.
	 */
	private int sampleIndex = 0;

	/**
	 * Current render thread; setMouthBitmaps compares the delivering thread against it by identity
	 * to drop stale results.
	 */
	private MouthRenderThread mouthLoader = null;
	/**
	 * undo() moves the last entry here to redoStack and calls apply(); redo() moves it back and
	 * calls revert().
	 */
	private List<HistoryAction> undoStack = new ArrayList<HistoryAction>();
	private List<HistoryAction> redoStack = new ArrayList<HistoryAction>();
	/**
	 * Toggled from the options menu; while it is true, each played take is also added to
	 * recordedSession and written out.
	 */
	private boolean recordingMode = false;
	
	
	/**
	 * Polls every 30 ms only while recording and not paused; once either is false the chain ends,
	 * so startListening must start it again.
	 */
	private Runnable amplitudePoll = new Runnable() {
		public void run() {
			if (!paused && recording) {
				// Maps a 16-bit peak amplitude onto 0..1; for example, 16384 gives about 0.5.
				float level = Interpolator2.remap(0, 32767, recorder.getPeakAmplitude(), 0, 1);
				onVolumeSample(level);
				scheduleAmplitudePoll();
			}
		}
	};

	private Runnable idleCheck = new Runnable() {
		@Override
		public void run() {
			if (!paused) {
				// An idle animation starts only when neither recorder nor player exists and 25 s
				// have passed since the last recorded activity.
				if (recorder==null && player==null && System.currentTimeMillis()-lastActivityTime>25000) {
					// Restarting the clock means the next idle animation needs a further 25 s of
					// inactivity.
					lastActivityTime = System.currentTimeMillis();
					playIdleAnimation();
				}
				// The 3 s check keeps rescheduling until the activity pauses; onResume starts it
				// again.
				scheduleIdleCheck();
			}
		}
	};
	
	Runnable talkAnimation = new Runnable() {
		@Override
		public void run() {
			// Runs every 40 ms while a player exists; stopPlayback sets player to null, which ends
			// the chain.
			if (!paused && player != null) {
				updateTalking();
				handler.postDelayed(talkAnimation, 40);
			}
		}
	};
	
	Viseme[] currentMouthSequence;
	long idleStartTime;
	private Runnable mouthAnimation = new Runnable() {
		@Override
		public void run() {
			// An idleStartTime of 0 means no sequence is playing; setting it to a start time in
			// playIdleAnimation or playTalkToMe begins one.
			if (!paused && idleStartTime!=0) {
				int frameTime = (int)(System.currentTimeMillis()-idleStartTime);
				// The frame comes from wall-clock time rather than a counter, so late callbacks
				// skip frames instead of slowing down; for example, 1000 ms gives frame 25, the
				// last cough frame, and 1040 ms ends the sequence.
				int frameIndex = frameTime/40;
				if (frameIndex>=currentMouthSequence.length) {
					//stop drawing this mouth
					drawView.setMouthType(null);
					lastActivityTime = System.currentTimeMillis();
					idleStartTime = 0;
				} else {
					drawView.setMouthType(currentMouthSequence[frameIndex]);
					scheduleMouthAnimation();
				}
			}
		}
	};

	private SoundPlayer cartoonSoundPlayer;	

	/**
	 * onStart marks time zero for updateTalking, and onStop calls onPlaybackEnded after a 200 ms
	 * delay.
	 */
	private com.ixneren.common.android.media.PlaybackListener playbackListener = 
			new com.ixneren.common.android.media.PlaybackListener() {
		
		@Override
		public void onStop() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onPlaybackEnded();
				}
			}, 200);
		}
		
		@Override
		public void onStart() {
			playbackStartTime = System.currentTimeMillis();
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assumes the launching intent carries extras with a "did" string.
		String did = getIntent().getExtras().getString("did");
		
		try {
			// When loading fails, the activity finishes before any layout or helper is set up.
			document = FileStorage.loadScene(this, did);
		} catch (IOException e) {
			Toast.makeText(this, R.string.error_loading_bitmap, Toast.LENGTH_LONG).show();
			Logger2.logInfo("DrawActivity", "Load failed", e);
			finish();
			return;
		}
		setContentView(R.layout.activity_draw);

		drawView = (DrawView) findViewById(R.id.draw_view);
		drawView.setViewport(document.getCenterX(), document.getCenterY(), document.getScale(), document.getRotation());
		
		Bitmap fullImage = BitmapCache.getInstance().loadBitmap(this, FileStorage.getImagePath(this, document.getId()));
		drawView.setFullBitmap(fullImage);
		
		recordingView = findViewById(R.id.recording);
		recordingView.setVisibility(View.GONE);
				
		pushToTalkButton = (PushToTalkButton)findViewById(R.id.draw_push_to_talk);
		pushToTalkButton.setOnPressStateChangedListener(this);
		pushToTalkTip = (TextView)findViewById(R.id.draw_push_to_talk_tip);
		pushToTalkTip.setText(getString(R.string.press_and_talk) + " \u2192");
		
		tipTracker = AppPrefs.getInstance(this);
		
		voicePicker = (VoicePickerView) findViewById(R.id.voice_picker);
		// Index 2 (RABBIT) is the default when the stored voice name matches no entry.
		selectedVoice = 2;
		for (int i=0;i<voiceTypes.length; i++) {
			if (voiceTypes[i].name().equals(document.getVoiceName())) {
				selectedVoice = i;
				break;
			}
		}
		voicePicker.setSelectedIndex(selectedVoice);
		voicePicker.setOnSelectListener(new OnSelectListener() {
			@Override
			public void onItemSelected(int position) {
				setSelectedVoice(position);
			}
		});
		findViewById(R.id.smudge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsFactory.getAnalytics().trackEventWithParams("ToolClicked", "smudge");
				setMode(EditTool.SMUDGE);
				toolbarTip.setVisibility(View.GONE);
				showTip(R.layout.dialog_tip_smudge, 's');
			}
		});
		findViewById(R.id.move).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsFactory.getAnalytics().trackEventWithParams("ToolClicked", "move");
				setMode(EditTool.MOVE);
				toolbarTip.setVisibility(View.GONE);
				showTip(R.layout.dialog_tip_move, 'm');
			}
		});
		findViewById(R.id.mouth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolbarTip.setVisibility(View.GONE);
				AnalyticsFactory.getAnalytics().trackEventWithParams("ToolClicked", "mouth");
				pickMouth();
			}
		});

		findViewById(R.id.sound).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolbarTip.setVisibility(View.GONE);
				AnalyticsFactory.getAnalytics().trackEventWithParams("ToolClicked", "sound");
				setMode(EditTool.SOUND);
			}
		});

		findViewById(R.id.object).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toolbarTip.setVisibility(View.GONE);
				AnalyticsFactory.getAnalytics().trackEventWithParams("ToolClicked", "object");
				pickObject();
			}
		});
		undoButton = findViewById(R.id.undo);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				undo();
			}
		});
		redoButton = findViewById(R.id.redo);
		redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				redo();
			}
		});
		findViewById(R.id.extra_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onExtraOk();
			}
		});
		findViewById(R.id.extra_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onExtraCancel();
			}
		});
		findViewById(R.id.object_mirror).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mirrorObject();
			}
		});
		// Starts in MOVE mode, which also makes sure the normal toolbar and push-to-talk are
		// shown.
		setMode(EditTool.MOVE);
				
		
		cartoonSoundPlayer = SoundPlayer.getInstance(this);
		
		
		// A stored motion keeps the mouth name in getName() and the teeth id in getTimeIndex(),
		// the same pairing onExtraOk writes.
		TimedElement motion = document.getMotion();
		drawView.loadScene(document);
		
		if (motion != null) {
			String mouthName = motion.getName();
			teethId = motion.getTimeIndex();
			positionedMouth = MouthType.findByName(mouthName);
			TeethType teeth = TeethType.fromValue(teethId);
			if (positionedMouth != null) {
				startMouthLoad(positionedMouth, teeth);
			}
			// The loaded mouth and each loaded object are pushed as history entries, so undo can
			// step back through the restored scene.
			pushUndo(new SwitchCharacterAction(this, null, motion));
		}
		
		for (ObservationElement o : document.getObservations()) {
			pushUndo(new SetMouthAction(this, o));
		}
		updateUndoRedo();
		
		toolbarTip = (ToolbarTip) findViewById(R.id.toolbar_tip);

		// The 'M' tag is stored once a mouth has been picked, after which this toolbar hint is no
		// longer shown.
		if (!tipTracker.containsTag('M')) {
			toolbarTip.setTip(getString(R.string.select_mouth), 
					(int)(3.5f*getResources().getDimension(R.dimen.toolbar_button_width)));
			toolbarTip.setVisibility(View.VISIBLE);
		}
		
		adsHelper = AdBanner.create(this);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		updateUndoRedo();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsFactory.getAnalytics().startSession(this);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Clears all timing anchors so that runnables restarted after a pause do not work from old
		// timestamps.
		idleStartTime = 0;
		playbackStartTime = 0;
		recordStartTime = 0;
		
		player = null;

		paused = false;
		lastActivityTime = System.currentTimeMillis();
		if (!recordingMode) {
			// Keeps takes only while recording mode is still active, for example when returning
			// from another screen mid-session.
			recordedSession.clear();
		}
		
		adsHelper.resume();
				
		scheduleIdleCheck();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// paused is set first so the Handler chains stop before recording and playback are torn
		// down and the scene is saved.
		paused = true;
		stopListening();
		stopPlayback();
		saveDrawing();
		
		adsHelper.pause();
	}	

    @Override
	protected void onStop() {
		super.onStop();
		
		if (tipDialog!=null) {
			tipDialog.dismiss();
			tipDialog=null;
		}
		
		AnalyticsFactory.getAnalytics().endSession(this);
	}

    
    @Override
    public void onDestroy() {
    	// A failed load finishes in onCreate before the ads helper exists.
    	if (adsHelper != null) {
    		adsHelper.destroy();
    	}
    	BitmapCache.getInstance().clear();
    	super.onDestroy();
    }


	@Override
	public void onBackPressed() {
		// In the positioning modes Back acts as cancel, and in SOUND mode it acts as confirm.
		if (drawView.getMode()==EditTool.POSITION_OBJECT || drawView.getMode() == EditTool.POSITION_MOUTH) {
			onExtraCancel();
		} else if (drawView.getMode() == EditTool.SOUND) {
			onExtraOk();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;

		RemoteConfigManager rcm = RemoteConfigManager.getInstance();
		boolean enabled = rcm.getBoolean("shareEnabled");
		
		// The record menu is inflated only when the remote "shareEnabled" flag is on and the
		// device model is not in "shareBlackList".
		if (enabled && !rcm.getStringSet("shareBlackList").contains(Build.MODEL)) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_edit, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId()==R.id.menu_record) {
			toggleRecord();
			handled = true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		}
		
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Mouth picker result: "mn" is the mouth name and "tid" the teeth id.
		case 100: {
			if (resultCode == Activity.RESULT_OK && data!=null) {
				if (!tipTracker.containsTag('M')) {
					tipTracker.addTag('M');
					tipTracker.save();
				}
				String mouthName = data.getStringExtra("mn");
				teethId = data.getIntExtra("tid", 0);
				positionedMouth = MouthType.findByName(mouthName);
				TeethType teeth = TeethType.fromValue(teethId);
				
				if (positionedMouth != null) {
					setMode(EditTool.POSITION_MOUTH);
					drawView.setPositionedMouth(positionedMouth);
					showTip(R.layout.dialog_tip_position_mouth, 'p');
					AnalyticsFactory.getAnalytics().trackEventWithParams("SelectMouth", mouthName);
					AnalyticsFactory.getAnalytics().trackEventWithParams("SelectTeeth", teeth.toString());
					
					// Beard mouths render at once; other mouths render only after onExtraOk,
					// because startMouthLoad takes their background from the merged mouth bitmap.
					if (positionedMouth.isBeard()) {
						startMouthLoad(positionedMouth, teeth);
					}
				}
			}
			break;
		}
		// Object picker result: "on" names the object, which enters positioning mode if it is
		// found.
		case 101: {
			if (resultCode == Activity.RESULT_OK && data!=null) {
				String objName = data.getStringExtra("on");
				Animation2 pe = Animation2.findByName(objName);
				if (pe != null) {
					setMode(EditTool.POSITION_OBJECT);
					drawView.setPositionedObject(pe);
					AnalyticsFactory.getAnalytics().trackEventWithParams("SelectObject", objName);
				}
			}
			break;
		}
		// Return from ReplayActivity, launched by toggleRecord.
		case 102: {
			//Replay/recording finished
			recordedSession.clear();
			break;
		}
		}
		
	}

	@Override
	public void onPressStart() {
		// A press during an ongoing recording keeps the current take instead of starting a new
		// one.
		if (!recording) {
			stopPlayback();
			startListening();
		}
		drawView.setDebugMessage("Active");
		recordElapsedMs = (int)(System.currentTimeMillis()-recordStartTime);
		// Marks when the press began, so onPressStop can measure how long it was held.
		lastFrameTime = System.currentTimeMillis();
	}

	@Override
	public void onPressStop() {
		pushToTalkTip.setVisibility(View.GONE);

		long holdTime = System.currentTimeMillis()-lastFrameTime; 
		// A short hold only shows a hint; the take is still analysed and played.
		if (holdTime<=1000) {
			Toast.makeText(this, R.string.tip_hold_to_record, Toast.LENGTH_SHORT).show();
		}
				
		// Clearing all flags keeps slots from an earlier, longer take from reading as talking.
		for (int i=0;i<talkingFlags.length;i++) {
			talkingFlags[i]=false;
		}
		float[] thresholds = {0.12f, 0.10f, 0.09f, 0.08f, 0.07f};
		
		//lower the threshold until at least half of the samples count as talking
		boolean enoughTalking = false;
		// Tries thresholds from highest to lowest and stops at the first where at least half of
		// sampleIndex slots count; if none does, the 0.07 result stays. For example, with
		// sampleIndex 10, four slots at 0.12 is too few, and six at 0.10 stops the loop.
		for (int ti=0; !enoughTalking && ti<thresholds.length; ti++) {
			float threshold = thresholds[ti];


			int talkingCount = 0;
			for (int i=0;i<=sampleIndex && i<maxLevels.length;i++) {
				// A slot counts as talking when its mean level, the sum divided by the poll count,
				// reaches the threshold.
				boolean talking = sumLevels[i]/sampleCounts[i] >= threshold;
				if (talking) {
					++talkingCount;
				}
				talkingFlags[i] = talking;
			}
			
			if (talkingCount >= sampleIndex * 0.5f) {
				enoughTalking = true;
			}
		}

		playRecording();
	}

	private void startListening() {
		if (!recording) {
			startRecording();

			// Level buffers are reset before polling starts, so the first sample lands in clean
			// slots.
			sampleIndex = 0;
			for (int i=0;i<maxLevels.length;i++) {
				maxLevels[i] = 0;
				sumLevels[i] = 0;
				sampleCounts[i] = 0;				
			}
			drawView.setDebugMessage("Listen");
			scheduleAmplitudePoll();
		}
	}
	
	private void stopListening() {
		if (recording) {
			stopRecording();
			drawView.setDebugMessage("Stopped");
		}
	}
	

	private void startRecording() {
		if (recordFile != null) {
			recordFile.delete();
		}
		hasRecording = false;
		recordCounter = (recordCounter + 1) % RECORD_FILE_COUNT;
		recordFileName = "record.tmp" + recordCounter;
		// The files directory is looked up once and reused for later recordings and for
		// createPlaybackSource.
		if (filesDir==null) {
			filesDir = getExternalFilesDir(null);
		}
		recordFile = new File(filesDir, recordFileName);

		recorder = new PcmAudioRecorder();
		
		recorder.prepare(recordFile);
		
		recordStartTime = System.currentTimeMillis();
		// -1 marks a take with no press time yet; onPressStart overwrites it.
		recordElapsedMs = -1;
		recorder.start();

		recording = true;
	}

	
	private void stopRecording() {
		if (recording) {
			recorder.stop();
			recorder = null;
			recording = false;
			if (recordFile != null) {
				// A take counts as present whenever a file reference exists; createPlaybackSource
				// checks whether the file really exists.
				hasRecording = true;
			} else {
				hasRecording = false;
			}			
		}
	}

	private void playRecording() {
		// Stops recording first so the file is complete, and stops any earlier playback.
		stopListening();
		stopPlayback();

		if (hasRecording) {
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			int volumne = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			// When the music stream is at 1 or lower, it is raised to half the maximum with the
			// system UI shown; for example, a maximum of 15 gives 7.
			if (volumne <= 1) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2, AudioManager.FLAG_SHOW_UI);
			}
			
			AudioSource source = createPlaybackSource();
			if (source!=null) {
				if (recordingMode) {
					//Update recorded session
					ArrayList<IntRange> talking = new ArrayList<IntRange>();
					// Each 40 ms slot is multiplied by the effect's getScale() to turn slot
					// indices into positions in the processed audio.
					float sampleTimeMs = 40*voiceTypes[selectedVoice].getScale();
					int runStart = -1;
					// Gathers runs of slots whose flag is false. A run opens at the first false
					// slot and closes one before the next true slot; for example, with a scale of
					// 1, flags F,F,T give the range 0..79.
					for (int i=0;i<sampleIndex; i++) {
						if (talkingFlags[i]) {
							if (runStart>=0) {
								IntRange range = new IntRange(runStart, (int)((i-0)*sampleTimeMs)-1);
								talking.add(range);
								runStart = -1;
							}
						} else {
							if (runStart<0) {
								runStart=(int)((i-0)*sampleTimeMs);
							}
						}
					}
					// A run still open at the end is closed at source.getAvailable().
					if (runStart>=0) {
						int waveLength = source.getAvailable();
						talking.add(new IntRange(runStart, waveLength));
					}
					recordedSession.addEntry(source.getAvailable(), talking);
					
					
					//Save to temp recording file
					AudioSource saveSource = createPlaybackSource();
					// The path is numbered by the entry count after the add, so the first take is
					// written as recording 1.
					String recordingPath = FileStorage.getRecordingPath(this, recordedSession.getEntries().size());
					try {
						AudioUtils.writePcm(saveSource, recordingPath);
					} catch (IOException e) {
						// A failed write removes the partial file, but the session entry stays.
						new File(recordingPath).delete();
					}
				}
				
				drawView.setDebugMessage("Play");
				player = new AudioPlayer(source);
				player.setListener(playbackListener);
				player.start();
				updateTalking();
				scheduleTalkAnimation();
			}
			// Playing a take counts as activity, which resets the idle-exit counter.
			idleCount = 0;
		}
	}

	final void onPlaybackEnded() {
		// Playback may already have been stopped during the 200 ms delay, so nothing is done when
		// no player exists.
		if (player!=null) {
			stopPlayback();
			drawView.setDebugMessage("Stopped p");
		}
	}

	private AudioSource createPlaybackSource() {
		AudioSource source = null;
		// The file is reopened by the current rotated name, so only the latest take is played.
		File recordFile = new File(filesDir, recordFileName);
		if (!recordFile.exists()) {
			Logger2.logError2("DrawActivity", "createPlayAudioSrouce failed");
		} else {
			source = new PcmAudioSource(recordFile);
			// The raw PCM is wrapped in the selected voice effect; this is the only place the
			// effect reaches the audio.
			source = voiceTypes[selectedVoice].apply(source);
		}
		return source;
	}

	private void stopPlayback() {
		if (player!=null) {
			// Switches the mouth to a random idle shape before releasing the player, and restarts
			// the idle clock.
			drawView.pickRandomIdleMouth();
			player.stop();
			player.release();
			player = null;
			lastActivityTime = System.currentTimeMillis();
		}		
	}
	private void onVolumeSample(float level) {
		// The slot is the time since the take began divided by 40 ms, clamped to the last slot.
		int currentSampleIndex = (int) (System.currentTimeMillis()-recordStartTime)/40;
		int firstToUpdateIndex = Math.min(currentSampleIndex, maxLevels.length-1);
		
		// Every slot from the current one down to sampleIndex gets this reading, so slots skipped
		// between 30 ms polls are filled in; for example, with sampleIndex 3 and 205 ms elapsed,
		// slots 5, 4 and 3 each receive the level.
		for (int i=firstToUpdateIndex; i>=sampleIndex && i>=0; i--){
			sampleCounts[i]++;
			sumLevels[i] += level;
			maxLevels[i] = Math.max(maxLevels[i], level);
		}
		
		sampleIndex = firstToUpdateIndex;
		pushToTalkButton.setVolume(level);
	}
	
	final void playIdleAnimation() {
		stopListening();
		stopPlayback();
		idleCount++;
		// The sixth idle animation without a reset from playback or a mode change closes the
		// screen.
		if (idleCount>5) {
			finish();
		} else {
			idleStartTime = System.currentTimeMillis();
			if (drawView.hasMouthBitmaps()) {
				// Picks 0 to 3 with equal chance: cough, kiss, whistle or clearing the throat.
				int choice = (int) (4*Math.random());
				SoundEffect effect;
				if (choice == 0) {
					effect = SoundEffect.COUGH;
					currentMouthSequence = coughMouths;
				} else {
					if (choice == 1) {
						effect = SoundEffect.KISS;
						currentMouthSequence = kissMouths;
					} else if (choice == 2) {
						effect = SoundEffect.WHISTLE;
						currentMouthSequence = whistleMouths;
					} else {
						effect = SoundEffect.CLEAR_THROAT;
						currentMouthSequence = clearThroatMouths;
					}
				}
				// The MUTE voice silences the idle sound, but the mouth still animates.
				if (voiceTypes[selectedVoice]!=VoiceEffect.MUTE) {
					cartoonSoundPlayer.playSound(effect);
				}
			} else {
				// Without mouth bitmaps, the eight FLAT frames just pass 320 ms silently before
				// the idle clock restarts.
				currentMouthSequence = silentMouths;
			}
			 
			scheduleMouthAnimation();
		}
	}

	final void scheduleAmplitudePoll() {
		handler.postDelayed(amplitudePoll, 30);
	}
	
	final void scheduleIdleCheck() {
		handler.postDelayed(idleCheck, 3000);
	}
	
	private void scheduleTalkAnimation() {
		handler.postDelayed(talkAnimation, 40);

	}
	
	final void updateTalking() {
		long elapsed = System.currentTimeMillis()-playbackStartTime;
		
		// Reads the flag about 100 ms ahead of the playback position; for example, with a scale of
		// 1 and 300 ms elapsed, (300+100)/40 gives slot 10.
		int currentListenIndex = (int)((elapsed+100)/(40*voiceTypes[selectedVoice].getScale()));
		boolean talking;
		// Positions before the start or past the last recorded slot count as not talking.
		if (currentListenIndex >= 0 && currentListenIndex <= sampleIndex) {
			talking = talkingFlags[currentListenIndex];
		} else {
			talking = false;
		}
		
		drawView.setTalking(talking);
	}
	
	final void scheduleMouthAnimation() {
		handler.postDelayed(mouthAnimation, 40); 
	}

	private void saveDrawing() {
		// The view state is written into the scene before the voice name and size are set, and the
		// whole scene is then stored.
		drawView.saveScene(document);
		document.setVoiceName(voiceTypes[selectedVoice].name());
		document.setWidth(drawView.getWidth());
		document.setHeight(drawView.getHeight());
		
		try {
			FileStorage.saveScene(this, document);
		} catch (Exception e) {
			Toast.makeText(DrawActivity.this, R.string.save_failed, Toast.LENGTH_LONG).show();
			Logger2.logError("DrawActivity", e.toString(), e);
		}

		Bitmap screenBitmap = drawView.getScreenBitmap();
		// A thumbnail is saved only when the view can supply a screen bitmap.
		if (screenBitmap != null) {
			FileStorage.saveThumbnail(this, document.getId(), screenBitmap);
		}
		
		// The full image is rewritten only when the view reports changes to it.
		if (drawView.hasUnsavedChanges()) {
			FileStorage.saveImage(this, document.getId(), drawView.getFullBitmap());
		}
	}

	private void setSelectedVoice(int voice) {
		selectedVoice = voice;
	}

	void startMouthLoad(MouthType mouthType, TeethType teethType) {
		// Only one render runs at a time; a newer request cancels the older thread.
		if (mouthLoader != null) {
			mouthLoader.cancel();
		}
		Bitmap background = null;
		// Non-beard mouths are drawn over the merged mouth area of the picture; beard mouths get
		// no background.
		if (!mouthType.isBeard()) {
			background = drawView.getMergedMouthBitmap();
		}
		mouthLoader = new MouthRenderThread(this, mouthType, teethType, background);
		mouthLoader.start();
	}

	final void cancelMouthLoad() {
		if (mouthLoader != null) {
			mouthLoader.cancel();
			// Clearing the reference makes the identity check in setMouthBitmaps drop anything the
			// cancelled thread still delivers.
			mouthLoader = null;
		}
	}

	//Called from the renderer thread
	void setMouthBitmaps(final Map<Viseme, Bitmap> mouthBitmaps) {
		// Called from the renderer thread, so the bitmaps are handed to the view on the UI thread.
		// Bitmaps from a render that was cancelled or replaced meanwhile are dropped.
		final Thread renderer = Thread.currentThread();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (renderer == mouthLoader) {
					drawView.setMouthBitmaps(mouthBitmaps);
				}
			}
		});
	}

	private void setMode(EditTool mode) {
		drawView.setMode(mode);
		findViewById(R.id.smudge_active).setVisibility(mode == EditTool.SMUDGE ? View.VISIBLE : View.GONE);
		findViewById(R.id.move_active).setVisibility(mode == EditTool.MOVE ? View.VISIBLE : View.GONE);

		View toolbarExtra = findViewById(R.id.toolbar_extra);
		View toolbar = findViewById(R.id.toolbar);

 		
		// The extra toolbar, with OK, cancel and mirror, replaces the main toolbar in the two
		// positioning modes and in SOUND mode; cancel is hidden in SOUND mode, and mirror is shown
		// only for objects.
		if (mode == EditTool.POSITION_OBJECT || mode == EditTool.POSITION_MOUTH || mode == EditTool.SOUND) {
			findViewById(R.id.extra_cancel).setVisibility(mode != EditTool.SOUND ? View.VISIBLE : View.GONE);
			findViewById(R.id.object_mirror).setVisibility(mode == EditTool.POSITION_OBJECT ? View.VISIBLE : View.GONE);

			// Sliding in runs only on a change of visibility, so switching between two
			// extra-toolbar modes does not animate again.
			if (toolbarExtra.getVisibility()!=View.VISIBLE) {
				int toolbarHeight = toolbar.getHeight();
				TranslateAnimation anim = new TranslateAnimation(0, 0, toolbarHeight, 0);
				anim.setDuration(250);
				toolbarExtra.setVisibility(View.VISIBLE);
				toolbarExtra.startAnimation(anim);
				toolbar.setVisibility(View.INVISIBLE);
				// Push-to-talk stays disabled while the extra toolbar or the voice picker is
				// shown.
				pushToTalkButton.setEnabled(false);
			}
		} else {
			if (toolbarExtra.getVisibility()!=View.GONE) {
				int toolbarHeight = toolbar.getHeight();
				TranslateAnimation anim = new TranslateAnimation(0, 0, toolbarHeight, 0);
				anim.setDuration(250);
				toolbarExtra.setVisibility(View.GONE);
				toolbar.setVisibility(View.VISIBLE);
				toolbar.startAnimation(anim);
				pushToTalkButton.setEnabled(true);
			}
		}
		


		if (mode == EditTool.SOUND) {
			if (voicePicker.getVisibility()!=View.VISIBLE) {
				// The picker is synced to the current voice each time it slides in.
				voicePicker.setSelectedIndex(selectedVoice);

				int toolbarWidth = toolbar.getWidth();
				TranslateAnimation anim = new TranslateAnimation(toolbarWidth, 0, 0, 0);
				anim.setDuration(250);
				voicePicker.setVisibility(View.VISIBLE);
				voicePicker.startAnimation(anim);
				pushToTalkButton.setEnabled(false);
			}
		} else {
			if (voicePicker.getVisibility()!=View.GONE) {
				int voicePickerWidth = voicePicker.getWidth();
				TranslateAnimation anim = new TranslateAnimation(0, voicePickerWidth, 0, 0);
				anim.setDuration(250);
				voicePicker.setVisibility(View.GONE);
				voicePicker.startAnimation(anim);
				pushToTalkButton.setEnabled(true);
			}
		}
		
		// Any mode change counts as activity for the idle-exit counter.
		idleCount=0;
	}

	private void toggleRecord() {
		recordingMode = !recordingMode;
		recordingView.setVisibility(recordingMode?View.VISIBLE:View.GONE);
		updateRecordMenu(recordingMode);
		
		// Leaving recording mode hands the collected session to ReplayActivity as "rs"; request
		// 102 clears it when that activity returns.
		if (!recordingMode) {
			Intent replayActivity = new Intent(this, ReplayActivity.class);
			replayActivity.putExtra("did", document.getId());
			replayActivity.putExtra("rs", recordedSession);
			startActivityForResult(replayActivity, 102);
		}
			
	}
	
	private void updateRecordMenu(boolean recordingChecked) {
		// Assumes the record item was inflated in onCreateOptionsMenu.
		MenuItem menuItem = optionsMenu.findItem(R.id.menu_record);
		if (recordingChecked) {
			menuItem.setIcon(R.drawable.ic_video_stop);
			menuItem.setTitle(R.string.stop);
		} else {
			menuItem.setIcon(R.drawable.ic_video);
			menuItem.setTitle(R.string.record);
		}
	}

	final void undo() {
		toolbarTip.setVisibility(View.GONE);
		// Requires a non-empty undo list; updateUndoRedo disables the button when it is empty.
		HistoryAction editAction = undoStack.remove(undoStack.size()-1);
		redoStack.add(editAction);
		updateUndoRedo();
		editAction.apply();
	}


	final void redo() {
		toolbarTip.setVisibility(View.GONE);
		// Requires a non-empty redo list, which the disabled redo button guards.
		HistoryAction editAction = redoStack.remove(redoStack.size()-1);
		undoStack.add(editAction);
		updateUndoRedo();
		editAction.revert();
	}

	final void onExtraOk() {
		EditTool mode = drawView.getMode();
		if (mode == EditTool.POSITION_OBJECT) {
			ObservationElement oe = drawView.placeObject();
			// A placed object is added to history as an undo entry.
			pushUndo(new SetMouthAction(this, oe));
		}
		if (mode == EditTool.POSITION_MOUTH) {
			TimedElement oldSwitch = document.getMotion();
			// Stores the mouth name with the teeth id in the time-index slot, the pairing onCreate
			// reads back.
			TimedElement newSwitch = new TimedElement(positionedMouth.getName(), teethId);
			pushUndo(new SwitchCharacterAction(this, oldSwitch, newSwitch));
			drawView.saveMouthState(newSwitch);
			document.setMotion(newSwitch);
			// Non-beard mouths start rendering only now, once positioning is done; beard mouths
			// were started when picked.
			if (!positionedMouth.isBeard()) {
				drawView.clearMouth(false);
				TeethType teeth = TeethType.fromValue(teethId);
				startMouthLoad(positionedMouth, teeth);
			}

			// The talk-to-me greeting plays once, the first time a mouth is confirmed, tracked by
			// the 't' tag.
			if (!tipTracker.containsTag('t')) {
				playTalkToMe();
				tipTracker.addTag('t');
				tipTracker.save();
			}
		}
		setMode(EditTool.MOVE);		
	}
	

	final void onExtraCancel() {
		EditTool mode = drawView.getMode();
		if (mode == EditTool.POSITION_MOUTH) {
			// Cancelling mouth positioning also removes any existing mouth and stops its render,
			// with an undo entry when a mouth was stored.
			drawView.clearMouth(true);
			cancelMouthLoad();
			if (document.getMotion() != null) {
				pushUndo(new SwitchCharacterAction(this, document.getMotion(), null));
				document.setMotion((TimedElement)null);
			}
		} else if (mode == EditTool.POSITION_OBJECT) {
			drawView.clearPositionedObject();
		}
		setMode(EditTool.MOVE);	
	}

	final void mirrorObject() {
		if (drawView.getMode() == EditTool.POSITION_OBJECT) {
			drawView.flipPositionedObject();
		}		
	}

	private void updateUndoRedo() {
		undoButton.setEnabled(undoStack.size()>0);
		redoButton.setEnabled(redoStack.size()>0);
	}

	private void pushUndo(HistoryAction editAction) {
		undoStack.add(editAction);
		// A new edit clears the redo list, so redo only replays steps that were undone since the
		// last edit.
		redoStack.clear();
		updateUndoRedo();
	}

	final void pickMouth() {
		Intent intent = new Intent(DrawActivity.this, SelectMouthActivity.class);
		// The result returns to onActivityResult under request code 100.
		startActivityForResult(intent, 100);
	}

	final void pickObject() {
		Intent intent = new Intent(DrawActivity.this, SelectObjectActivity.class);
		// The result returns under request code 101.
		startActivityForResult(intent, 101);		
	}


	private void showTip(int layoutId, final char tag) {
		if (tipDialog!=null) {
			// Any open tip is dismissed first; its dismiss listener stores its own tag.
			tipDialog.dismiss();
		}
		// A tip appears until it has been dismissed once, because its tag is saved only on
		// dismiss.
		if (!tipTracker.containsTag(tag)) {
			tipDialog = new TipDialog(this, layoutId);
			tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					tipDialog=null;
					tipTracker.addTag(tag);
					tipTracker.save();
				}
			});
			tipDialog.show();
		}
	}
	
	private void playTalkToMe() {
		stopListening();
		stopPlayback();
		// Uses the same idle-sequence machinery as playIdleAnimation, with the longer talk-to-me
		// mouth sequence.
		idleStartTime = System.currentTimeMillis();
		cartoonSoundPlayer.playSound(SoundEffect.TALK_TO_ME);
		currentMouthSequence = talkToMeMouths;
		scheduleMouthAnimation();
	}
}
