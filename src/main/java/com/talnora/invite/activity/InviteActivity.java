/*
 * Builds the invite screen in code: a bar of three equal tab buttons and an info icon, a content
 * frame that takes the remaining height, and the reward bar at the bottom. The tab buttons and the
 * reward bar's invite button all go through showTab. showTab swaps a new fragment into the content
 * frame and recolours the buttons. The static fullFriends is reset on each creation, and the tab
 * fragments read and fill it.
 */
package com.talnora.invite.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.invite.entity.FullFriends;
import com.talnora.invite.ui.fragment.InviteFriendFragment;
import com.talnora.invite.ui.fragment.RewardRecordFragment;
import com.talnora.invite.ui.fragment.SendRewardFragment;
import com.talnora.invite.ui.view.RewardInviteView;
import com.talnora.invite.utils.FBControls;

/**
 * The invite screen: tabs for the friends to invite, the friends to send gifts to and the reward
 * record, the activity icon that opens the explanation, and the reward bar below. fullFriends is what the tabs share.
 */
public class InviteActivity extends Activity {

	/**
	 * Static so the fragments can reach it through the class; onCreate replaces it, so data from
	 * an earlier screen does not carry over.
	 */
	public static FullFriends fullFriends = new FullFriends();

	private FrameLayout content;
	private Button[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		fullFriends = new FullFriends();
		// Guarded so that a later screen does not initialise the shared loader a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(236, 240, 245));
		LinearLayout bar = new LinearLayout(this);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		String[] names = { "com_talnora_invite_head_task_invite", "com_talnora_invite_leaderboard_sendgift",
				"com_talnora_invite_head_task_invite_your_reward" };
		tabs = new Button[names.length];
		for (int i = 0; i < names.length; i++) {
			// Copied into a final local so each click listener keeps its own index, 0 to 2.
			final int tab = i;
			tabs[i] = new Button(this);
			tabs[i].setText(FBControls.instance().createString(this, names[i]));
			tabs[i].setTextColor(Color.WHITE);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
			// Width 0 with weight 1 splits the bar's width evenly among the three buttons, after
			// the icon takes its own width.
			bar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		ImageView info = new ImageView(this);
		info.setImageResource(EfunResourceUtil.findDrawableIdByName(this, "com_talnora_invite_activity_icon"));
		info.setContentDescription(FBControls.instance().createString(this, "com_talnora_invite_activity_info"));
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InviteActivity.this, InformaActivity.class));
			}
		});
		bar.addView(info, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		content = new FrameLayout(this);
		// The fragment transaction in showTab finds the container by its id, so the frame needs
		// one.
		content.setId(View.generateViewId());
		// Height 0 with weight 1 gives the frame whatever height the tab bar and the reward bar
		// leave.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		RewardInviteView rewardBar = new RewardInviteView(this);
		rewardBar.getInvitebuttonView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		// A measure spec of 0 is UNSPECIFIED, so the bar reports its natural height, which then
		// fixes the height of its row.
		rewardBar.measure(0, 0);
		root.addView(rewardBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rewardBar.getMeasuredHeight()));
		setContentView(root);
		showTab(0);
	}

	/** Shows tab 0 (invite), 1 (send gifts) or 2 (reward record); the shown tab's button is darker. */
	private void showTab(int tab) {
		// Any tab number other than 0 or 1 shows the record tab. A new fragment is built on every
		// switch, so its initDatas runs again each time.
		Fragment fragment = tab == 0 ? new InviteFriendFragment()
				: tab == 1 ? new SendRewardFragment() : new RewardRecordFragment();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setBackgroundColor(i == tab ? Color.rgb(30, 80, 160) : Color.rgb(110, 150, 210));
		}
		// replace removes whatever fragment the frame held before.
		getFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
	}
}
