package com.ixneren.talkingfriends;

import com.ixneren.talkingfriends.mouth.TeethType;

/**
 * Switches between two mouth scenes. apply shows appliedScene and revert shows revertedScene,
 * using the same steps.
 */
class SwitchCharacterAction extends HistoryAction{

	final DrawActivity a;
	TimedElement appliedScene;
	TimedElement revertedScene;
	SwitchCharacterAction(DrawActivity activity, TimedElement appliedScene, TimedElement revertedScene){
		super(activity);
		this.a = activity;
		this.appliedScene = appliedScene;
		this.revertedScene = revertedScene;
	}
	
	
	@Override
	void apply() {
		a.selection.select(appliedScene);
		// A null scene hides the renderer. The selection has already been set to null at this
		// point.
		if(appliedScene == null){
			a.friendRenderer.setHidden(true);
		}else{
			final MouthType mouth = MouthType.findByName(appliedScene.getName());
			final TeethType timeSetting;
			// The element's time index is read as a TeethType value.
			timeSetting = TeethType.fromValue(appliedScene.getTimeIndex());
			a.friendRenderer.setMouth(mouth, appliedScene.getCenterX(), appliedScene.getCenterY(), appliedScene.getScaleX(), appliedScene.getScaleY(), appliedScene.getRotation());
			DrawActivity.applyMouth(a, mouth, timeSetting);
		}
	}

	@Override
	void revert() {
		a.selection.select(revertedScene);
		if(revertedScene == null){
			a.friendRenderer.setHidden(true);
		}else{
			final MouthType mouth = MouthType.findByName(revertedScene.getName());
			final TeethType timeSetting;
			timeSetting = TeethType.fromValue(revertedScene.getTimeIndex());
			a.friendRenderer.setMouth(mouth, revertedScene.getCenterX(), revertedScene.getCenterY(), revertedScene.getScaleX(), revertedScene.getScaleY(), revertedScene.getRotation());
			DrawActivity.applyMouth(a, mouth, timeSetting);
		}
	}
}
