package com.talnora.invite.entity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Everything the invite screens know about the player's friends: the Facebook friends, those
 * still to invite, those on the server's leaderboard and the rewards between them.
 */
public class FullFriends {

	private FacebookFriend me;
	private List<FacebookFriend> fbFriends = new ArrayList<FacebookFriend>();
	private final List<FacebookFriend> increasedFriendList = new ArrayList<FacebookFriend>();
	private final LocalfileFriends localfileFriends = new LocalfileFriends();
	private LeaderBoardFriends leaderBoardFriends = new LeaderBoardFriends(new ArrayList<FacebookFriend>());
	private final RewardFriends rewardFriends = new RewardFriends();
	private final InvitableFriends invitableFriends = new InvitableFriends();
	private final Rewards rewards = new Rewards();

	public FacebookFriend getMe() {
		return me;
	}

	public void setMe(FacebookFriend me) {
		this.me = me;
	}

	public List<FacebookFriend> getFbFriends() {
		return fbFriends;
	}

	/** Keeps the friends, and their JSON as the list to save in the local file. */
	public void setFbFriends(List<FacebookFriend> friends) {
		fbFriends = friends == null ? new ArrayList<FacebookFriend>() : friends;
		JSONArray json = new JSONArray();
		try {
			for (FacebookFriend friend : fbFriends) {
				json.put(friend.toJson());
			}
		} catch (JSONException e) {
			json = new JSONArray();
		}
		localfileFriends.setJsondata(json.toString());
	}

	public LocalfileFriends getLocalfileFriends() {
		return localfileFriends;
	}

	public void clearIncreasedFriendList() {
		increasedFriendList.clear();
	}

	public List<FacebookFriend> getIncreasedFriendList() {
		return increasedFriendList;
	}

	public void setLeaderBoardFriends(List<FacebookFriend> friends) {
		leaderBoardFriends = new LeaderBoardFriends(friends == null ? new ArrayList<FacebookFriend>() : friends);
	}

	public LeaderBoardFriends getLeaderBoardFriends() {
		return leaderBoardFriends;
	}

	public RewardFriends getRewardFriends() {
		return rewardFriends;
	}

	public InvitableFriends getInvitableFriends() {
		return invitableFriends;
	}

	public Rewards getRewards() {
		return rewards;
	}

	/** The friends list as JSON, to keep in the local file. */
	public static class LocalfileFriends {
		private String jsondata = "";

		public String getJsondata() {
			return jsondata;
		}

		public void setJsondata(String jsondata) {
			this.jsondata = jsondata;
		}

		@Override
		public String toString() {
			return jsondata;
		}
	}

	/** The friends on the server's leaderboard. */
	public static class LeaderBoardFriends {
		private final List<FacebookFriend> friendListFromServer;

		LeaderBoardFriends(List<FacebookFriend> friends) {
			friendListFromServer = friends;
		}

		public List<FacebookFriend> getFriendListFromServer() {
			return friendListFromServer;
		}

		/** Leaves the player out of the list and orders the friends by name. */
		public void sort(FacebookFriend me) {
			if (me != null) {
				for (int i = friendListFromServer.size() - 1; i >= 0; i--) {
					if (me.getId().equals(friendListFromServer.get(i).getId())) {
						friendListFromServer.remove(i);
					}
				}
			}
			Collections.sort(friendListFromServer, new Comparator<FacebookFriend>() {
				@Override
				public int compare(FacebookFriend a, FacebookFriend b) {
					return String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
				}
			});
		}
	}

	/** The friends who joined and have a gift with the player. */
	public static class RewardFriends {
		private final List<FacebookFriend> sendGiftFriendList = new ArrayList<FacebookFriend>();

		public List<FacebookFriend> getSendGiftFriendList() {
			return sendGiftFriendList;
		}
	}

	/** The friends still to invite, and those of them selected to invite now. */
	public static class InvitableFriends {
		private final List<FacebookFriend> leftInvitableFriend = new ArrayList<FacebookFriend>();
		private final List<FacebookFriend> inviteList = new ArrayList<FacebookFriend>();

		public List<FacebookFriend> getLeftInvitableFriend() {
			return leftInvitableFriend;
		}

		public List<FacebookFriend> getInviteList() {
			return inviteList;
		}
	}

	/** The player's invite count and the rewards received. */
	public static class Rewards {
		private int inviteCount;
		private final List<Reward> receiveGiftList = new ArrayList<Reward>();

		public int getInviteCount() {
			return inviteCount;
		}

		public void setInviteCount(int inviteCount) {
			this.inviteCount = inviteCount;
		}

		public List<Reward> getReceiveGiftList() {
			return receiveGiftList;
		}

		/** Rewards still to receive first, then the received ones; each group keeps its order. */
		public void sortDefaultRewardlist() {
			Collections.sort(receiveGiftList, new Comparator<Reward>() {
				@Override
				public int compare(Reward a, Reward b) {
					return (a.isReceiveState() ? 1 : 0) - (b.isReceiveState() ? 1 : 0);
				}
			});
		}
	}
}
