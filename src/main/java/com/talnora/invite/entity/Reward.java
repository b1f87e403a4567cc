package com.talnora.invite.entity;

/**
 * One row of the reward record: what kind of reward, from which friend, and whether it was
 * received.
 */
public class Reward {

	public static final int REWARDTYPE_GIFT_FROM_FRIEND = 1;
	public static final int REWARDTYPE_SHARE = 2;
	public static final int REWARDTYPE_PAY = 3;

	private int rewardType;
	private FacebookFriend fromFriend;
	private boolean receiveState;

	public int getRewardType() {
		return rewardType;
	}

	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}

	public FacebookFriend getFromFriend() {
		return fromFriend;
	}

	public void setFromFriend(FacebookFriend fromFriend) {
		this.fromFriend = fromFriend;
	}

	public boolean isReceiveState() {
		return receiveState;
	}

	public void setReceiveState(boolean receiveState) {
		this.receiveState = receiveState;
	}
}
