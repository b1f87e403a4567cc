/*
 * Adapter over the leaderboard list of a shared FullFriends. Every call looks the list up again
 * through getLeaderBoardFriends and never caches it. After setLeaderBoardFriends swaps the list,
 * notifyDataSetChanged shows the new one.
 */
package com.talnora.invite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talnora.invite.entity.FacebookFriend;
import com.talnora.invite.entity.FullFriends;
import com.talnora.invite.ui.view.adapterview.SendRewardAdapterView;

import java.util.List;

/**
 * The friends on the leaderboard, one SendRewardAdapterView row each: picture, name and the
 * send-gift label.
 */
public class SendFriendsAdapter extends BaseAdapter {

	private final FullFriends mFullFriends;
	private final Context context;
	private final int height;

	public SendFriendsAdapter(FullFriends fullFriends, Context context, int height) {
		this.mFullFriends = fullFriends;
		this.context = context;
		this.height = height;
	}

	private List<FacebookFriend> friends() {
		return mFullFriends.getLeaderBoardFriends().getFriendListFromServer();
	}

	@Override
	public int getCount() {
		return friends().size();
	}

	@Override
	public Object getItem(int position) {
		return friends().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row only when it is a SendRewardAdapterView; otherwise builds one.
		SendRewardAdapterView row = convertView instanceof SendRewardAdapterView ? (SendRewardAdapterView) convertView
				: new SendRewardAdapterView(context);
		FacebookFriend friend = friends().get(position);
		// The picture view is given the friend's id, not the picture field.
		row.invite_fbicon.setProfileId(friend.getId());
		row.invite_fbname.setText(friend.getName());
		return row;
	}
}
