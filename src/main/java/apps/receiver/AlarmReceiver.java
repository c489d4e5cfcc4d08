package apps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apps.common.AppsEventDaoService;
import apps.common.AppsSessionCenter;
import apps.database.entity.EventArticle;
import apps.service.AppsLocationService;
import apps.service.AppsUpdateService;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterTaskAddOrEditActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.assistance.YWLawyerCaseLawServiceZhongCaiActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles every alarm broadcast. The first dot-separated segment of the action picks the kind:
 * "alarm" is a to-do reminder and "caseTimeAlarm" is a case-time reminder.
 */
public class AlarmReceiver extends BroadcastReceiver {
	
    public void onReceive(Context context, Intent intent) {	
    
    	int alarmType = 0;
    	String alarmId = "";
    	String action = intent.getAction();
    	// split takes a regex, so the dot is bracketed. For example, "alarm.task.17" gives
    	// ["alarm", "task", "17"], and an action with no dot gives one element.
    	String[] temps = action.split("[.]");
    	
    	if(temps != null && temps.length > 0){
    		String type = temps[0];
    		if(type.equals("alarm")){
    			alarmType = 1;
    		}else if(type.equals("caseTimeAlarm")){
    			alarmType = 2;
    		}
    	}
    	
    	// For to-do alarms the third segment is the record id, so "alarm.task.17" yields "17".
    	// With fewer than three segments alarmId stays empty and nothing is shown.
    	if(alarmType == 1 && temps != null && temps.length > 2){
    		alarmId = temps[2];
    	}
 
        // This action starts with "doctor", so alarmType stays 0 and only this exact match starts
        // the two services.
        if(action.equals("doctor.alarm.action")){
    		//启动更新服务和位置服务
        	Intent updateIntent = new Intent();//同时也启动定位服务
			updateIntent.setClass(context, AppsUpdateService.class);
			context.startService(updateIntent);
			Intent locationIntent = new Intent();
			locationIntent.setClass(context, AppsLocationService.class);
			context.startService(locationIntent);
        }else if(alarmType == 1){
	        //待办事项提醒
	        if(!AppsCommonUtil.stringIsEmpty(alarmId)){
				EventArticle article = AppsEventDaoService.defaultManager().getItemById(context,AppsCommonUtil.objToInt(alarmId));
	            if(article != null){
		            // The marker is set before the article is handed to the notification, so the
		            // opened screen receives it.
		            article.setKey1("FromAlarm");
		            String userId = article.getUserId();
		            String currentUserId = AppsSessionCenter.getCurrentMemberId(context);
	            	//判断接收消息的用户ID
	                if(AppsCommonUtil.isEqual(userId, currentUserId)){
	                    // A reminder whose owner is not the current member is dropped without
	                    // notice.
	                    AppsCommonUtil.sendNotification(
	                    		context, 
	                    		"您有一条待办事项", 
	                    		"" + article.getContent(), 
	                    		YWUserCenterTaskAddOrEditActivity.class, 
	                    		"detail", 
	                    		article, 
	                    		article.getId()); 
	                    AppsCommonUtil.vibrateOnlyOnce(context);  
	                }
	            }
	        }
        } else if(alarmType == 2){//案件时间提醒
        	
           	// Case reminders carry all their data in extras rather than in the action, and "type"
           	// must be stored as an Integer.
           	String title = (String) intent.getExtras().get("title");
           	String content = (String) intent.getExtras().get("content");
           	String userId = (String) intent.getExtras().get("memberId");
           	String caseId = (String) intent.getExtras().get("caseId");
           	String clockID = (String) intent.getExtras().get("clockID");
           	int type = (Integer) intent.getExtras().get("type");
           	
           	AppsArticle params = new AppsArticle();
           	params.setId(caseId);
           	
            Map<String,Integer> keys  = new HashMap<String,Integer>();
            keys.put("type", type);
            
            String currentUserId = AppsSessionCenter.getCurrentMemberId(context);
        	//判断接收消息的用户ID
            if(AppsCommonUtil.isEqual(userId, currentUserId)){
                AppsCommonUtil.sendNotification(
                		context, 
                		title, 
                		content, 
                		YWLawyerCaseLawServiceZhongCaiActivity.class, 
                		keys,
                		"detail",
                		params, 
                		"isFromAlarm",
                		true); 
                AppsCommonUtil.vibrateOnlyOnce(context);  
                
                //保存配置
           		AppsLocalConfig.saveConfig(context, clockID, false, 2);
            }
        }
    }
    
}
