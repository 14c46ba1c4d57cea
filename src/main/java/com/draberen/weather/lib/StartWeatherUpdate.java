/*
 * Turns boot, connectivity, keyguard and debug broadcasts into calls on UpdateService, plus a
 * debug hook that edits stored weather. Boot completion and a connected network call checkUpdate,
 * while a lost network or action_keyguard_on calls setUpdateAlarm(context, false). The debug
 * action writes the given values straight into the weather_provider table, then notifies observers
 * as NewUpdateService.localWeatherUpdateSuccess does, without saving a timestamp.
 */
package com.draberen.weather.lib;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;

import com.draberen.weather.lib.db.WeatherProviderDBHelper;

public class StartWeatherUpdate extends BroadcastReceiver{
    public AlarmManager mAlarmManager;
    public static final String ACTION_LUNCHER_DEBUG = "com.draberen.weather.luncher.debug";
    public static final String KEY_TEMP = "temp";
    public static final String KEY_WEATHER_CODE = "weather_code";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Separate ifs rather than else-if, though one action matches at most one; only the first
		// two compare ignoring case.
		if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())){    
			UpdateService.checkUpdate((context));
        }
		
		if(ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())){
			ConnectivityManager connectMag = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMag.getActiveNetworkInfo(); 
			// No active network, or one not yet connected, counts as offline.
			if(info!=null && info.isConnected())
			{
				UpdateService.checkUpdate((context));
			}
			else
			{
				UpdateService.setUpdateAlarm(context, false);
			}
		}
		
		if("action_keyguard_on".equals(intent.getAction()))
		{
			UpdateService.setUpdateAlarm(context, false);
		}
		
		// debug hook: overwrite temperature and weather code of the first stored location
		if(ACTION_LUNCHER_DEBUG.equals(intent.getAction())){
		    // Missing extras default to 25 and 1.
		    int temp = intent.getIntExtra(KEY_TEMP, 25);
		    int weather_code = intent.getIntExtra(KEY_WEATHER_CODE, 1);

		    WeatherProviderDBHelper weatherHelper = new WeatherProviderDBHelper(context);
            ContentValues values = new ContentValues(2);
            values.put("temp", temp);
            values.put("weatherCode", weather_code);

		    SQLiteDatabase db = weatherHelper.getWritableDatabase();
		    // The subquery picks the non-empty locationKey with the lowest sort_order; with no
		    // such row it yields NULL, the comparison is never true and no row changes.
		    db.update("weather_provider", values,
                    "locationKey = (select locationKey from location where locationKey<>'' order by sort_order limit 1)",
                    null);
		    db.close();

			final String AUTHORITY = "com.draberen.provider.weather";
			Uri uriCurrent = Uri.parse("content://" + AUTHORITY + "/weather/current");
			context.getContentResolver().notifyChange(uriCurrent, null);
            context.sendBroadcast(new Intent(Constants.ACTION_SMARTISAN_WEATHER_DATA_UPDATE));
		}
	}
}
