/*
 * Receives push broadcasts and branches on the integer "action" extra. For 10001 it sends feedback
 * to the push SDK, saves a new-message flag, parses the payload as JSON and posts a status-bar
 * notification. That notification shows either the raw text or the data.content field. It then
 * runs the callback stored in ActivityCallBrige when data.type is "1". For 10002 it stores the
 * client id in a static field of ChenApplication. Each notification takes the next
 * ChenApplication.notifyId, so later notifications are posted under new ids rather than replacing
 * earlier ones.
 */
package com.dornenor.client.supplychain.activities.broadcast;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.igexin.sdk.PushManager;
import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.util.JsonUtil;

import org.json.JSONObject;

public class MyBroadReceiver extends BroadcastReceiver{
	
	/**
	 * The shared bridge instance; whichever callback was last registered on it is the one a type
	 * "1" message runs.
	 */
	ActivityCallBrige briage = ActivityCallBrige.getInstance();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
        switch (bundle.getInt("action")) {

            case 10001:
            	//获取透传消息
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                //接收到的透传消息个数
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The feedback above has already been sent at this point, even when payload turns
                // out to be null.
                if (payload != null) {
                	//获得消息内容
                    String data = new String(payload);
                    //保存新消息
                    ChenApplication.saveNewMsg(true);
                    // The payload bytes were turned into text with the platform default charset
                    // before parsing.
                    JSONObject jsonObject=JsonUtil.getJsonObject(data);

                    
                    JSONObject obj=JsonUtil.getJSONObject(jsonObject, "data");
                    
                    String content=JsonUtil.getString(obj, "content", "");
                    // Only the string "1" makes the bridge callback run below; any other type just
                    // produces the notification.
                    String type=JsonUtil.getString(obj, "type","0");
                    
                    // When parsing gave no object, the whole raw text becomes the notification
                    // instead of data.content.
                    if(jsonObject==null){
                    	//发送包装过的提醒消息
                    	appearNotification(context, data,type);
                    }else{
                    	//发送消息内容
                    	appearNotification(context, content,type);
                    }
                    
                    //验证消息是否是币提醒还是显示消息
                    if(type.equals("1")){
                    	//调用币提醒的具体方法
                    	briage.invokeMethod();
                    }
                }
                break;

            //获得客户端ID
            case 10002:
                String cid = bundle.getString("clientid");
                // A static field, so each new client id replaces the previous one.
                ChenApplication.clientId = cid;
                break;

            case 10006:
            	bundle.getString("appid");
            	bundle.getString("actionid");
            	bundle.getLong("timestamp");
            	break;
				
            default:
                break;
        }
	}
	private void appearNotification(Context context, String content,String type) {
		Notification mNotification = new Notification(
				R.drawable.ic_launcher, content,
				System.currentTimeMillis());
		// 点击自动消失，且不可清除、持续显示
		mNotification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		// 通知的标题和内容,自定义通知布局
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification);
		// The custom layout shows the same text as the ticker, next to the launcher icon.
		rv.setTextViewText(R.id.notification_title, content);
		rv.setImageViewResource(R.id.notification_icon, R.drawable.ic_launcher);
		mNotification.contentView = rv;
		// intent是点击该通知时跳转启动的页面
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		// SINGLE_TOP reuses MainActivity when it is already on top instead of stacking another
		// copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// notifyId also serves as the request code, so each notification gets its own
		// PendingIntent instead of FLAG_UPDATE_CURRENT reusing an earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, ChenApplication.notifyId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pendingIntent;
		// 通知默认声音
		mNotification.defaults = Notification.DEFAULT_SOUND;
		// Post-increment: with notifyId 5 this posts id 5 and leaves 6 for the next message,
		// matching the request code used above.
		ChenApplication.mNotificationManager.notify(ChenApplication.notifyId++, mNotification);

	}
}
