/*
 * Shows sessions in a spinner. The closed spinner shows a label built from the session number
 * only, while each drop-down row shows the number and the title. Both views look up
 * android.R.id.text1 once and keep it in a holder stored as the view's tag, so recycled views skip
 * the lookup.
 */
package com.pelravo.disciple.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelravo.disciple.R;
import com.pelravo.disciple.course.Session;

import java.util.List;

public class SessionsSpinnerAdapter extends ArrayAdapter<Session> {
    /**
     * Layout that getView inflates; it must contain a TextView with id android.R.id.text1.
     */
    private int mResource;

    public SessionsSpinnerAdapter(Context context, int resource, List<Session> sessions) {
        super(context, resource, sessions);
        mResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SessionsSpinnerViewHolder viewHolder;

        // A null convertView means no recycled row, so one is inflated and given a new holder;
        // otherwise the holder tagged at that earlier inflation is reused.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(mResource, parent, false);

            viewHolder = new SessionsSpinnerViewHolder();
            viewHolder.textView = convertView.findViewById(android.R.id.text1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SessionsSpinnerViewHolder) convertView.getTag();
        }

        Session session = getItem(position);
        String format = getContext().getString(R.string.sessions_setup_session_spinner_format);
        // The closed-spinner format takes the session number as its only argument.
        String sessionLabel = String.format(format, session.getNumber());
        viewHolder.textView.setText(sessionLabel);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, ViewGroup parent) {
        // ArrayAdapter inflates the resource set with setDropDownViewResource, so a holder is only
        // attached here the first time a row has none.
        convertView = super.getDropDownView(position, convertView, parent);

        SessionsSpinnerViewHolder viewHolder = (SessionsSpinnerViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new SessionsSpinnerViewHolder();
            viewHolder.textView = convertView.findViewById(android.R.id.text1);

            convertView.setTag(viewHolder);
        }

        Context context = getContext();
        Session session = getItem(position);
        String format = context.getString(R.string.sessions_setup_session_spinner_dropdown_format);
        // The drop-down format takes the number, then the title.
        String sessionLabel = String.format(format, session.getNumber(), session.getTitle());
        viewHolder.textView.setText(sessionLabel);

        return convertView;
    }

    static class SessionsSpinnerViewHolder {
        TextView textView;
    }
}
