package com.ixneren.talkingfriends;

class SetMouthAction extends HistoryAction{

	final DrawActivity a;
	ObservationElement element;
	
	SetMouthAction(DrawActivity activity, ObservationElement element){
		super(activity);
		this.a = activity;
		this.element = element;
	}
	
	
	/**
	 * Applying removes the observation, and reverting adds the stored element back.
	 */
	@Override
	void apply() {
		a.friendRenderer.clearObservation();
	}

	@Override
	void revert() {
		a.friendRenderer.addObservation(element);
	}
}
