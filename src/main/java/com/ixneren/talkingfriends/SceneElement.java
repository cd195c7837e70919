/*
 * Base type for a named scene item with a center, separate x and y scales, and a rotation. It
 * serializes to a JSONObject under the short keys nm, cx, cy, sx, sy and ro. fromJson overwrites
 * every field and falls back to defaults for absent keys: an empty name, center 0.5, scale 1 and
 * rotation 0.
 */
package com.ixneren.talkingfriends;

import org.json.JSONException;
import org.json.JSONObject;

class SceneElement {
	/**
	 * Protected so subclass constructors can set it directly.
	 */
	protected String name;
	private float centerX;
	private float centerY;
	private float scaleX;
	private float scaleY;
	private float rotation;
	
	JSONObject toJson() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("nm", name);
		json.put("cx", centerX);
		json.put("cy", centerY);
		json.put("sx", scaleX);
		json.put("sy", scaleY);
		json.put("ro", rotation);
		
		return json;
	}
	
	void fromJson(JSONObject obj) throws JSONException{
		name = obj.has("nm") ? obj.getString("nm") : "";
		centerX = obj.has("cx") ? (float)obj.getDouble("cx") : 0.5f;
		centerY = obj.has("cy") ? (float)obj.getDouble("cy") : 0.5f;
		scaleX = obj.has("sx") ? (float)obj.getDouble("sx") : 1.0f;
		scaleY = obj.has("sy") ? (float)obj.getDouble("sy") : 1.0f;
		rotation = obj.has("ro") ? (float)obj.getDouble("ro") : 0.0f;
	}
	
	public String getName(){
		return this.name;
	}
	
	public float getCenterX(){
		return centerX;
	}
	
	public float getCenterY(){
		return centerY;
	}
	
	public float getScaleX(){
		return scaleX;
	}
	
	public float getScaleY(){
		return scaleY;
	}
	
	public float getRotation(){
		return rotation;
	}
	
	public void setTransform(float centerX, float centerY, float scaleX, float scaleY, float rotation){
		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rotation;
	}

}
