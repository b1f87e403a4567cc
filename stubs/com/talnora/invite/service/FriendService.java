package com.talnora.invite.service;

import android.app.Activity;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.invite.entity.FacebookFriend;
import com.talnora.invite.entity.FullFriends;
import com.talnora.invite.task.cmd.GetLeaderBoardCmd;
import com.talnora.invite.utils.Constants;
import com.talnora.invite.utils.FBControls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Recorder;

/**
 * Stand-in for the social service behind the invite screens: Facebook's friend lists and invite
 * dialog, and the invite server's friend submission and leaderboard (neither is reached). The
 * friends come from the JSON file that the system property or environment variable
 * "invite_friends" names: {"me":{"id","name"},"remark":"...","friends":[{"id","name","picture",
 * "joined":true|false,"drawStatus":2|3,"giftTime":"yyyy-MM-dd"},...]}. Friends who joined are the
 * player's Facebook friends in the game and the leaderboard; the others can be invited. With no
 * file every list is empty. Each call is recorded.
 */
public class FriendService {

	public interface FBServiceListener {
		void onComplete(List<FacebookFriend> friends);

		void onComplete(FacebookFriend friend);

		void onComplete(String response);
	}

	/** Invitations sent in this run, the leaderboard's count of the day. */
	private static int sentToday = 0;

	private static JSONObject file() {
		String path = System.getProperty("invite_friends", System.getenv("invite_friends"));
		try {
			String text = path == null ? "" : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
		} catch (Exception e) {
			Recorder.record("FriendService", "no friends file: " + e);
			return new JSONObject();
		}
	}

	private static List<FacebookFriend> friends(boolean joined) {
		List<FacebookFriend> list = new ArrayList<FacebookFriend>();
		JSONArray array = file().optJSONArray("friends");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject friend = array.optJSONObject(i);
			if (friend.optBoolean("joined") == joined) {
				list.add(FacebookFriend.fromJson(friend));
			}
		}
		return list;
	}

	/** The player's Facebook friends who play the game. */
	public void findFriends(Activity activity, FullFriends full, FBServiceListener listener) {
		JSONObject me = file().optJSONObject("me");
		full.setMe(me == null ? null : FacebookFriend.fromJson(me));
		List<FacebookFriend> list = friends(true);
		Recorder.record("FriendService", "findFriends " + list.size());
		listener.onComplete(list);
	}

	/** The player's Facebook friends who can be invited. */
	public void findInvitableFriends(Activity activity, FullFriends full, FBServiceListener listener) {
		List<FacebookFriend> list = friends(false);
		Recorder.record("FriendService", "findInvitableFriends " + list.size());
		listener.onComplete(list);
	}

	/** Sends Facebook's game invitation to the friends, and answers with the request's id. */
	public void inviteFriends(Activity activity, List<FacebookFriend> friends, FBServiceListener listener) {
		StringBuilder ids = new StringBuilder();
		for (FacebookFriend friend : friends) {
			ids.append(ids.length() == 0 ? "" : ",").append(friend.getId());
		}
		sentToday += friends.size();
		Recorder.record("FriendService", "invite " + ids + " from " + FBControls.instance().getRoleId());
		listener.onComplete("request-" + sentToday);
	}

	/** Hands the increased friends to the invite server. */
	public void submitFriendList(Activity activity, FullFriends full, EfunCommandCallBack callBack) {
		StringBuilder ids = new StringBuilder();
		for (FacebookFriend friend : full.getIncreasedFriendList()) {
			ids.append(ids.length() == 0 ? "" : ",").append(friend.getId());
		}
		Recorder.record("FriendService", "submitFriendList " + ids);
		answer(new Answer("{\"code\":\"1000\"}"), callBack);
	}

	/** The invite server's leaderboard: the friends who joined, with their gift states. */
	public void getLeaderBoard(Activity activity, FullFriends full, EfunCommandCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_UID, FBControls.instance().getUserId());
		params.put(Constants.EFUN_INVITE_CMD_PARAMS_SUBMITINVITE_KEY_ROLEID, FBControls.instance().getRoleId());
		params.put(Constants.EFUN_INVITE_CMD_PARAMS_SUBMITINVITE_KEY_SERVERCODE, FBControls.instance().getServerCode());
		GetLeaderBoardCmd cmd = new GetLeaderBoardCmd();
		List<FacebookFriend> joined = friends(true);
		JSONArray list = new JSONArray();
		int draw = 0;
		try {
			for (FacebookFriend friend : joined) {
				list.put(friend.toJson());
				draw += friend.getDrawStatus() == 3 ? 1 : 0;
			}
			cmd.setResponse(new JSONObject().put("code", "1000").put("message", "")
					.put("remark", file().optString("remark")).put("sendCount", sentToday)
					.put("drawCount", draw).put("list", list).toString());
		} catch (JSONException e) {
			cmd.setResponse(null);
		}
		Recorder.record("FriendService", "getLeaderBoard " + params + " -> " + joined.size());
		answer(cmd, callBack);
	}

	private static void answer(EfunCommand cmd, EfunCommandCallBack callBack) {
		cmd.setCommandCallBack(callBack);
		cmd.asyncExecute();
	}

	private static class Answer extends EfunCommand {
		Answer(String response) {
			this.response = response;
		}

		@Override
		public void execute() {
		}
	}
}
