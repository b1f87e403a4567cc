/*
 * Drives the invite screens end to end. open writes the friends JSON to a temp file and points the
 * invite_friends property at it. It then calls efunFbInvite from a plain activity and builds
 * InviteActivity from the intent that starts. Tabs are switched by clicking buttons found by
 * label, and settle alternates looper idling with short sleeps so loading can post back. Recorder
 * logs calls to the friend service, and the static InviteActivity.fullFriends holds the lists the
 * tests inspect.
 */
package com.talnora.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talnora.invite.activity.InformaActivity;
import com.talnora.invite.activity.InviteActivity;
import com.talnora.invite.entity.FacebookFriend;
import com.talnora.invite.ui.view.FriendSendView;
import com.talnora.invite.ui.view.InvitefriendView;
import com.talnora.invite.ui.view.RewardRecordView;
import com.talnora.invite.ui.view.adapterview.InviteAdapterView;
import com.talnora.invite.ui.view.adapterview.RewardAdapterView;
import com.talnora.invite.utils.EfunInviteHelper;
import com.talnora.os.entrance.EfunPlatform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Recorder;

/** The screens of efunFbInvite over a friends file of three friends, one of whom joined. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	private InviteActivity invite;

	private void open(String friends) throws Exception {
		File file = File.createTempFile("friends", ".json");
		Files.write(file.toPath(), friends.getBytes(StandardCharsets.UTF_8));
		// The friends loader is expected to read its file from this property; tearDown clears it
		// so each test sets its own.
		System.setProperty("invite_friends", file.getPath());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The role id r1 is what later appears as the sender of each invite.
		EfunPlatform.getInstance().efunFbInvite(game, "5001", "r1", "Hero", "s1");
		Intent started = shadowOf(game).getNextStartedActivity();
		invite = Robolectric.buildActivity(InviteActivity.class, started).setup().get();
		// Loading finishes before Recorder is cleared, so tests see only calls made after opening.
		settle();
		Recorder.clear();
	}

	private void openThree() throws Exception {
		// Ana and Ben have not joined, so they are the invitable pair; Cho has joined and carries
		// a gift record, and remark feeds the send-reward label.
		open("{\"me\":{\"id\":\"900\",\"name\":\"Me\"},\"remark\":\"골드 100\",\"friends\":[{\"id\":\"101\",\"name\":\"Ana\"},"
				+ "{\"id\":\"102\",\"name\":\"Ben\"},{\"id\":\"103\",\"name\":\"Cho\",\"joined\":true,\"drawStatus\":3,\"giftTime\":\"2024-05-03\"}]}");
	}

	@After
	public void tearDown() {
		System.clearProperty("invite_friends");
	}

	private static void settle() throws InterruptedException {
		// 40 rounds of 10 ms give background threads at least 400 ms.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/**
	 * Null keeps the current tab; a label not on screen makes find return null and the click
	 * throw.
	 */
	private View tab(String text) throws Exception {
		if (text != null) {
			find(invite.getWindow().getDecorView(), text).performClick();
			settle();
		}
		// The shown tab's fragment is expected at index 0 of the fragment list.
		return invite.getFragmentManager().getFragments().get(0).getView();
	}

	private static View find(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String name(ListAdapter adapter, int i) {
		return ((FacebookFriend) adapter.getItem(i)).getName();
	}

	@Test
	public void inviteListSelectsAndSends() throws Exception {
		openThree();
		InvitefriendView view = (InvitefriendView) tab(null);
		ListAdapter adapter = view.getGridView().getAdapter();
		// Only two rows appear because the joined friend is left out of the invite list.
		assertEquals(2, view.getGridView().getChildCount());
		assertEquals("Ana Ben", name(adapter, 0) + " " + name(adapter, 1));

		InviteAdapterView row = (InviteAdapterView) view.getGridView().getChildAt(1);
		// Each click toggles the row: selected, unselected, then selected again, so only Ben is
		// chosen.
		row.fbLinearLayout.performClick();
		row.fbLinearLayout.performClick();
		row.fbLinearLayout.performClick();
		assertEquals(1, InviteActivity.fullFriends.getInvitableFriends().getInviteList().size());
		// Sending invites 102 from r1, shows the count in a toast and drops Ben from the grid,
		// leaving one row.
		view.getInvitebtn().performClick();
		assertEquals("[[FriendService] invite 102 from r1]", Recorder.calls().toString());
		assertEquals("친구 1명에게 초대를 보냈습니다", ShadowToast.getTextOfLatestToast());
		assertEquals(1, adapter.getCount());

		// The image toggles select-all: two clicks leave nothing chosen, and the third chooses
		// Ana, the only row left.
		view.getImageView().performClick();
		view.getImageView().performClick();
		assertEquals(0, InviteActivity.fullFriends.getInvitableFriends().getInviteList().size());
		view.getImageView().performClick();
		view.getInvitebtn().performClick();
		assertTrue(Recorder.calls().contains("[FriendService] invite 101 from r1"));
		// Both sends count, so the grid is empty and the reward total is 2.
		assertEquals(0, adapter.getCount());
		assertEquals(2, InviteActivity.fullFriends.getRewards().getInviteCount());
	}

	@Test
	public void sendRewardShowsTheJoinedFriendOnceEachLoad() throws Exception {
		openThree();
		// The send-gift tab lists only Cho: the invite count reads zero, one gift can be received,
		// and the send label appends the remark.
		FriendSendView view = (FriendSendView) tab("선물 보내기");
		assertEquals(1, view.getGridView().getAdapter().getCount());
		assertEquals("Cho", name(view.getGridView().getAdapter(), 0));
		assertEquals("초대한 친구: 0명", view.getInviteCount().getText().toString());
		assertEquals("받을 수 있는 선물: 1개", view.getTxtTips().getText().toString());
		assertEquals("선물 보내기:골드 100", view.getSendReward().getText().toString());
		assertTrue(Recorder.calls().contains("[FriendService] submitFriendList 103"));

		// Opening the tab again reloads it, and the joined friend must still appear once in each
		// list, not twice.
		tab("선물 보내기");
		assertEquals(1, InviteActivity.fullFriends.getRewardFriends().getSendGiftFriendList().size());
		assertEquals(1, InviteActivity.fullFriends.getRewards().getReceiveGiftList().size());
	}

	@Test
	public void recordRowsFollowTheHeaderColumns() throws Exception {
		openThree();
		// A SerialFbInvite notice type makes record rows show their serial column; the send tab is
		// opened before the record tab.
		EfunInviteHelper.saveInviteSwitch(invite, "{\"activityNoticeType\":\"SerialFbInvite\"}");
		tab("선물 보내기");
		RewardRecordView view = (RewardRecordView) tab("나의 보상");
		ListAdapter rows = view.getListView().getAdapter();
		assertEquals(1, rows.getCount());
		RewardAdapterView row = (RewardAdapterView) rows.getView(0, null, view.getListView());
		// Each row reads time, friend name and action, and the time keeps only the month and day
		// of giftTime.
		assertEquals("05-03 Cho 받기", row.time_txt.getText() + " " + row.reward_txt.getText() + " " + row.operate_txt.getText());
		assertEquals(View.VISIBLE, ((View) row.serial_txt.getParent()).getVisibility());
		// Clicking the share-reward text empties the record list.
		view.getTextViewShareReward().performClick();
		assertEquals(0, view.getListView().getAdapter().getCount());
	}

	@Test
	public void explanationShowsTheInformText() throws Exception {
		openThree();
		InformaActivity informa = Robolectric.buildActivity(InformaActivity.class).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) find(informa.getWindow().getDecorView(), android.webkit.WebView.class);
		// The explanation is loaded as HTML through loadDataWithBaseURL and read back from the
		// WebView's shadow.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<html>친구를 초대하고 보상을 받으세요!<br/>"));
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void emptyFriendsFileShowsEmptyLists() throws Exception {
		// A zero-byte friends file must leave all three lists empty rather than fail.
		open("");
		assertEquals(0, ((InvitefriendView) tab(null)).getGridView().getAdapter().getCount());
		assertEquals(0, ((FriendSendView) tab("선물 보내기")).getGridView().getAdapter().getCount());
		assertEquals(0, ((RewardRecordView) tab("나의 보상")).getListView().getAdapter().getCount());
	}
}
