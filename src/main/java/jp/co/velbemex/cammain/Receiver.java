/*
 * Starts the camera activity when a broadcast arrives with extras; the parameter string is only
 * logged. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
 */
package jp.co.velbemex.cammain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.ixmetor.tools.ToolDbg;

public class Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ToolDbg.logout("** onReceive **");
			Bundle   extras;
			extras = intent.getExtras();
			// Without extras the broadcast is ignored.
			if (extras != null) {
				try{
					//Parsing data
					String param = intent.getExtras().getString("jp.co.velbemex.cammain.param");
					
					ToolDbg.logout("param = " + param);
			        Intent intent_main = new Intent(context, CamActivity.class);
			        intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			        context.startActivity(intent_main); 
				} catch (Exception e){
					ToolDbg.logout("Exception!!");
				}
			}
	}

}
