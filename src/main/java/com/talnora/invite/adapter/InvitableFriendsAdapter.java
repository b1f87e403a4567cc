/*
 * Lists the invitable friends from a FullFriends model, one row per friend with an avatar, a name
 * and a selection toggle. Each row reads the left-invitable list live, so list changes show once
 * the list view is refreshed. A row click flips the friend's selected flag and adds the friend to,
 * or removes them from, the shared invite list, which keeps that list in step with the flags.
 * Avatars load through Universal Image Loader with rounded corners and caching.
 */
package com.talnora.invite.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.tools.EfunScreenUtil;
import com.talnora.invite.entity.FacebookFriend;
import com.talnora.invite.entity.FullFriends;
import com.talnora.invite.ui.view.adapterview.InviteAdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Map;

@SuppressLint("ViewHolder")
public class InvitableFriendsAdapter extends BaseAdapter {
	/**
	 * Source of every count, item and row; both the displayed list and the invite list are read
	 * through it on each call.
	 */
	private FullFriends mFullFriends;
	private FullFriends full_friendList;

	private static String TAG = "InvitableFriendsAdapter";
	private Context context;

	private LinearLayout.LayoutParams params;
	private DisplayImageOptions options;
	private LayoutInflater listContainer;
	private EfunScreenUtil mScreen;

	private boolean isPortrait;
	private Map<String, String> list;
	int heights;

	/**
	 * The context must be an Activity, since it is cast for the screen checks below; a different
	 * Context throws ClassCastException.
	 */
	public InvitableFriendsAdapter(FullFriends full_friendList, Context _context,
			int height) {

		this.mFullFriends = full_friendList;

		full_friendList.getInvitableFriends().getLeftInvitableFriend().size();
		context = _context;
		mScreen = EfunScreenUtil.getInstance((Activity) context);
		isPortrait = mScreen.isPortrait((Activity) context);
		heights = height;

		// If building the options throws, the exception is only printed, and options and
		// listContainer stay null.
		try {
			// Avatars are cached in memory and on disk, drawn with corner radius 20, and replaced
			// by the "sample2" drawable when loading fails.
			options = new DisplayImageOptions.Builder().showImageOnLoading(null)
					.showImageForEmptyUri(null)
					.showImageOnFail(EfunResourceUtil.findDrawableIdByName(context, "sample2"))
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();
			listContainer = LayoutInflater.from(_context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// Read fresh on each call, so adapter size follows the current contents of the
		// left-invitable list.
		return mFullFriends.getInvitableFriends().getLeftInvitableFriend().size();
	}

	@Override
	public Object getItem(int position) {
		return mFullFriends.getInvitableFriends().getLeftInvitableFriend().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the id, so ids are stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FacebookFriend friend = mFullFriends.getInvitableFriends()
				.getLeftInvitableFriend().get(position);
		ViewHolder holder;
		// New rows store their child views in a ViewHolder tag, and recycled rows read it back
		// instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new InviteAdapterView(context);
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder.fbicon_img = ((InviteAdapterView) convertView).invite_fbicon;
			holder.nameText = ((InviteAdapterView) convertView).invite_fbname;
			holder.btn_image = ((InviteAdapterView) convertView).invite_btn;
			holder.btn_choose = ((InviteAdapterView) convertView).fbLinearLayout;
			convertView.setTag(holder);
		} else {
			EfunLogUtil.logI(TAG, "[InvitableFriendsAdapter getView: view not null]");
			holder = (ViewHolder) convertView.getTag();
		}
		// The toggle image is set on every bind, because a recycled row still shows the previous
		// friend's state.
		if (!friend.isSelected()) {
			holder.btn_image
					.setImageResource(EfunResourceUtil.findDrawableIdByName(context,
							"efun_social_friend_inviting_cell_unselected"));
		} else {
			holder.btn_image.setImageResource(EfunResourceUtil.findDrawableIdByName(context,
					"efun_social_friend_inviting_cell_selected"));
		}
		holder.nameText.setText(friend.getName());
		ImageLoader.getInstance().displayImage(friend.getImageuri(),
				holder.fbicon_img, options);

		// Copied to a final local so the click listener below can capture it.
		final ViewHolder finalHolder = holder;
		// The listener is replaced on each bind, so a click always toggles the friend this row
		// currently shows.
		holder.btn_choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EfunLogUtil.logI(TAG, "[InvitableFriendsAdapter getView] choose button clicked!");
				// Adds only when the friend was unselected and removes only when selected, so each
				// selection puts the friend in the invite list once.
				if (!friend.isSelected()) {
					friend.setSelected(true);
					finalHolder.btn_image.setImageResource(EfunResourceUtil
							.findDrawableIdByName(context,"efun_social_friend_inviting_cell_selected" ));
					mFullFriends.getInvitableFriends().getInviteList()
							.add(friend);
				} else {

					finalHolder.btn_image.setImageResource(EfunResourceUtil
							.findDrawableIdByName(context,"efun_social_friend_inviting_cell_unselected" ));
					friend.setSelected(false);
					mFullFriends.getInvitableFriends().getInviteList()
							.remove(friend);
				}

			}

		});
		return convertView;
	}

	/**
	 * Caches one row's avatar, name, toggle image and clickable area so getView can rebind
	 * recycled rows.
	 */
	public class ViewHolder {
		public ImageView fbicon_img;
		public TextView nameText;
		public ImageView btn_image;
		public LinearLayout btn_choose;
	}

	/**
	 * Plain holder for a friend id and name, with getters and setters and no other logic.
	 */
	public class entity {
		private String fbid;
		private String fbname;

		public String getFbid() {
			return fbid;
		}

		public void setFbid(String fbid) {
			this.fbid = fbid;
		}

		public String getFbname() {
			return fbname;
		}

		public void setFbname(String fbname) {
			this.fbname = fbname;
		}
	}
	
}
