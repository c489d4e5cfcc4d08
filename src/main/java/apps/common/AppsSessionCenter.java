/*
 * Keeps the signed-in session in local configuration through AppsLocalConfig. Most values live
 * under the "cmke.data" name, while the first-install and login-state flags use the overload
 * without it. Setters write the current user, member id, member type and login type, and getters
 * read them back with "" or "0" defaults. getUserType and the role checks compare the stored
 * member type against fixed codes. Login is a per-user boolean keyed by the current user name, so
 * setIsLogin must run before isLogin can report true, and logout clears that flag together with
 * the member fields.
 */
package apps.common;

import android.content.Context;
import android.content.Intent;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;

import cn.calmerio.shell.ls.activity.session.YWSessionLoginActivity;
import cn.calmerio.shell.ls.activity.session.YWSessionPhoneLoginActivity;

public class AppsSessionCenter {

	/**
	 * Each key is written and read with the same numeric code: 5 for every string value here, 2
	 * for booleans and 1 for the login state. A changed key must keep its code on both sides.
	 */
	public static void setCurrentUser(Context context, String currentUser) {
		AppsLocalConfig.saveConfig(context,
				"cmke.data", "currentUser", currentUser,
				5, true);
	}

	public static String getCurrentUser(Context context) {
		String currentUser = (String) AppsLocalConfig.readConfig(context,
				"cmke.data", "currentUser", "",
				5);
		return currentUser;
	}

	public static void setCurrentMemberId(Context context, String currentUser) {
		AppsLocalConfig.saveConfig(context,
				"cmke.data", "currentMemberId",
				currentUser, 5, true);
	}

	public static String getCurrentMemberId(Context context) {
		String currentUser = (String) AppsLocalConfig.readConfig(context,
				"cmke.data", "currentMemberId", "",
				5);
		return currentUser;
	}
	
	public static void setCurrentMemberType(Context context, String currentUser) {
		AppsLocalConfig.saveConfig(context,
				"cmke.data", "currentMemberType",
				currentUser, 5, true);
	}

	public static String getCurrentMemberType(Context context) {
		String currentUser = (String) AppsLocalConfig.readConfig(context,
				"cmke.data", "currentMemberType", "",
				5);
		return currentUser;
	}

	public static boolean isLogin(Context context) {
		// The login flag is stored per user. For current user "u1" the key is "u1:login". With no
		// user stored it is ":login", which was never written by a real login and so reads as the
		// false default.
		String sValue = getCurrentUser(context);
		boolean login = (Boolean) AppsLocalConfig.readConfig(context,
				"cmke.data", sValue + ":login", false,
				2);
		return login;
	}
	
	public static void setIsLogin(Context context,String userName,boolean isLogin){
		setCurrentUser(context, userName);
		// The key is built from the value read back, the same source isLogin uses, so writer and
		// reader agree on the key.
		String currentUser = getCurrentUser(context);
		AppsLocalConfig.saveConfig(context,
				"cmke.data", currentUser + ":login", isLogin,
				2, true);
	}
	
	/**
	 * 
	* @Title: logout 
	* @Description: 退出登录时候清除登录标志位
	* @param @param context    设定文件 
	* @return void    返回类型 
	 */
	public static void logout(Context context) {
		// Only the current user's login flag is cleared. The current user name and the
		// remember-password entries are kept.
		String currentUser = getCurrentUser(context);
		AppsLocalConfig.saveConfig(context,
				"cmke.data", currentUser + ":login",
				false, 2, true);
		
		AppsLocalConfig.saveConfig(context,
				"cmke.data", "currentMemberId",
				"", 5, true);
		
		AppsLocalConfig.saveConfig(context,
				"cmke.data", "currentMemberType",
				"", 5, true);
		
		AppsLocalConfig.saveConfig(context, "cmke.data", "currentLoginType","0", 5,true);
		
		// Resetting to 0 makes the next loginStateDidChanged call return true once.
		AppsLocalConfig.saveConfig(context, "loginState", 0, 1);
	}

	/**
	 * 
	* @Title: setCurrentLoginType 
	* @Description: 设置当前登录类型
	* @param @param context
	* @param @param loginType    设定文件 
	* @return void    返回类型 
	 */
	public static void setCurrentLoginType(Context context, String loginType) {
		AppsLocalConfig.saveConfig(context,
				"cmke.data", "currentLoginType",
				loginType, 5, true);
	}

	/**
	 * 
	* @Title: getCurrentLoginType 
	* @Description: 获取当前登录类型，默认"0"
	* @param @param context
	* @param @return    设定文件 
	* @return String    返回类型 
	 */
	public static String getCurrentLoginType(Context context) {
		String loginType = (String) AppsLocalConfig.readConfig(context,
				"cmke.data", "currentLoginType", "0",
				5);
		return loginType;
	}

	public static void setRemember(Context context, String type, boolean sValue) {
		// The flag is written first. Then the type argument is stored under RememberPassword, and
		// getRememberPassword hands it back only while this flag is true.
		AppsLocalConfig.saveConfig(context,
				"cmke.data", "RememberPasswordFlag",
				sValue, 2, true);
		
		AppsLocalConfig.saveConfig(context,
				"cmke.data", "RememberPassword",
				type, 5, true);
	}

	// The stored flag is read and returned
	public static boolean isRemember(Context context) {
		 // Reads as false when the flag was never written.
		 boolean sValue = (Boolean) AppsLocalConfig.readConfig(context,
				"cmke.data", "RememberPasswordFlag", false, 2);
		return sValue;
	}

	public static String getRememberPassword(Context context) {
		// Null comes back both when remembering is off and when it is on but nothing was stored,
		// so callers must handle null.
		String type = null;
		if (isRemember(context)) {
			type = (String) AppsLocalConfig.readConfig(context,
					"cmke.data", "RememberPassword", null,
					5);
		}
		return type;
	}
	
	public static boolean checkLogin(Context context) {
		boolean canOpen = true;
			// When not logged in, this opens the account login screen and returns false, and
			// callers should stop their action on false. The intent carries no flags, so the
			// context should be an Activity, since Android requires FLAG_ACTIVITY_NEW_TASK when
			// starting from other contexts.
			if (!isLogin(context)) {
				canOpen = false;
				Intent it = new Intent(context, YWSessionLoginActivity.class);
				context.startActivity(it);
			}
		return canOpen;
	}
	
	public static boolean checkDirectLogin(Context context) {
		boolean canOpen = true;
			// Same check as checkLogin, but it routes to the phone login screen.
			if (!isLogin(context)) {
				canOpen = false;
				Intent it = new Intent(context, YWSessionPhoneLoginActivity.class);
				context.startActivity(it);
			}
		return canOpen;
	}
	
	
	
	/**
	 * 
	* @Title: isFirstInstalled 
	* @Description: 是否第一次安装
	* @param @param context
	* @param @return    设定文件 
	* @return boolean    返回类型 
	 */
	public static boolean isFirstInstalled(Context context){
		// This is one-shot. A missing flag defaults to true, so the first call flips it to false
		// and returns true, and every later call returns false.
		boolean isFirstInstalled = (Boolean) AppsLocalConfig.readConfig(context, "isFirstInstalledUser", true, 2);
		if(isFirstInstalled) {
			AppsLocalConfig.saveConfig(context, "isFirstInstalledUser", false, 2);
			return true;
		}
		return false;
	}
	/**
	 * 
	* @Title: loginStateDidChanged 
	* @Description: 登录状态是否已经变化了
	* @param @param context
	* @param @return    设定文件 
	* @return boolean    返回类型 
	 */
	public static boolean loginStateDidChanged(Context context){
		// A missing state reads as 0, so this returns true once after install and once after each
		// logout. It then stores 1 and returns false until logout resets it.
		int loginState = (Integer) AppsLocalConfig.readConfig(context, "loginState", 0, 1);
		if(loginState <= 0){
			AppsLocalConfig.saveConfig(context, "loginState", 1, 1);
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 
	* @Title: getUserType 
	* @Description: 获取当前用户类型，未登录时为2
	* @param @param context    设定文件 
	* @return int    返回类型 
	 */
	public static int getUserType(Context context) {
		int type = 2;
		
		// The member type counts only while logged in. A stored type "4" with the login flag false
		// still yields 2.
		if (isLogin(context)) {
			type = AppsCommonUtil.objToInt(getCurrentMemberType(context),2);
		}
		
		return type;
	}
	/*
	 * 判断当前类型为"1"的用户是否未认证
	 * 
	 */
	public static boolean doctorIsNotPassCertification(Context context,String memberTowpoint){
		boolean result=false;
		if (AppsCommonUtil.isEqual(getCurrentMemberType(context),"1")) {
			 int towpoint=AppsCommonUtil.objToInt(memberTowpoint);
			 // A parsed value of 2, 0 or any negative counts as uncertified. For example "2" gives
			 // true, while "1" or "3" give false. Other member types always give false.
			 if (towpoint<=0||towpoint==2) {
				 //未认证的，都显示认证界面
				result=true;
			}
		}
		return result ;
	}
	
	/**
	 * 
	* @Title: isLawyer 
	* @Description: 是否是律师
	* @param @param context
	* @param @return    设定文件 
	* @return boolean    返回类型 
	 */
	public static boolean isLawyer(Context context){
		// After logout the member type is "", so this and the other role checks return false.
		boolean flag = !AppsCommonUtil.stringIsEmpty(getCurrentMemberType(context)) && AppsCommonUtil.isEqual(getCurrentMemberType(context), "1");
		return flag;
	}
	
	/**
	 * 
	* @Title: isDetectiveOrLawyer
	* @Description: 当前用户类型是否为"5"
	* @param @param context
	* @param @return    设定文件 
	* @return boolean    返回类型 
	 */
	public static boolean isDetectiveOrLawyer(Context context) {
		boolean flag = !AppsCommonUtil.stringIsEmpty(getCurrentMemberType(context)) && AppsCommonUtil.isEqual(getCurrentMemberType(context), "5");
		return flag;
	}
	
	public static boolean isManager(Context context) {
		boolean flag = !AppsCommonUtil.stringIsEmpty(getCurrentMemberType(context)) && AppsCommonUtil.isEqual(getCurrentMemberType(context), "4");
		return flag;
	}
	
	
/**
 * 
* @Title: isDetectiveAndLawyer 
* @Description: 当前用户类型是否为"5"或"1"
* @param @param context
* @param @return    设定文件 
* @return boolean    返回类型 
 */
	public static boolean isDetectiveAndLawyer(Context context) {
		// The stored type is read four times here, and the result equals
		// isDetectiveOrLawyer(context) || isLawyer(context).
		boolean isDetective = !AppsCommonUtil.stringIsEmpty(getCurrentMemberType(context)) && AppsCommonUtil.isEqual(getCurrentMemberType(context), "5");
		boolean isLawyer = !AppsCommonUtil.stringIsEmpty(getCurrentMemberType(context)) && AppsCommonUtil.isEqual(getCurrentMemberType(context), "1");
		boolean flag = false;
		if (isDetective||isLawyer) {
			flag=true;
        }
		return flag;
	} 
}
