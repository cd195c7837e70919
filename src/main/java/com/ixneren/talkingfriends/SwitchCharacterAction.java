/*
 * History action that switches the document's motion element between two values: apply installs
 * appliedScene, and revert installs revertedScene. A null element clears the mouth from the
 * drawing view and cancels any mouth load. Otherwise the mouth type is found by the element's name
 * and the teeth type by its time index. The view's mouth placement is then restored from the
 * element's transform, and loading of that mouth starts.
 */
package com.ixneren.talkingfriends;

import com.ixneren.talkingfriends.mouth.TeethType;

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
		a.document.setMotion(appliedScene);
		if(appliedScene == null){
			a.drawView.clearMouth(true);
			a.cancelMouthLoad();
		}else{
			final MouthType mouth = MouthType.findByName(appliedScene.getName());
			final TeethType timeSetting;
			timeSetting = TeethType.fromValue(appliedScene.getTimeIndex());
			a.drawView.restoreMouth(mouth, appliedScene.getCenterX(), appliedScene.getCenterY(), appliedScene.getScaleX(), appliedScene.getScaleY(), appliedScene.getRotation());
			a.startMouthLoad(mouth, timeSetting);
		}
	}

	@Override
	void revert() {
		a.document.setMotion(revertedScene);
		if(revertedScene == null){
			a.drawView.clearMouth(true);
			a.cancelMouthLoad();
		}else{
			final MouthType mouth = MouthType.findByName(revertedScene.getName());
			final TeethType timeSetting;
			timeSetting = TeethType.fromValue(revertedScene.getTimeIndex());
			a.drawView.restoreMouth(mouth, revertedScene.getCenterX(), revertedScene.getCenterY(), revertedScene.getScaleX(), revertedScene.getScaleY(), revertedScene.getRotation());
			a.startMouthLoad(mouth, timeSetting);
		}
	}
}
