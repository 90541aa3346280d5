/*
 * Reacts to package install and removal broadcasts by posting a custom-layout notification. A
 * removal offers the junk cleaner; an install offers the virus scan and shows the new app's name
 * and icon. Broadcasts about this app's own package post nothing. onReceive stores its Context in
 * mContext, which showAlertDialog reads, so that dialog can only be built after a broadcast has
 * reached the same instance.
 */
package com.misavan.service.receive;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.junk.ui.JunkCleanActivity;
import com.misavan.module.speedgame.Utils;
import com.misavan.module.virus.ScanVirusActivity;
import com.misavan.module.virus.utils.StaticTools;

public class UninstallPackageReceive extends BroadcastReceiver {
    String packageName;

    /**
     * Set only in onReceive; showAlertDialog needs it to be non-null.
     */
    Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Any exception is swallowed, so a missing URI or a null action leaves the broadcast with
        // no notification.
        try{
            // The data URI has the form package:<name>, so its scheme-specific part is the bare
            // package name, e.g. com.example.app.
            packageName = intent.getData().getEncodedSchemeSpecificPart();
            if (packageName.equals(context.getPackageName()))
            {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The removed app's label is not looked up; its package name serves as the title,
                // with a trailing space added.
                String appName = packageName;
                PendingIntent pendingIntent;
                // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from API
                // 31, so it is added only where the platform defines it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 0 here and 1 for installs keep the two PendingIntents apart.
                    // FLAG_UPDATE_CURRENT makes a later removal reuse the existing one instead of
                    // creating another.
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, JunkCleanActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, JunkCleanActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                }
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_junkfile);
                remoteViews.setTextViewText(R.id.text_title, appName + " ");
                Notification.Builder builder = new Notification.Builder(context);
                // PRIORITY_MAX applies only below API 26; on newer versions the importance comes
                // from the channel created below.
                Notification notification = builder.setSmallIcon(R.mipmap.icon_app).setContentIntent(pendingIntent).setContent(remoteViews).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true).build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From API 26 the builder must carry a channel id, so the notification built above
                // is replaced by a rebuild after setChannelId. Recreating the existing channel on
                // later broadcasts does not reset its importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("an_security_channel_01", "channel", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId("an_security_channel_01");
                    notification = builder.build();
                }
                // Id 0 is used for every removal, so each new removal replaces the previous
                // removal notice; installs use id 1 and leave it alone.
                notificationManager.notify(0, notification);
            }
            else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
                // The installed package's label is resolved here, and it fills the message below.
                String appName = StaticTools.getAppNameFromPackage(context, packageName);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, ScanVirusActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, ScanVirusActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                }
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_junkfile);

                // Set up the content for the notification
                remoteViews.setTextViewText(R.id.text_item_content, context.getResources().getString(R.string.notifi_uninstall, String.valueOf(appName)));
                // The title line is hidden; the formatted message carries the app name instead.
                remoteViews.setViewVisibility(R.id.text_title, View.GONE);
                // Any drawable, an adaptive icon too, is drawn into a bitmap.
                remoteViews.setImageViewBitmap(R.id.img_icon_virus_result, Utils.drawableToBitmap(context, StaticTools.getIconFromPackage(packageName, context)));

                remoteViews.setTextViewText(R.id.text_clean, context.getResources().getString(R.string.clean));
                // Build the notification
                Notification.Builder builder = new Notification.Builder(context);
                Notification notification = builder
                        .setSmallIcon(R.mipmap.icon_app)
                        .setContentIntent(pendingIntent)
                        .setContent(remoteViews)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // For versions 8 and above the notification needs to have a channel assigned
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("an_security_channel_01", "channel", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId("an_security_channel_01");
                    notification = builder.build();
                }
                // Id 1 keeps install notices separate from removal notices, and each install
                // replaces the last one.
                notificationManager.notify(1, notification);

            }
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Builds a full-screen, transparent dialog over other apps that shows a package's name and
     * icon. One text opens the package's system settings page and another launches the package.
     * TYPE_APPLICATION_OVERLAY requires API 26 and the draw-over-other-apps permission.
     */
    private void showAlertDialog(String packageName) {
        Dialog dlg = new Dialog(mContext);

        //get layout
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = layoutInflater.inflate(R.layout.activity_virus_tip_layout, null);

        // Window flags are set before setContentView. The status bar is made transparent and the
        // layout extends beneath it.
        Window window = dlg.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        window.getAttributes();
        dlg.setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dlg.setContentView(view);

        ImageView imgIcon = view.findViewById(R.id.iv_icon);
        TextView txtVirusName = view.findViewById(R.id.tv_virus_name);
        TextView txtVirusDesc = view.findViewById(R.id.tv_virus_desc);
        TextView txtNotNow = view.findViewById(R.id.tv_uninstall);

        txtVirusName.setText(StaticTools.getAppNameFromPackage(mContext, packageName));
        imgIcon.setImageDrawable(StaticTools.getIconFromPackage(packageName, mContext));

        txtVirusDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // NEW_TASK is needed because mContext is a receiver's Context, not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The details screen is addressed by a package: URI, the same form the broadcast
                // carried.
                intent.setData(Uri.parse("package:"+packageName));
                mContext.startActivity(intent);
                dlg.dismiss();
            }
        });

        txtNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the package itself through its launcher intent.
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                dlg.dismiss();
            }
        });

        dlg.show();
    }

}
