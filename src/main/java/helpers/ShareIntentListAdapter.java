/*
 * Turns a list of resolved share targets into rows, each showing a label and icon loaded through
 * the package manager of the activity it was built with. Rows handed back as convertView are
 * reused, so new rows are inflated only when none is offered.
 */
package helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.appumslibrary.R;

import java.util.ArrayList;

/**
 * The share dialog's rows: each share target's label and icon.
 */
public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {

    private Activity context;
    private int layoutId;

    public ShareIntentListAdapter(Activity context, int layoutId, ArrayList<ResolveInfo> shareOptions) {
        super(context, layoutId, shareOptions);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with parent so its layout params apply, but not attached; the list view
            // attaches it.
            convertView = context.getLayoutInflater().inflate(layoutId, parent, false);
        }
        PackageManager pm = context.getPackageManager();
        // Label and icon are loaded on every bind, recycled rows included, so a reused row never
        // shows an earlier target.
        ResolveInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.shareLabel)).setText(info.loadLabel(pm));
        ((ImageView) convertView.findViewById(R.id.shareIcon)).setImageDrawable(info.loadIcon(pm));
        return convertView;
    }
}
