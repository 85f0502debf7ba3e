/*
 * Binds each previous stronghold buster to a row inflated from the given layout resource and shows
 * its lie as the row title. A ViewHolder stored in each row's tag caches the title view, so
 * recycled rows skip findViewById.
 */
package com.pelravo.disciple.strongholdbuster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelravo.disciple.R;

public class PreviousStrongholdBustersAdapter extends ArrayAdapter<StrongholdBuster> {

    private LayoutInflater mLayoutInflater;
    private int mResource;

    public PreviousStrongholdBustersAdapter(Context context, int resource, StrongholdBuster[] strongholdBusters) {
        super(context, resource, strongholdBusters);
        mResource = resource;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and tagged;
        // otherwise the holder tagged earlier is reused.
        if (convertView == null) {
            // attachToRoot false lets the ListView add the row itself while the row still gets the
            // parent's layout params.
            convertView = mLayoutInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.setStrongholdBuster(getItem(position));

        return convertView;

    }

    /**
     * Lives in the row's tag for as long as the row view is recycled.
     */
    private class ViewHolder {

        private TextView mTitleView;

        ViewHolder(View view) {
            mTitleView = view.findViewById(R.id.previous_stronghold_buster_title);
        }

        void setStrongholdBuster(StrongholdBuster strongholdBuster) {
            // The lie string is the only field a row displays.
            mTitleView.setText(strongholdBuster.getLie());
        }
    }

}
