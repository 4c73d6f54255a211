/*
 * Starts EHICService for a predownload of the given type and returns the action string, which the
 * caller can use to filter for the result broadcast.
 */
package eu.europa.ec.ehic.service;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.commons.log.Log;

public class ServiceHelper {
	
	public static String predownload(Context context, int type) {
		Log.v(ServiceHelper.class.getName(), "Predownload...");
		Intent intent = new Intent(context, EHICService.class);
		intent.setAction(EHICService.ACTION_PREDOWNLOAD);
		intent.putExtra(EHICService.EXTRA_TYPE, type);
		context.startService(intent);
		return EHICService.ACTION_PREDOWNLOAD;		
	}
}
