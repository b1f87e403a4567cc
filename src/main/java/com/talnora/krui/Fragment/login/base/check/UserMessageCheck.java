/*
 * Input checks for login and registration forms. Each method tests one value, shows a short toast
 * when it fails, and returns whether it passed. Toast text comes from string resources looked up
 * by name, except in the old-versus-new password check, which shows fixed text. A static
 * allowQuickly flag is also held here.
 */
package com.talnora.krui.Fragment.login.base.check;

import android.content.Context;
import android.widget.Toast;

import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.tools.EfunStringUtil;

/**
 * description : 登录注册的信息 验证类
 */
public class UserMessageCheck {

    /**
     * Starts false; only the setter below changes it, and nothing in this class reads it besides
     * the getter.
     */
    private static boolean allowQuickly = false;

    //登录 网络判断
    public static boolean isNetWorkCheck(Context context)
    {
        boolean valid = true;
        if(!EfunLocalUtil.isNetworkAvailable(context)) {
            valid = false;
            Toast.makeText(context, EfunResourceUtil.findStringByName(context, "wifi_error"), Toast.LENGTH_SHORT).show();
        }
        return valid;
    }


    // 账号校验
    public static boolean isUserNameByLoginCheck(Context context, String userName) {

        // Only emptiness is checked; no length or character rules apply to the account name.
        boolean valid = true;
        if (EfunStringUtil.isEmpty(userName)) {
            valid = false;
            Toast.makeText(context, EfunResourceUtil.findStringByName(context,"notify_account"), Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

    // 密码校验
    public static boolean isPasswordByLoginCheck(Context context, String password) {

        boolean valid = true;
        if (EfunStringUtil.isEmpty(password)) {
            valid = false;
                    Toast.makeText(context, EfunResourceUtil.findStringByName(context,"notify_password"), Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    // 确认密码
    public static boolean isConfirmPwdCheck(Context context, String password, String confirmPassword) {
        // Returns false with a toast when the two passwords differ or the second is missing; the
        // comparison is exact and case-sensitive.
        boolean valid = true;
        if (confirmPassword != null) {
            if (!confirmPassword.equals(password)) {
                valid = false;
                Toast.makeText(context, EfunResourceUtil.findStringByName(context,"notify_passwrod_different"), Toast.LENGTH_SHORT).show();
            }
        } else {
            valid = false;
            Toast.makeText(context, EfunResourceUtil.findStringByName(context,"notify_passwrod_different"), Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * Example: old "abc" and new "abc" fails with a toast; old "abc" and new null passes, since
     * "abc".equals(null) is false; a null old password always fails and shows no toast.
     */
    public static boolean isNewAndOldPwdDifferent(Context context, String oldPwd, String newPwd) {

        boolean valid = true;
        if(oldPwd != null){
            if(oldPwd.equals(newPwd)) {
                valid = false;
                Toast.makeText(context, "기존 비밀번호와 동일한 비밀번호입니다.", Toast.LENGTH_SHORT).show();
            }
        }else{
            valid = false;
        }

        return valid;
    }


    /**
     * 邮箱检验
     * @param context
     * @param email 邮箱
     * @return boolean值
     */
    public static boolean isEmailCheck(Context context,String email){
        boolean valid = true;
        //先验空格
        String emailNew=email.replace(" ","");
        if(emailNew==null||"".equals(emailNew)){
            valid = false;
        }else if(emailNew.indexOf("@")<=0){
            valid=false;
        }else if(!emailNew.contains(".")){
            valid=false;
        }else if(emailNew.lastIndexOf(".")+1==(emailNew.length())){
            valid=false;
        }else if((emailNew.lastIndexOf(".")-emailNew.lastIndexOf("@"))<2){
            valid=false;
        }
        if(valid==false){
            Toast.makeText(context,EfunResourceUtil.findStringByName(context,"notify_email"), Toast.LENGTH_SHORT).show();
        }
        return valid;
    }


    public static void setAllowQuickly(boolean allow){
        allowQuickly = allow;
    }

    public static boolean getAllowQuickly(){
        return allowQuickly;
    }

}
