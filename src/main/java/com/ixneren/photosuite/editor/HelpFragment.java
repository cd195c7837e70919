/*
 * Shows either a help layout or a help video, chosen by the factory that built the fragment. Each
 * factory stores one argument; onCreate reads both back, and a zero layout id makes onCreateView
 * use the video layout. If the video file exists, the view is wired so taps on the play button or
 * the click layer toggle playback, and the button pulses back in when playback pauses or ends. If
 * the file is missing, a notice replaces the controls and an analytics event is sent.
 * onDestroyView releases the VideoStopper that was set up with the video.
 */
package com.ixneren.photosuite.editor;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.VideoView;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.FontManager;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.MessageSink;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.ViewIds;

import java.io.File;

/**
 * Shows {@link Layout#photosuite_editor_help_video_view} and manages it.
 *
 */
public class HelpFragment extends Fragment {
	
	private static final String logTag = HelpFragment.class.getSimpleName();
	private View rootView;
	private VideoView videoView;
	private VideoStopper videoStopper;
	
	/**
	 * Zero means no layout resource and selects the video branch in onCreateView.
	 */
	private int helpResId = 0;
	
	/**
	 * Only one argument key is set; onCreate reads the other as 0 or null, which picks the branch
	 * in onCreateView.
	 */
	public static HelpFragment forHelpResource(int resId) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt("help_res_id_param", resId);
        fragment.setArguments(args);
        return fragment;
    }
    
    private String videoFile;
    
	public static HelpFragment forVideoFile(String videoFile) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString("help_video_file_param", videoFile);
        fragment.setArguments(args);
        return fragment;
    }

    public HelpFragment() {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without arguments both fields keep their defaults, so the video branch runs with
        // videoFile null.
        helpResId = getArguments() != null ? getArguments().getInt("help_res_id_param") : 0;
        videoFile = getArguments() != null ? getArguments().getString("help_video_file_param") : null;
	}
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	if (helpResId == 0) {    	
	        rootView = inflater.inflate(Layout.photosuite_editor_help_video_view, container, false);
	        
	        videoView = (VideoView) rootView.findViewById(ViewIds.video_layer);
	        final View playButton = rootView.findViewById(ViewIds.play_button);
	        
	        try {
	        	// Any exception from resolving the path or setting up the view is logged with the
	        	// file name, and the layout is returned as inflated.
	        	String path = EditorFiles.getVideoPath(getActivity(), videoFile);
	        	if (new File(path).exists()) {
	        		rootView.findViewById(ViewIds.no_video_text_view).setVisibility(View.GONE);
		        	rootView.findViewById(ViewIds.click_layer).setVisibility(View.VISIBLE);
		        	rootView.findViewById(ViewIds.play_button).setVisibility(View.VISIBLE);
		            videoView.setVideoPath(path);
		            // VideoStopper starts playback and, once the video is actually playing, pauses
		            // it at position 0, so the first frame shows rather than an empty view.
		            videoStopper = new VideoStopper(videoView);
		            startPulse(playButton);
		            
		            // When playback ends the button pulses back in, so a tap can play the video
		            // again.
		            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							startPulse(playButton);
						}
					});
		            
		            playButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							togglePlayback(playButton);
						}
					});
		            // The whole click layer toggles too, so tapping anywhere over the video works
		            // like the button.
		            rootView.findViewById(ViewIds.click_layer).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							togglePlayback(playButton);    						
						}
					});
	        	} else {
	        		rootView.findViewById(ViewIds.no_video_text_view).setVisibility(View.VISIBLE);
	        		rootView.findViewById(ViewIds.click_layer).setVisibility(View.GONE);
		        	rootView.findViewById(ViewIds.play_button).setVisibility(View.GONE);
		        	// A missing file hides both controls, shows the notice and reports the file
		        	// name.
		        	AnalyticsFactory.getAnalytics().trackEventWithParams("missingHelpVideo", videoFile);
	        	}
	        } catch (Exception e) {
	        	Logger2.logError(logTag, "Error loading video.", e);
	        	MessageSink sink = Logger.getSink();
	        	sink.logMessage("Error loading help video: " + videoFile);
	    		sink.logError(e);
	        }
    	} else {
    		rootView = inflater.inflate(helpResId, container, false);
    		// Custom help layouts get the fonts registered under "help" applied to their views.
    		FontManager.getInstance().applyTo(rootView, "help");
    	}
        
        return rootView;
    }
    
    /**
     * Shows the button with a 500 ms fade-in that shrinks from 1.5x, centred on the button; an
     * already visible button is left alone, so repeated calls don't restart the animation.
     */
    private void startPulse(View playButton) {
    	if (playButton.getVisibility() != View.VISIBLE) {
    		playButton.setVisibility(View.VISIBLE);
    		
    		AnimationSet animationSet = new AnimationSet(true);
            Animation scale = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            Animation alpha = new AlphaAnimation(0, 1);
            animationSet.addAnimation(scale);
            animationSet.addAnimation(alpha);
            animationSet.setDuration(500);
            
            playButton.startAnimation(animationSet);
    	}
    }
    
    private void stopPulse(View playButton) {
    	if (playButton.getVisibility() == View.VISIBLE) {
    		playButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Pausing brings the button back and starting hides it, so the button shows while the video is
     * paused.
     */
    final void togglePlayback(View playButton) {
        if (videoView.isPlaying()) {
        	videoView.pause();
        	startPulse(playButton);
        } else {
        	videoView.start();
        	stopPulse(playButton);
        }
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// videoStopper is null for layout help and for a missing video; release drops its pending
    	// main-thread polling so it no longer touches the view.
    	if (videoStopper != null) {
    		videoStopper.release();
    	}
    }
    
   
}
