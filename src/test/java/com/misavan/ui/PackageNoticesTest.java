/*
 * Robolectric tests for the notices posted when a package is installed or removed, and for the
 * check that an alarm set at boot repeats. Each test reads the posted notification by id and
 * resolves its content PendingIntent to the activity it would open. UninstallPackageReceive is
 * called by hand with package: URIs. The alarm test instead sends the boot broadcast and then
 * fires the scheduled PendingIntent itself. Ids used: 0 for a removal, 1 for an install, 345 for
 * the alarm's check.
 */
package com.misavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.misavan.module.junk.ui.JunkCleanActivity;
import com.misavan.module.virus.ScanVirusActivity;
import com.misavan.service.receive.UninstallPackageReceive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Issues 13 and 17: install and uninstall notices. */
@RunWith(RobolectricTestRunner.class)
public class PackageNoticesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The notification manager's shadow, which keeps every posted notification so the tests can
     * look it up by id.
     */
    private final ShadowNotificationManager notices =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * The shadow of the content PendingIntent keeps the intent it wraps, and the component class
     * of that intent names the screen a tap would open.
     */
    private static String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void aRemovedPackagePostsTheNoticeThatOpensTheJunkCleaner() {
        // Robolectric's manifest receivers match no intent with data, so the system's broadcast is handed over here.
        new UninstallPackageReceive().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        // A removal is posted under id 0.
        assertEquals(JunkCleanActivity.class.getName(), opens(notices.getNotification(0)));
    }

    @Test
    public void anAddedPackageWhoseIconIsNoBitmapPostsTheNoticeThatOpensTheAntivirus() {
        // Only the package name is set before the shadow package manager installs it, so the
        // receiver can find the package but gets no bitmap icon for it.
        PackageInfo added = new PackageInfo();
        added.packageName = "com.example.fresh";
        shadowOf(app.getPackageManager()).installPackage(added);
        new UninstallPackageReceive().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        // An install is posted under id 1.
        assertEquals(ScanVirusActivity.class.getName(), opens(notices.getNotification(1)));
    }

    @Test
    public void belowOreoBothNoticesArePostedToo() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 (N_MR1), one below Oreo's 26, so the receiver runs the path for
        // versions without notification channels.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            PackageInfo added = new PackageInfo();
            added.packageName = "com.example.fresh";
            shadowOf(app.getPackageManager()).installPackage(added);
            new UninstallPackageReceive().onReceive(app,
                    new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
            new UninstallPackageReceive().onReceive(app,
                    new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        } finally {
            // The real level is put back in finally, so a failing call cannot leave the other
            // tests running on the forced version.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The same ids as at the current level: 1 for the install, 0 for the removal.
        assertEquals(ScanVirusActivity.class.getName(), opens(notices.getNotification(1)));
        assertEquals(JunkCleanActivity.class.getName(), opens(notices.getNotification(0)));
    }

    @Test
    public void theBootAlarmCountsInstallsAndUninstalls() throws Exception {
        // The boot broadcast reaches the manifest receiver only once the main looper is idled, and
        // that receiver sets the alarm read below.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is sent again for each check, just as the system would fire
        // it.
        android.app.PendingIntent check = shadowOf(alarmManager).peekNextScheduledAlarm().operation;

        // The first check only records the count.
        check.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notices.getNotification(345));

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo added = new PackageInfo();
        added.packageName = "com.example.added";
        // One package more than at the first check leads to the antivirus notice.
        packages.installPackage(added);
        check.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScanVirusActivity.class.getName(), opens(notices.getNotification(345)));

        // Removing it brings the count back down, and the junk-cleaner notice replaces the earlier
        // one under the same id 345.
        packages.removePackage("com.example.added");
        check.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JunkCleanActivity.class.getName(), opens(notices.getNotification(345)));
    }
}
