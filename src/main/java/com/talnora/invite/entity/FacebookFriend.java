package com.talnora.invite.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook friend as the invite screens show it. drawStatus is the server's state of the gift
 * between the player and a friend who joined: 2 received, 3 waiting to be received; giftTime is
 * that gift's day (yyyy-MM-dd).
 */
public class FacebookFriend {

	private String id;
	private String name;
	private String imageuri;
	private int drawStatus;
	private String giftTime;
	private boolean selected;

	public FacebookFriend(String id, String name, String imageuri) {
		this.id = id;
		this.name = name;
		this.imageuri = imageuri;
	}

	/** A friend from its JSON form {"id","name","picture","drawStatus","giftTime"}. */
	public static FacebookFriend fromJson(JSONObject json) {
		FacebookFriend friend = new FacebookFriend(json.optString("id"), json.optString("name"),
				json.optString("picture"));
		friend.setDrawStatus(json.optInt("drawStatus"));
		friend.giftTime = json.optString("giftTime");
		return friend;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("id", id).put("name", name).put("picture", imageuri).put("drawStatus", drawStatus)
				.put("giftTime", giftTime);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageuri() {
		return imageuri;
	}

	public int getDrawStatus() {
		return drawStatus;
	}

	public void setDrawStatus(int drawStatus) {
		this.drawStatus = drawStatus;
	}

	public String getGiftTime() {
		return giftTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
