/*
 * Keeps the invite activity switch as a JSON string in the local simple store and derives the
 * activity codes for invite and leaderboard requests from its notice type. Both code lookups
 * reread the stored switch on each call; when nothing is stored, or the type is none of the three
 * known ones, they fall back to a code read from string resources.
 */
package com.talnora.invite.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnora.core.db.EfunDatabase;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.platform.login.comm.bean.SwitchInviteBean;

public class EfunInviteHelper {

    /**
     * 保存活動開關
     */
    public static void saveInviteSwitch(Context context, String jsonStr) {
        EfunDatabase.saveSimpleInfo(context, "Efun.db", "EFUN_FB_INVITE_SWITCH", jsonStr);
        // The whole stored string is written to the log.
        Log.i("efun fbinvite", "save inviteSwitch to local : " + jsonStr);
    }

    /**
     * 讀取本地保存的活動開關
     */
    public static SwitchInviteBean getLocalSwitchInviteBean(Context context) {
        SwitchInviteBean bean = null;
        String inviteSwitch = EfunDatabase.getSimpleString(context, "Efun.db", "EFUN_FB_INVITE_SWITCH");
        // An empty or absent entry yields null rather than a bean, so callers must check for null.
        if (!TextUtils.isEmpty(inviteSwitch)) {
            bean = new SwitchInviteBean(inviteSwitch);
        }
        return bean;
    }

    /**
     * 透過本地的邀請/排行榜類型所獲得的排行榜activitycode
     */
    public static String getActivityCodeRank(Context context) {
        SwitchInviteBean bean = getLocalSwitchInviteBean(context);
        if (bean != null) {
            String activityNoticeType = bean.getActivityNoticeType();
            // Matching ignores case and maps each known invite type to its ranking code, e.g.
            // serialfbinvite gives SerialFbRank.
            if ("FlawFbInvite".equalsIgnoreCase(activityNoticeType)) {
                return "FlawFbRank";
            } else if ("SerialFbInvite".equalsIgnoreCase(activityNoticeType)) {
                return "SerialFbRank";
            } else if ("FbInvite".equalsIgnoreCase(activityNoticeType)) {
                return "FbRank";
            }
        }
        return EfunResourceUtil.findStringByName(context, "efun_invite_cmd_rank_activitycode");
    }

    /**
     * 透過本地的邀請類型所獲得的邀請activitycode
     */
    public static String getActivityCodeInvite(Context context) {
        SwitchInviteBean bean = getLocalSwitchInviteBean(context);
        if (bean != null) {
            String activityNoticeType = bean.getActivityNoticeType();
            // Returns the canonical spelling of a recognised type, so a stored flawfbinvite comes
            // back as FlawFbInvite.
            if ("FlawFbInvite".equalsIgnoreCase(activityNoticeType)) {
                return "FlawFbInvite";
            } else if ("SerialFbInvite".equalsIgnoreCase(activityNoticeType)) {
                return "SerialFbInvite";
            } else if ("FbInvite".equalsIgnoreCase(activityNoticeType)) {
                return "FbInvite";
            }
        }
        return EfunResourceUtil.findStringByName(context, "efun_invite_cmd_invite_activitycode");
    }
}
