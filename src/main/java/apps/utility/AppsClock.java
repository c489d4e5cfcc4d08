/*
 * Schedules and cancels one-shot wake-up broadcasts to AlarmReceiver through AlarmManager, as a
 * lazily created singleton with no state of its own. Each alarm is identified by an action string
 * made of a prefix plus alarmId, together with alarmId as the PendingIntent request code. The
 * cancel methods rebuild the same intent so it matches what the set methods registered. The
 * "alarm" and "caseTimeAlarm" prefixes keep the two kinds apart even when their ids are equal.
 */
package apps.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import apps.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.Date;

/**
 * 闹钟管理工具
 */
public class AppsClock {

    private static AppsClock instance;

    private AppsClock() {
    }

    public static AppsClock getInstance() {
        if (instance == null) {
            instance = new AppsClock();
        }
        return instance;
    }

    public void setAlarm(Context context, Date time, int alarmId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("alarm.doctor." + alarmId);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so setting
        // again with the same id reschedules the alarm rather than adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = AppsDateUtil.dateToCalendar(time);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long ms1 = System.currentTimeMillis(); // 当前时间
        long ms2 = calendar.getTimeInMillis(); // 闹钟时间
        // A time equal to or before now schedules nothing and leaves any earlier alarm with this
        // id untouched.
        boolean needAlarm = ms2 > ms1;
        if (needAlarm) {
            // ms1 + (ms2 - ms1) equals ms2: with now at 1000 and a target of 5000 it gives 5000,
            // so the trigger is the calendar's absolute wall-clock time.
            am.set(AlarmManager.RTC_WAKEUP, ms1 + (ms2 - ms1), sender);
        }

    }

    public void cancelAlarm(Context context, int alarmId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("alarm.doctor." + alarmId);
        PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public void setCaseTimeAlarm(Context context, Date time, int alarmId, final String title, final String content, final String memberId, final String caseId, final int type, final String clockID) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("caseTimeAlarm.doctor." + alarmId);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("memberId", memberId);
        intent.putExtra("caseId", caseId);
        intent.putExtra("type", type);
        intent.putExtra("clockID",clockID);
        // Extras are not part of PendingIntent matching, so cancelCaseTimeAlarm finds this alarm
        // from the action and id alone.
        PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = AppsDateUtil.dateToCalendar(time);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long ms1 = System.currentTimeMillis(); // 当前时间
        long ms2 = calendar.getTimeInMillis(); // 闹钟时间
        boolean needAlarm = ms2 > ms1;
        if (needAlarm) {
            am.set(AlarmManager.RTC_WAKEUP, ms1 + (ms2 - ms1), sender);
        }

    }

    public void cancelCaseTimeAlarm(Context context, int alarmId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("caseTimeAlarm.doctor." + alarmId);
        PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
