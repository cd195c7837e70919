/*
 * History action whose apply removes the drawing view's last placement and whose revert adds the
 * stored element back.
 */
package com.ixneren.talkingfriends;

class SetMouthAction extends HistoryAction{

	final DrawActivity a;
	ObservationElement element;
	
	SetMouthAction(DrawActivity activity, ObservationElement element){
		super(activity);
		this.a = activity;
		this.element = element;
	}
	
	
	@Override
	void apply() {
		a.drawView.removeLastPlacement();
	}

	@Override
	void revert() {
		a.drawView.addPlacement(element);
	}
}
