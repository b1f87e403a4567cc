/*
 * Shows the rewards friends have sent and the invite counters, using the FullFriends object that
 * InviteActivity shares as its data. On start the fragment writes the total invite count, then
 * loads Facebook friends through FriendService. Those friends replace the increased-friend list,
 * which is submitted before the local friend JSON is saved. It then asks for the leaderboard and
 * waits for it. On a success code it rebuilds the gift-friend and reward lists, sorts the
 * leaderboard, binds a SendFriendsAdapter to the view's grid and fills the header texts. The
 * fragment builds its own FriendSendView as its content, and later steps reach its widgets only
 * through that view's getters.
 */
package com.talnora.invite.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.invite.activity.InviteActivity;
import com.talnora.invite.adapter.SendFriendsAdapter;
import com.talnora.invite.entity.FacebookFriend;
import com.talnora.invite.entity.FullFriends;
import com.talnora.invite.entity.Reward;
import com.talnora.invite.service.FriendService;
import com.talnora.invite.task.cmd.GetLeaderBoardCmd;
import com.talnora.invite.task.response.GetLeaderBoardResponse;
import com.talnora.invite.ui.view.FriendSendView;
import com.talnora.invite.utils.DataUtils;
import com.talnora.invite.utils.FBControls;

import java.util.List;

/**
 * @功能说明:第三个fragment 处理已发送奖励界面
 */
public class SendRewardFragment extends BaseFragment{
	private String TAG = "SendRewardFragment";
	private FriendService fService;
	private FullFriends full_friendList;
	private FriendSendView friendSendView;
	private TextView inviteCount,sendReward,sendCount,txtTips;
	/**
	 * 接收奖励的网格视图的高度
	 */
	public int height;
	
	
	private String TAG_CAP = "SendRewardFragment";
	
	@Override
	protected View getContentView() {
		// A new FriendSendView is built on each call, and initViews casts mView back to this type,
		// so the two must stay in step.
		return new FriendSendView(mContext);
	}

	@Override
	protected void initViews() {
		friendSendView = (FriendSendView) mView;
	}

	@Override
	protected void initDatas() {
		fService = new FriendService();
		// The FullFriends object is shared with the activity, so every list this fragment clears
		// or refills also changes what other screens read.
		full_friendList = InviteActivity.fullFriends;
		// Copies the view's iHeight once, and that value is later handed to the adapter.
		height = friendSendView.iHeight;
		inviteCount = friendSendView.getInviteCount();
		sendReward = friendSendView.getSendReward();
		sendCount = friendSendView.getSendTex(); 
		txtTips = friendSendView.getTxtTips();
		//已经邀请了多少个好友
		String count = createString("com_talnora_invite_head_invited");
		// String.replace swaps every '0' character in the template, so a template such as "Invited
		// 0" with a count of 5 becomes "Invited 5".
		count = count.replace("0", full_friendList.getRewards().getInviteCount()+"");
		inviteCount.setText(count);
		// Must run last, because the friend and leaderboard callbacks write into the text views
		// looked up above.
		findFriendsThenHandle();
	}

	@Override
	protected void initListeners() {

	}
	
	/**
	 * FacebookFriend->fullfriends--leaderboardfriends->memberfriendList->
	 * <br>memberfriendList->比较fbFriends
	 * <br>fullfriends-localfilefriends->submitfriendslist->localfile saved
	 */
	private void findFriendsThenHandle(){
		dialog.show();
		fService.findFriends(getActivity(), full_friendList, new FriendService.FBServiceListener() {
			@Override
			public void onComplete(List<FacebookFriend> _fbFriends) {
				dialog.dismiss();
				full_friendList.setFbFriends(_fbFriends);
				EfunLogUtil.logI(TAG, TAG_CAP + "fbFriends: "
						+ full_friendList.getFbFriends().size());
				EfunLogUtil.logI(TAG, TAG_CAP + "local file friend: "
						+ full_friendList.getLocalfileFriends().toString());

				// The increased list is refilled before submitFriendListAndSave, because that
				// method returns early when the list is null or empty.
				setSubmitFriendsList(full_friendList,_fbFriends);
				submitFriendListAndSave(full_friendList);
				
				// The leaderboard request starts at once and does not wait for the submit
				// callback.
				getLeaderBoard();
			}
			
			@Override
			public void onComplete(FacebookFriend _fbFriend) {
				
			}
			
			@Override
			public void onComplete(String _response) {
				
			}
		});



	}
	
	
	
	private void setSubmitFriendsList(FullFriends _full_friendList,List<FacebookFriend> _fbFriends){
		// Clearing first means repeated loads replace the list instead of appending the same
		// friends again.
		_full_friendList.clearIncreasedFriendList();//现有已增加好友列表存在了数据
		_full_friendList.getIncreasedFriendList().addAll(_fbFriends);
	}
	/**
	 * 获取领奖信息及好友数据
	 */
	private void getLeaderBoard() {
		fService.getLeaderBoard(getActivity(), full_friendList, new EfunCommandCallBack() {

			@Override
			public void cmdCallBack(EfunCommand command) {
				dialog.dismiss();
				// One message is built up front and used for both a null command and a null
				// response.
				String errorMsg = FBControls.instance().createString(getActivity(), "com_talnora_invite_network_error");
				if(command == null){
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					return ;
				}
				// The cast assumes FriendService hands back the GetLeaderBoardCmd it ran.
				GetLeaderBoardCmd cmd = (GetLeaderBoardCmd) command;
				GetLeaderBoardResponse response = cmd.getResponseObj();
				if(response == null){
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					return ;
				}else if("1000".equals(response.getCode())){
					full_friendList.setLeaderBoardFriends(response.getLeaderboardList());
					// initGiftFriends must come before initRewardList, since initRewardList reads
					// the gift list that initGiftFriends fills.
					initGiftFriends();
					initRewardList();
					// Sorting runs after both reward lists are rebuilt and before the adapter is
					// created from the same FullFriends.
					full_friendList.getLeaderBoardFriends().sort(full_friendList.getMe());
					showLeaderBoard(full_friendList);
					sendReward.setText(createString("com_talnora_invite_leaderboard_sendgift") + ":" + response.getRemark());
					String sendCounts = createString("com_talnora_invite_head_day_invite");
					// Same '0' substitution as the invite count; a sendCount of 3 turns "Today 0"
					// into "Today 3".
					sendCounts = sendCounts.replace("0",response.sendCount+"");
					sendCount.setText(sendCounts);
					// When drawCount is 0, txtTips keeps the default text that FriendSendView set.
					if (response.drawCount != 0) {
						String drawCounts = createString("efun_invite_send_frind_reward");
						drawCounts = drawCounts.replace("0",response.drawCount+"");
						txtTips.setText(drawCounts);
					}
					
				}else{
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
					return ;
				}
			}

		});
	}

	/**
	 * 显示数据，领奖列表
	 * @param _full_friendList
	 */
	protected void showLeaderBoard(FullFriends _full_friendList) {
		dialog.dismiss();
		EfunLogUtil.logI(TAG, "[FriendListFragment showLeaderBoard]");
		EfunLogUtil.logD("fragment 3 : "+this);
		// Uses the field rather than the parameter; the only caller in this file passes the field,
		// so both are the same object.
		SendFriendsAdapter sendFriendsAdapter = new SendFriendsAdapter(full_friendList, mContext, height);
		friendSendView.getGridView().setAdapter(sendFriendsAdapter);
	}
	
	/**
	 * 获取已经邀请好友的相关信息，领取奖励所需好友列表。
	 */
	protected void initGiftFriends() {
		// Only friends with draw status 2 or 3 enter the gift list, which is refilled on each load.
		full_friendList.getRewardFriends().getSendGiftFriendList().clear();
		for (FacebookFriend friend : full_friendList.getLeaderBoardFriends().getFriendListFromServer()) {
			if(friend.getDrawStatus() == 2 || friend.getDrawStatus() == 3){
				full_friendList.getRewardFriends().getSendGiftFriendList().add(friend);
			}
		}
	}

	private void initRewardList() {
		List<FacebookFriend> friendList = full_friendList.getRewardFriends().getSendGiftFriendList();
		// The reward list is cleared so that each leaderboard load rebuilds it from the current
		// gift list only.
		full_friendList.getRewards().getReceiveGiftList().clear();
		for (int i = 0; i < friendList.size(); i++) {
			FacebookFriend friend = friendList.get(i);
			Reward reward = new Reward();
			reward.setRewardType(Reward.REWARDTYPE_GIFT_FROM_FRIEND);
			reward.setFromFriend(friend);
			// Only statuses 2 and 3 reach this loop, so status 2 gives a receive state of true and
			// status 3 gives false.
			if(friend.getDrawStatus() == 2 ){
				reward.setReceiveState(true);
			}else{
				reward.setReceiveState(false);
			}
			full_friendList.getRewards().getReceiveGiftList().add(reward);
		}
		full_friendList.getRewards().sortDefaultRewardlist();
	}
	
	private void submitFriendListAndSave(final FullFriends _full_friendList){
		if(DataUtils.friendListIsNULLOrEmpty(_full_friendList.getIncreasedFriendList())){
			EfunLogUtil.logI(TAG, "[FriendListFragment submitFriendListAndSave] increased friend is null");
			return;
		}
		
		// The local JSON is taken before the submit starts, and the callback saves that copy; it
		// is declared final because the anonymous callback reads it.
		final String localFriendsListToSave = _full_friendList.getLocalfileFriends().getJsondata();
		EfunLogUtil.logI(TAG, "[FriendListFragment submitFriendListAndSave] localFriendsListToSave: "+localFriendsListToSave);
		
		fService.submitFriendList(getActivity(), _full_friendList, new EfunCommandCallBack(){

			@Override
			public void cmdCallBack(EfunCommand command) {
				EfunLogUtil.logI(TAG, "[FriendListFragment submit callback: "+command.getResponse() +"]");
				
				// The save runs whenever the callback fires and the copy is not empty, and the
				// response itself is only logged.
				if(!EfunStringUtil.isEmpty(localFriendsListToSave)){
					EfunLogUtil.logI(TAG, "[FriendListFragment submitFriendListAndSave] save, local file friends: "
							+ _full_friendList.getLocalfileFriends().toString());
					DataUtils.saveFriendListJsonToLocalFriendList(
							getActivity(), localFriendsListToSave);
				}
				
			}
			
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
