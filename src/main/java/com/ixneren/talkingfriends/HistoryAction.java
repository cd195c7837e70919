package com.ixneren.talkingfriends;

/**
 * An undoable step. revert must undo what apply did to the activity.
 */
abstract class HistoryAction {
	final DrawActivity activity;
	
	HistoryAction(DrawActivity activity){
		this.activity = activity;
	}
	
	/**
	 * applies a history action
	 */
	abstract void apply();

	/**
	 * reverts a previously applied history action
	 */
	abstract void revert();
}
