/*
 * Holds the string keys the invite feature shares: the local storage file name and entry keys, the
 * parameter names for the invite service commands, and the keys for values passed between invite
 * steps. Several constants carry the same string, so when used in one parameter map they address a
 * single entry.
 */
package com.talnora.invite.utils;

public class Constants {

    /**
     * 邀请key配置常量
     */
    public static final String EFUN_INVITE_FILE = "efun.invite";
    /**
     * Entry keys listed with the invite file name: one for the language and one each for the local
     * invite and friend lists.
     */
    public static final String EFUN_INVITE_DB_KEY_LANGUAGE = "language_key";
    public static final String EFUN_INVITE_DB_KEY_LOCAL_INVITE_LIST_KEY = "efun_invite_key_local_invite_list";
    public static final String EFUN_INVITE_DB_KEY_LOCAL_FRIEND_LIST_KEY = "efun_invite_key_local_friend_list";

    /**
     * 邀请接口open接口配置常量
     */
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_LANGUAGE = "language";
    /**
     * Parameter names common to the invite commands; these strings are what the request carries,
     * so renaming a constant changes nothing but changing a value alters the request.
     */
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_UID = "userid";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_PAGE = "page";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_GAMECODE = "gameCode";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_VERSION = "version";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_APPPLATEFORM = "appPlatform";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_TIMESTAMP = "timestamp";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_SIGNATURE = "signature";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_THIRDID = "thirdid";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_APPS = "apps";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_VERSIONS = "versions";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_PACKAGENAME = "packageName";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_THIRDPLATE = "thirdPlate";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_UNIQUECODE = "uniqueCode";
    public static final String EFUN_INVITE_CMD_PARAMS_BASECMD_KEY_ACTIVITYCODE = "activityCode";
    /**
     * The submit-invite, claim-gift and gift-list groups reuse roleid and serverCode, and
     * submit-invite shares invitefbid with gift-list, so those constants are interchangeable in a
     * request.
     */
    public static final String EFUN_INVITE_CMD_PARAMS_SUBMITINVITE_KEY_ROLEID = "roleid";
    public static final String EFUN_INVITE_CMD_PARAMS_SUBMITINVITE_KEY_SERVERCODE = "serverCode";
    public static final String EFUN_INVITE_CMD_PARAMS_SUBMITINVITE_KEY_INVITEFBID = "invitefbid";
    public static final String EFUN_INVITE_CMD_PARAMS_SUBMITINVITE_KEY_INVITETYPE = "inviteType";
    public static final String EFUN_INVITE_CMD_PARAMS_SUBMITINVITE_KEY_FRIENDFBIDS = "friendfbids";
    public static final String EFUN_INVITE_CMD_PARAMS_SUBMITFRIENDCMD_KEY_FRIENDIDS = "friendids";
    public static final String EFUN_INVITE_CMD_PARAMS_CLAIMGIFT_KEY_ROLEID = "roleid";
    public static final String EFUN_INVITE_CMD_PARAMS_CLAIMGIFT_KEY_SERVERCODE = "serverCode";
    public static final String EFUN_INVITE_CMD_PARAMS_CLAIMGIFT_KEY_INVITEID = "inviteid";
    public static final String EFUN_INVITE_CMD_PARAMS_CLAIMGIFT_KEY_FRIENDID = "friendid";
    public static final String EFUN_INVITE_CMD_PARAMS_CLAIMGIFT_KEY_REWARDCODE = "rewardCode";
    public static final String EFUN_INVITE_CMD_PARAMS_CLAIMGIFT_KEY_INVITETATIONTYPE = "invitationType";
    /**
     * inviteType here equals the submit-invite constant of the same name; invitationType just
     * above is a separate key.
     */
    public static final String EFUN_INVITE_CMD_PARAMS_CLAIMGIFT_KEY_INVITETYPE = "inviteType";
    public static final String EFUN_INVITE_CMD_PARAMS_CLAIMGIFT_KEY_TYPE = "type";
    public static final String EFUN_INVITE_CMD_PARAMS_GETGIFTLIST_KEY_ROLEID = "roleid";
    public static final String EFUN_INVITE_CMD_PARAMS_GETGIFTLIST_KEY_SERVERCODE = "serverCode";
    public static final String EFUN_INVITE_CMD_PARAMS_GETGIFTLIST_KEY_INVITEFBID = "invitefbid";
    /**
     * The key is spelled ranKingType with a capital K, and that exact case is what is sent.
     */
    public static final String EFUN_INVITE_CMD_PARAMS_GETLEADERBOARD_KEY_RANKINGTYPE = "ranKingType";

    /**
     * 邀请接口传递参数的配置常量
     */
    public static final String EFUN_INVITE_ISSERIAL_CLAIMGIFT_KEY_FRIENDID = "isSerial";
    /**
     * The constant just above holds the value isSerial and this one holds isQueryRoleId; code
     * reading them matches on these strings, not on the constant names.
     */
    public static final String EFUN_INVITE_CMD_ISQUERYROLEID_KEY_INVITEID = "isQueryRoleId";
    /**
     * Send-gift keys describe both sides: the invite* values name the sender and the friend*
     * values the recipient; this constant holds inviteId.
     */
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_INVITEFBID = "inviteId";
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_INVITEUSERID = "inviteUserId";
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_INVITEROLEID = "inviteRoleId";
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_INVITESERVERCODE = "inviteServerCode";
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_INVITEROLENAME = "inviteRoleName";
    /**
     * The value friendid equals the claim-gift friend key, so both constants name one entry.
     */
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_TOFRIENDFBID = "friendid";
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_TOFRIENDUSERID = "friendUserId";
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_TOFRIENDROLEID = "friendRoleId";
    public static final String EFUN_INVITE_CMD_PARAMS_SENDGIFT_KEY_TOFRIENDSERVERCODE = "friendServerCode";
}
