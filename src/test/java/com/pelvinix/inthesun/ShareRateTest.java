/*
 * Checks Main's Share and Rate buttons through the intents they start and the analytics hits they
 * leave. Share targets are registered on the shadow package manager, the chooser dialog is read
 * and clicked, and the activity result is fed back. Hits are found in the log lines that the
 * Tracker stub writes under the tag Tracker.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Share, through a dialog of the apps that take text, and Rate, through the store; both are
 * counted by analytics.
 */
public class ShareRateTest extends AppTest {

    @Test
    public void shareSendsTheBodyToTheChosenAppAndCountsItsKind() {
        startMain();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Both apps answer the same text/plain send intent, so the dialog must list both; the test
        // expects them in the order they were registered.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, target("Notes", "com.example.notes"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, target("WhatsApp", "com.example.chat"));

        view(R.id.share).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1 the way the list would, and reads its label from the shareLabel view.
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.shareLabel);
        assertEquals("WhatsApp", row.getText().toString());
        shadowOf(dialog).clickOnItem(1);

        // Share starts the chosen app for a result, not with a plain start.
        Intent shared = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.example.chat", shared.getComponent().getPackageName());
        assertEquals(main.getString(R.string.title_share_body), shared.getStringExtra(Intent.EXTRA_TEXT));
        // The hit naming the app's kind is only checked after this result has been delivered back
        // to main.
        shadowOf(main).receiveResult(shared, Activity.RESULT_OK, null);
        assertTrue(hit("action=ShareRatePage, label=WhatsApp"));
    }

    @Test
    public void rateOpensTheStorePageOfThisApp() {
        startMain();
        view(R.id.rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.pelvinix.inthesun"), store.getData());
        assertTrue(hit("action=ShareRatePage, label=Rated"));
    }

    /**
     * The label is set on both the ResolveInfo and its application info, so it reads the same
     * whichever one the dialog loads. The activity name lies in the given package, so the started
     * component carries that package.
     */
    private static ResolveInfo target(String label, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        info.nonLocalizedLabel = label;
        return info;
    }

    private static boolean hit(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            // A substring match on the map that Tracker prints: a LinkedHashMap prints its keys in
            // insertion order, so action and label only match when they were set one right after
            // the other.
            if (item.msg.contains(event)) {
                return true;
            }
        }
        return false;
    }
}
