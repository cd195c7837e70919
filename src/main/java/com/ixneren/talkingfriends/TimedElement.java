/*
 * Scene element that adds an integer time index, written under "ti" alongside the base keys.
 */
package com.ixneren.talkingfriends;

import org.json.JSONException;
import org.json.JSONObject;

class TimedElement extends SceneElement{
	private int timeIndex;

	TimedElement(){}
	
	public TimedElement(String name, int timeIndex){
	    this.name = name;
	    this.timeIndex = timeIndex;
	}
	
	@Override
	JSONObject toJson() throws JSONException{
		JSONObject json = super.toJson();
		json.put("ti", timeIndex);
		return json;
	}
	
	@Override
	void fromJson(JSONObject obj) throws JSONException{
		super.fromJson(obj);
		// An absent key reads as 1, while the no-argument constructor leaves the index at 0.
		timeIndex = obj.has("ti") ? obj.getInt("ti") : 1;
	}
	
	public int getTimeIndex(){
		return timeIndex;
	}

}
