/*
 * Shows the record tab. Three labels each switch to one reward kind, and the tab opens on gifts
 * from friends. Every switch builds a new RewardRecordAdapter over the shared received-gift list.
 */
package com.talnora.invite.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.talnora.invite.activity.InviteActivity;
import com.talnora.invite.adapter.RewardRecordAdapter;
import com.talnora.invite.entity.Reward;
import com.talnora.invite.ui.view.RewardRecordView;

/**
 * The record tab: the rewards received from invites, shares or payments, one kind at a time.
 */
public class RewardRecordFragment extends BaseFragment {

	private RewardRecordView recordView;

	@Override
	protected View getContentView() {
		return new RewardRecordView(mContext);
	}

	@Override
	protected void initViews() {
		recordView = (RewardRecordView) mView;
	}

	@Override
	protected void initDatas() {
		show(Reward.REWARDTYPE_GIFT_FROM_FRIEND);
	}

	@Override
	protected void initListeners() {
		listen(recordView.getTextViewInviteReward(), Reward.REWARDTYPE_GIFT_FROM_FRIEND);
		listen(recordView.getTextViewShareReward(), Reward.REWARDTYPE_SHARE);
		listen(recordView.getTextViewPayReward(), Reward.REWARDTYPE_PAY);
	}

	/**
	 * rewardType is final, so the listener keeps the kind it was made for.
	 */
	private void listen(TextView tab, final int rewardType) {
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(rewardType);
			}
		});
	}

	private void show(int rewardType) {
		// The list is read again at each switch, so rewards added since the last switch appear.
		recordView.getListView().setAdapter(new RewardRecordAdapter(mContext,
				InviteActivity.fullFriends.getRewards().getReceiveGiftList(), rewardType));
	}
}
