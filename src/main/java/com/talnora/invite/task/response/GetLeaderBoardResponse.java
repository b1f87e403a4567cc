/*
 * Reads the answer once, in the constructor. Absent text fields become "", absent counts become 0,
 * and each list entry becomes a FacebookFriend in the server's order.
 */
package com.talnora.invite.task.response;

import com.talnora.invite.entity.FacebookFriend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite server's answer to the leaderboard request: {"code","message","remark","sendCount",
 * "drawCount","list":[friend...]}. Code "1000" is success.
 */
public class GetLeaderBoardResponse {

	private String code;
	private String message;
	private String remark;
	/**
	 * Filled only by the constructor; getLeaderboardList hands out this list itself.
	 */
	private final List<FacebookFriend> leaderboardList = new ArrayList<FacebookFriend>();
	/** Invitations sent today. */
	public int sendCount;
	/** Gifts waiting to be received. */
	public int drawCount;

	public GetLeaderBoardResponse(JSONObject json) {
		code = json.optString("code");
		message = json.optString("message");
		remark = json.optString("remark");
		sendCount = json.optInt("sendCount");
		drawCount = json.optInt("drawCount");
		JSONArray list = json.optJSONArray("list");
		// A missing or non-array "list" makes optJSONArray return null, which skips the loop and
		// leaves the list empty.
		for (int i = 0; list != null && i < list.length(); i++) {
			leaderboardList.add(FacebookFriend.fromJson(list.optJSONObject(i)));
		}
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getRemark() {
		return remark;
	}

	public List<FacebookFriend> getLeaderboardList() {
		return leaderboardList;
	}
}
