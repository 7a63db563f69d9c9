/*
 * Builds one row per child, showing the child's name with a mail button and a schedule button, and
 * turns taps into screens for that child. Tapping the name or the schedule button opens
 * ScheduleActivity, and the mail button opens InboxActivity. Each of them receives the child's
 * national id in the CHILD_ID extra, which those screens read to load their data.
 */
package quavivo.alnwwi.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import quavivo.alnwwi.InboxActivity;
import quavivo.alnwwi.R;
import quavivo.alnwwi.ScheduleActivity;
import quavivo.alnwwi.model.PersonClass;

public class ChildsAdapter extends ArrayAdapter<PersonClass> {
    ArrayList<PersonClass> items;
    Context _context;
    Typeface font;

    public ChildsAdapter(Context context, ArrayList<PersonClass> items) {
        super(context, R.layout.child_list_item, items);
        _context = context;
        this.items = items;
        font = Typeface.createFromAsset(context.getAssets(), "GE_SS_Two_Light_1.otf");
    }

    /**
     * Rows are recycled. A new view is inflated and its children are looked up once, and
     * afterwards the ViewHolder stored in the tag is reused. Listeners are set again on every call
     * because a reused row may now stand for a different position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.child_list_item, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.ibtnMail = (ImageButton) convertView.findViewById(R.id.mailImageButton);
            holder.ibtnSchedule = (ImageButton) convertView.findViewById(R.id.scheduleImageButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(items.get(position).getName());
        holder.tvName.setTypeface(font);
        // The name and the schedule button lead to the same screen with the same extra.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, ScheduleActivity.class);
                // Each listener captures the position bound on this call, so a recycled row opens
                // the child it currently shows.
                i.putExtra("CHILD_ID", items.get(position).getNationalId());
                _context.startActivity(i);
            }
        });
        holder.ibtnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail button opens the inbox for this child.
                Intent i = new Intent(_context, InboxActivity.class);
                i.putExtra("CHILD_ID", items.get(position).getNationalId());
                _context.startActivity(i);
            }
        });
        holder.ibtnSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, ScheduleActivity.class);
                i.putExtra("CHILD_ID", items.get(position).getNationalId());
                _context.startActivity(i);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        ImageButton ibtnMail;
        ImageButton ibtnSchedule;
    }
}
