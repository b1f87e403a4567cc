/*
 * Shows the invite tab. initDatas loads the invitable friends through FriendService and fills the
 * shared InvitableFriends. selectAll and sendInvite then work on its two lists:
 * leftInvitableFriend holds everyone still invitable, and inviteList holds the selected ones. Each
 * friend's selected flag is kept in step with inviteList. The grid adapter is built on the same
 * FullFriends, so both actions end with notifyDataSetChanged.
 */
package com.talnora.invite.ui.fragment;

import android.view.View;
import android.widget.Toast;

import com.talnora.invite.activity.InviteActivity;
import com.talnora.invite.adapter.InvitableFriendsAdapter;
import com.talnora.invite.entity.FacebookFriend;
import com.talnora.invite.entity.FullFriends;
import com.talnora.invite.service.FriendService;
import com.talnora.invite.ui.view.InvitefriendView;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite tab: the friends who can be invited, select-all, and sending the invitation to the
 * selected ones.
 */
public class InviteFriendFragment extends BaseFragment {

	private final FriendService fService = new FriendService();
	private FullFriends full_friendList;
	private InvitefriendView inviteView;
	private InvitableFriendsAdapter adapter;

	@Override
	protected View getContentView() {
		return new InvitefriendView(mContext);
	}

	@Override
	protected void initViews() {
		inviteView = (InvitefriendView) mView;
	}

	@Override
	protected void initDatas() {
		// The activity's shared object, which the other tabs also read.
		full_friendList = InviteActivity.fullFriends;
		// The dialog stays up until the friend list arrives.
		dialog.show();
		fService.findInvitableFriends(getActivity(), full_friendList, new FriendService.FBServiceListener() {
			@Override
			public void onComplete(List<FacebookFriend> friends) {
				dialog.dismiss();
				FullFriends.InvitableFriends invitable = full_friendList.getInvitableFriends();
				// Both lists are cleared first, so loading again neither duplicates friends nor
				// keeps an old selection.
				invitable.getLeftInvitableFriend().clear();
				invitable.getInviteList().clear();
				invitable.getLeftInvitableFriend().addAll(friends);
				adapter = new InvitableFriendsAdapter(full_friendList, getActivity(), inviteView.iHeight);
				inviteView.getGridView().setAdapter(adapter);
			}

			@Override
			public void onComplete(FacebookFriend friend) {
			}

			@Override
			public void onComplete(String response) {
			}
		});
	}

	@Override
	protected void initListeners() {
		inviteView.getImageView().setContentDescription(createString("com_talnora_invite_invite_selectall"));
		inviteView.getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});
		inviteView.getInvitebtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvite();
			}
		});
	}

	/** Selects every friend, or clears the selection when all of them are selected already. */
	void selectAll() {
		FullFriends.InvitableFriends invitable = full_friendList.getInvitableFriends();
		// Example: with 4 friends and 4 selected, all is true, so every flag is cleared. With 4
		// friends and 2 selected, all 4 are selected. With no friends, all stays false and the
		// icon shows checked.
		boolean all = !invitable.getLeftInvitableFriend().isEmpty()
				&& invitable.getInviteList().size() == invitable.getLeftInvitableFriend().size();
		// Rebuilt from scratch, so inviteList never holds a friend twice.
		invitable.getInviteList().clear();
		for (FacebookFriend friend : invitable.getLeftInvitableFriend()) {
			friend.setSelected(!all);
			if (!all) {
				invitable.getInviteList().add(friend);
			}
		}
		inviteView.getImageView().setBackgroundResource(inviteView.createDrawable(
				all ? "efun_social_select_all_friends_unchecked" : "efun_social_select_all_friends_checked"));
		// adapter stays null until the friend list has loaded.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Invites the selected friends; they leave the list and count as invited. */
	void sendInvite() {
		// A copy, because the success callback clears inviteList but still needs the invited
		// friends for removeAll and the count.
		final List<FacebookFriend> selected = new ArrayList<FacebookFriend>(
				full_friendList.getInvitableFriends().getInviteList());
		if (selected.isEmpty()) {
			return;
		}
		fService.inviteFriends(getActivity(), selected, new FriendService.FBServiceListener() {
			@Override
			public void onComplete(String response) {
				FullFriends.InvitableFriends invitable = full_friendList.getInvitableFriends();
				invitable.getLeftInvitableFriend().removeAll(selected);
				invitable.getInviteList().clear();
				// The invite count grows by the number just invited; for example, 5 before and 3
				// invited gives 8.
				full_friendList.getRewards().setInviteCount(full_friendList.getRewards().getInviteCount() + selected.size());
				// Every "0" in the text becomes the count, so "0 invited" with 3 friends reads "3
				// invited".
				String sent = createString("com_talnora_invite_invite_sent").replace("0", selected.size() + "");
				Toast.makeText(mContext, sent, Toast.LENGTH_SHORT).show();
				inviteView.getImageView().setBackgroundResource(
						inviteView.createDrawable("efun_social_select_all_friends_unchecked"));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onComplete(List<FacebookFriend> friends) {
			}

			@Override
			public void onComplete(FacebookFriend friend) {
			}
		});
	}
}
