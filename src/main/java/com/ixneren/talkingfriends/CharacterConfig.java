/*
 * Describes one character scene: id, pixel size, center, scale and rotation, voice name, an
 * optional motion element and a list of observation elements. toJson writes all of these into a
 * JSON string with short keys. fromJson builds a new instance through the private constructor and
 * fills missing keys with defaults: id "unknown", 100x100, zero transform, voice "CAT". The motion
 * and each observation parse themselves through their own fromJson.
 */
package com.ixneren.talkingfriends;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data structure that describes a scene
 * 
 */
public class CharacterConfig {
	private String id;
	private float centerX = 0;
	private float centerY = 0;
	/**
	 * Stays 0 for instances made with the id constructor until setTransform is called.
	 */
	private float scale = 0;
	private float rotation = 0;
	private String voiceName = "CAT";
	private TimedElement motion;
	private List<ObservationElement> observations = new ArrayList<ObservationElement>();
	private int width;
	private int height;

	/**
	 * Used only by fromJson, which assigns every field itself.
	 */
	private CharacterConfig() {

	}

	public CharacterConfig(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns a boxed Float through autoboxing, unlike getRotation.
	 */
	public Float getCenterX() {
		return centerX;
	}

	public Float getCenterY() {
		return centerY;
	}

	public Float getScale() {
		return scale;
	}

	public float getRotation() {
		return rotation;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setTransform(float cx, float cy, float scale, float rotation) {
		this.centerX = cx;
		this.centerY = cy;
		this.scale = scale;
		this.rotation = rotation;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public TimedElement getMotion() {
		return motion;
	}

	public void setMotion(TimedElement motion) {
		this.motion = motion;
	}

	/**
	 * Returns the live list, so caller changes show up in this config and in toJson.
	 */
	public List<ObservationElement> getObservations() {
		return observations;
	}

	public void clearObservations() {
		observations.clear();
	}

	public void addObservation(ObservationElement observation) {
		this.observations.add(observation);
	}

	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("id", this.id);
		json.put("w", this.width);
		json.put("h", this.height);

		json.put("cx", this.centerX);
		json.put("cy", this.centerY);
		json.put("sc", this.scale);
		json.put("ro", this.rotation);

		json.put("vn", this.voiceName);

		if (motion != null) {
			json.put("mo", motion.toJson());
		}

		// "obs" is always written, as an empty array when there are no observations.
		JSONArray obs = new JSONArray();
		for (int i = 0; i < observations.size(); i++) {
			obs.put(i, observations.get(i).toJson());
		}
		json.put("obs", obs);

		return json.toString();
	}

	/**
	 * Returns defVal only when the key is absent; a present but non-numeric value throws
	 * JSONException.
	 */
	private static final float readFloat(JSONObject obj, String name,
			float defVal) throws JSONException {
		if (obj.has(name)) {
			return (float) obj.getDouble(name);
		}
		return defVal;
	}
	private static final int readInt(JSONObject obj, String name,
			int defVal) throws JSONException {
		if (obj.has(name)) {
			return obj.getInt(name);
		}
		return defVal;
	}
	private static final String readString(JSONObject obj, String name,
			String defVal) throws JSONException {
		if (obj.has(name)) {
			return obj.getString(name);
		}
		return defVal;
	}

	public static CharacterConfig fromJson(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);

		CharacterConfig ret = new CharacterConfig();

		ret.id = readString(obj, "id", "unknown");
		// Missing sizes default to 100, while a config built with the id constructor starts at 0.
		ret.width = readInt(obj, "w", 100);
		ret.height = readInt(obj, "h", 100);

		ret.centerX = readFloat(obj, "cx", 0);
		ret.centerY = readFloat(obj, "cy", 0);
		ret.scale = readFloat(obj, "sc", 0);
		ret.rotation = readFloat(obj, "ro", 0);

		ret.voiceName = readString(obj, "vn", "CAT");

		// Without "mo", motion stays null and toJson leaves the key out again.
		if (obj.has("mo")) {
			ret.motion = new TimedElement();
			ret.motion.fromJson(obj.getJSONObject("mo"));
		}

		if (obj.has("obs")) {
			JSONArray obs = obj.getJSONArray("obs");
			for (int i = 0; i < obs.length(); i++) {
				ObservationElement e = new ObservationElement();
				e.fromJson(obs.getJSONObject(i));
				ret.observations.add(e);
			}
		}

		return ret;
	}
}
