/*
 * Renders message rows together with each message's reply state, which is looked up in the local
 * database, and starts the reply screen for messages not yet answered. The child whose messages
 * are shown comes from the static InboxActivity.childId rather than from the adapter, so that
 * field must be set before rows are drawn. Replies are started with startActivityForResult and
 * request code 1000, so the result is delivered to the hosting activity's onActivityResult with
 * that code.
 */
package quavivo.alnwwi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import quavivo.alnwwi.InboxActivity;
import quavivo.alnwwi.R;
import quavivo.alnwwi.ReplyActivity;
import quavivo.alnwwi.helpers.DBHelper;
import quavivo.alnwwi.model.MessageClass;

public class InboxAdapter extends ArrayAdapter<MessageClass> {
    ArrayList<MessageClass> items;
    Context _context;
    Typeface font;
    DBHelper dbh;

    public InboxAdapter(Context context, ArrayList<MessageClass> items) {
        // The layout passed to the superclass is used only by ArrayAdapter's own getView. Rows
        // here are inflated from inbox_item2 instead.
        super(context, R.layout.inbox_item, items);
        _context = context;
        this.items = items;
        dbh = new DBHelper(context);
        font = Typeface.createFromAsset(context.getAssets(), "GE_SS_Two_Light_1.otf");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Typefaces are applied only when a row is first inflated, and recycled rows keep
            // them.
            convertView = LayoutInflater.from(_context).inflate(R.layout.inbox_item2, parent, false);
            holder = new ViewHolder();
            holder.btnReply = (Button) convertView.findViewById(R.id.replyButton);
            holder.vStatus = convertView.findViewById(R.id.statusView);
            holder.tvDate = (TextView) convertView.findViewById(R.id.dateTextView);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.tvText = (TextView) convertView.findViewById(R.id.textTextView);
            holder.btnReply.setTypeface(font);
            holder.tvDate.setTypeface(font);
            holder.tvTitle.setTypeface(font);
            holder.tvText.setTypeface(font);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvDate.setText(items.get(position).getDate());
        // A flag value of 1 marks a message as already answered for this child: the button is
        // disabled and the status strip takes navigation_bar_color. Any other value keeps the
        // button active with dark_red. Both branches set the text, enabled state and colour,
        // because a recycled row may still show another message's state.
        if (dbh.getReplyFlag(String.valueOf(items.get(position).getMsgid()), InboxActivity.childId) == 1) {
            Log.d("QAAF", "Reply flag for item " + position + " is " + dbh.getReplyFlag(String.valueOf(items.get(position).getMsgid()), InboxActivity.childId));
            holder.btnReply.setText("تم الرد");
            holder.btnReply.setEnabled(false);
            holder.vStatus.setBackgroundColor(_context.getResources().getColor(R.color.navigation_bar_color));
        } else {
            holder.btnReply.setText("رد");
            holder.btnReply.setEnabled(true);
            holder.vStatus.setBackgroundColor(_context.getResources().getColor(R.color.dark_red));
        }
        holder.tvTitle.setText(items.get(position).getTitle());
        holder.tvText.setText(items.get(position).getText());
        holder.btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler casts the context to Activity, so this adapter must be built
                // with an Activity context, or the click fails with a ClassCastException. The
                // message id and the child id travel as extras.
                Intent i = new Intent(_context, ReplyActivity.class);
                i.putExtra("MSG_ID", items.get(position).getMsgid());
                i.putExtra("CHILD_ID", InboxActivity.childId);
                ((Activity) _context).startActivityForResult(i, 1000);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvText;
        TextView tvStatus;
        TextView tvDate;
        ImageButton ibtnReply;
        Button btnReply;
        View vStatus;
    }
}
