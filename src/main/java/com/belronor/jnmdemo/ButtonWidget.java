/*
 * Builds the home-screen widget's five buttons, each launching start_screen1 with a "widget" extra
 * naming what to create: "txt", "photo", "video", "audio", and for the fourth either "spen" or
 * "aviary" depending on the device. onUpdate makes one RemoteViews, binds each button to its own
 * PendingIntent and pushes the same views to every widget id in a single update.
 */
package com.belronor.jnmdemo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

public class ButtonWidget extends AppWidgetProvider {

  /**
   * Every intent here uses ACTION_WIDGET_CONFIGURE as its action, so the intents differ only in
   * their extras.
   */
  public static String ACTION_WIDGET_CONFIGURE = "dxxxxxxxxxConfigureWidget";
  public static String ACTION_WIDGET_RECEIVER = "dxxxxxxxxxxxActionReceiverWidget";
  private PendingIntent configPendingIntentspen;

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {

    RemoteViews remoteViews;

    remoteViews = new RemoteViews(context.getPackageName(),
        R.layout.widget_button); 

    Intent configIntenttxt = new Intent(context, start_screen1.class);
    configIntenttxt.setAction(ACTION_WIDGET_CONFIGURE);
    configIntenttxt.putExtra("widget", "txt");
    configIntenttxt.putExtra("confirm", "confirm");

    Intent configIntent = new Intent(context, start_screen1.class);
    configIntent.setAction(ACTION_WIDGET_CONFIGURE);
    configIntent.putExtra("widget", "photo");
    configIntenttxt.putExtra("confirm", "confirm");

    Intent configIntentvid = new Intent(context, start_screen1.class);
    configIntentvid.setAction(ACTION_WIDGET_CONFIGURE);
    configIntentvid.putExtra("widget", "video");
    configIntenttxt.putExtra("confirm", "confirm");

    Intent configIntentaudio = new Intent(context, start_screen1.class);
    configIntentaudio.setAction(ACTION_WIDGET_CONFIGURE);
    configIntentaudio.putExtra("widget", "audio");
    configIntenttxt.putExtra("confirm", "confirm");

    Intent configIntentspen = new Intent(context, start_screen1.class);
    configIntentspen.setAction(ACTION_WIDGET_CONFIGURE);
    configIntentspen.putExtra("widget", "spen");
    configIntenttxt.putExtra("confirm", "confirm");

    Intent configIntentAviary = new Intent(context, start_screen1.class);
    configIntentAviary.setAction(ACTION_WIDGET_CONFIGURE);
    configIntentAviary.putExtra("widget", "aviary");
    configIntenttxt.putExtra("confirm", "confirm");
    
    // Each PendingIntent has its own request code because PendingIntent matching ignores extras;
    // with a shared code the buttons would share one PendingIntent and all open with the same
    // "widget" value. With flags 0 an existing match is reused as it was, extras included.
    PendingIntent configPendingIntent = PendingIntent.getActivity(context,
        90000000, configIntent, 0);

    PendingIntent configPendingIntentvid = PendingIntent.getActivity(context,
            911111111, configIntentvid, 0);
    
    PendingIntent configPendingIntentaudio = PendingIntent.getActivity(context,
            95222222, configIntentaudio, 0);
   
    // Samsung devices get the S Pen note, all others the Aviary editor
    if(android.os.Build.MODEL.toLowerCase().contains("galaxy nexus")||android.os.Build.MODEL.toLowerCase().contains("nexus s")
			||android.os.Build.MODEL.toLowerCase().contains("sch-")||android.os.Build.MODEL.toLowerCase().contains("sgh-")
			||android.os.Build.MODEL.toLowerCase().contains("shv-")||android.os.Build.MODEL.toLowerCase().contains("shw-")
			||android.os.Build.MODEL.toLowerCase().contains("sph-")||android.os.Build.MODEL.toLowerCase().contains("yp-")
			||android.os.Build.MODEL.toLowerCase().contains("sc-")||android.os.Build.MODEL.toLowerCase().contains("gt-b")
			||android.os.Build.MODEL.toLowerCase().contains("gt-i")||android.os.Build.MODEL.toLowerCase().contains("gt-n")
			||android.os.Build.MODEL.toLowerCase().contains("gt-p")||android.os.Build.MODEL.toLowerCase().contains("gt-s")
			 ||(Build.MANUFACTURER.toLowerCase().contains("samsung"))
						||(Build.BRAND.toLowerCase().contains("samsung"))
			){
    configPendingIntentspen = PendingIntent.getActivity(context,
            92222224, configIntentspen, 0);
     }else 
     configPendingIntentspen = PendingIntent.getActivity(context,
             93333888, configIntentAviary, 0);
    
    PendingIntent configPendingIntenttxt = PendingIntent.getActivity(context,
            93333333, configIntenttxt, 0);
    
   // Buttons are bound by id in the widget_button layout: button_one to button_four carry photo,
   // video, audio and the device-chosen fourth intent.
   remoteViews.setOnClickPendingIntent(R.id.button_txt, configPendingIntenttxt);
   remoteViews.setOnClickPendingIntent(R.id.button_one, configPendingIntent);
   remoteViews.setOnClickPendingIntent(R.id.button_two, configPendingIntentvid);
   remoteViews.setOnClickPendingIntent(R.id.button_three, configPendingIntentaudio);
   remoteViews.setOnClickPendingIntent(R.id.button_four, configPendingIntentspen); 
   
    // Passing the whole id array applies the same views to every placed instance of the widget at
    // once.
    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
  }

}
