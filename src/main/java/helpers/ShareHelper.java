/*
 * Shows a dialog listing the activities that can receive plain-text ACTION_SEND intents. When the
 * user picks one, it sends the stored subject and body straight to that activity. The picked app's
 * label is also mapped to a small index kept in shareWithIndex, which callers read back through
 * getShareWithIndex after the dialog closes. The constructor must receive an Activity both as
 * activity, which builds the dialog, and as context, which is cast to Activity to start the share.
 */
package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.pelvinix.appumslibrary.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    Activity activity;
    Context context;
    String subject,body,appName,appID;

    public int shareWithIndex = 0;


    public ShareHelper(Context context, Activity activity, String appName,String appID, String subject, String body){
        this.activity = activity;
        this.context = context;
        this.subject = subject;
        this.body = body;
        this.appName = appName;
        this.appID = appID;
    }

    public void share(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // Flags 0 applies no extra filtering, so every matching activity is listed; an empty
        // result gives a dialog with no items.
        List<ResolveInfo> shareOptions = pm.queryIntentActivities(sendIntent, 0);

        final ArrayList<ResolveInfo> shareOptionList = new ArrayList<>();
        shareOptionList.addAll(shareOptions);

        Log.d("Sharing Options Count",String.valueOf(shareOptionList.size()));

        // Build a dialog window with a list of options for sharing
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Share This Appum with...");

        final ShareIntentListAdapter adapter = new ShareIntentListAdapter( activity , R.layout.share_list, shareOptionList );

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                ResolveInfo info = adapter.getItem( which );
                final Intent intent = new Intent( Intent.ACTION_SEND );
                // Naming the chosen component directly skips the system chooser, because the user
                // has already picked from this dialog.
                intent.setClassName( info.activityInfo.packageName, info.activityInfo.name );
                intent.setType( "text/plain" );
                intent.putExtra( Intent.EXTRA_SUBJECT, subject );
                intent.putExtra( Intent.EXTRA_TEXT , body );


                String shareWithWhat = info.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                Log.d("Share With",shareWithWhat);

                // Labels are matched ignoring case, except the last test, which is case-sensitive:
                // "Gmail" gives 3 but "Mail" matches nothing. An unmatched label leaves the
                // previous index in place, or 0 if none was set, and the values 0 to 3 follow the
                // order of the labels array in AnalyticsHelper.ShareRateEvent.
                if(shareWithWhat.equalsIgnoreCase("facebook")){
                    setShareWithIndex(0);
                }
                else if(shareWithWhat.equalsIgnoreCase("whatsapp")){
                    setShareWithIndex(1);
                }
                else if(shareWithWhat.equalsIgnoreCase("messaging")){
                    setShareWithIndex(2);
                }
                else if(shareWithWhat.contains("mail")){
                    setShareWithIndex(3);
                }

                ((Activity)context).startActivityForResult( intent , 12345 );
            }
        });

        builder.create().show();
    }



    public int getShareWithIndex() {
        return shareWithIndex;
    }

    public void setShareWithIndex(int shareWithIndex) {
        this.shareWithIndex = shareWithIndex;
    }
}
