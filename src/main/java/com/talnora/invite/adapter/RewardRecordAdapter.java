/*
 * Adapter over a filtered copy of the reward list. The constructor keeps only rewards of the
 * requested kind, in their order, and getView fills a recycled or new row for each of them.
 */
package com.talnora.invite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talnora.invite.entity.Reward;
import com.talnora.invite.ui.view.adapterview.RewardAdapterView;
import com.talnora.invite.utils.FBControls;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards of one kind, one RewardAdapterView row each: its day (MM-DD), the friend it came
 * from, the kind, its number and whether it was received.
 */
public class RewardRecordAdapter extends BaseAdapter {

	private final Context context;
	private final List<Reward> rewards = new ArrayList<Reward>();

	/**
	 * Filtering happens only here, so rewards added to all later show up only in a new adapter.
	 */
	public RewardRecordAdapter(Context context, List<Reward> all, int rewardType) {
		this.context = context;
		for (Reward reward : all) {
			if (reward.getRewardType() == rewardType) {
				rewards.add(reward);
			}
		}
	}

	@Override
	public int getCount() {
		return rewards.size();
	}

	@Override
	public Object getItem(int position) {
		return rewards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row only when it is a RewardAdapterView; otherwise builds one.
		RewardAdapterView row = convertView instanceof RewardAdapterView ? (RewardAdapterView) convertView
				: new RewardAdapterView(context);
		Reward reward = rewards.get(position);
		FBControls controls = FBControls.instance();
		// Reads as "" when the reward has no friend.
		String day = reward.getFromFriend() == null ? "" : reward.getFromFriend().getGiftTime();
		// Cuts everything up to the first '-', so yyyy-MM-dd becomes MM-dd. A value without '-'
		// stays whole, because indexOf gives -1 and substring(0) keeps the whole string.
		row.time_txt.setText(day.substring(day.indexOf('-') + 1));
		row.reward_txt.setText(reward.getFromFriend() == null ? "" : reward.getFromFriend().getName());
		row.rewardname_txt.setText(controls.createString(context, "com_talnora_invite_leaderboard_sendgift"));
		// Row numbers start at 1, so position 0 shows "1".
		row.serial_txt.setText(String.valueOf(position + 1));
		row.operate_txt.setText(controls.createString(context,
				reward.isReceiveState() ? "com_talnora_invite_reward_received" : "com_talnora_invite_reward_claim"));
		return row;
	}
}
