/*
 * Fills each schedule row from one ScheduleClass record: the evaluation date, the to-save range
 * with its quantity and quality values, the to-review range with its values, and the student
 * status. Rows are recycled through a ViewHolder stored in the view's tag. Every displayed field
 * is rebound on each call, so a reused row never keeps another record's values.
 */
package quavivo.alnwwi.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import quavivo.alnwwi.R;
import quavivo.alnwwi.model.ScheduleClass;

public class ScheduleAdapter extends ArrayAdapter<ScheduleClass> {
    ArrayList<ScheduleClass> items;
    Context _context;
    Typeface font;

    /**
     * The font asset is loaded once per adapter. ScheduleActivity builds a new adapter on each
     * load, so the font is read again each time.
     */
    public ScheduleAdapter(Context context, ArrayList<ScheduleClass> items) {
        super(context, R.layout.schedule_list_item2, items);
        _context = context;
        this.items = items;
        font = Typeface.createFromAsset(context.getAssets(), "GE_SS_Two_Light_1.otf");
    }

    /**
     * Twelve views are looked up once for each newly inflated row and cached in the holder. After
     * that, binding only reads the record at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.schedule_list_item2, parent, false);
            holder.tvDate = (TextView) convertView.findViewById(R.id.dateTextView);
            holder.tvToSave = (TextView) convertView.findViewById(R.id.toSaveTextView);
            holder.tvSaveQuantity = (TextView) convertView.findViewById(R.id.saveQuantityTextView);
            holder.tvSaveQuality = (TextView) convertView.findViewById(R.id.saveQualityTextView);
            holder.tvToReview = (TextView) convertView.findViewById(R.id.toReviewTextView);
            holder.tvReviewQuantity = (TextView) convertView.findViewById(R.id.reviewQuantityTextView);
            holder.tvReviewQuality = (TextView) convertView.findViewById(R.id.reviewQualityTextView);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.statusTextView);
            holder.tvQuantityTitle = (TextView) convertView.findViewById(R.id.quantityTitleTextview);
            holder.tvQualityTitle = (TextView) convertView.findViewById(R.id.qualityTitleTextView);
            holder.tvToSaveTitle = (TextView) convertView.findViewById(R.id.toSaveTitleTextview);
            holder.tvToRevTitle = (TextView) convertView.findViewById(R.id.toRevTitleTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title labels get the font on every bind, including recycled rows where it is already
        // set.
        holder.tvQuantityTitle.setTypeface(font);
        holder.tvQualityTitle.setTypeface(font);
        holder.tvToSaveTitle.setTypeface(font);
        holder.tvToRevTitle.setTypeface(font);
        holder.tvDate.setText(items.get(position).getEvalDate());
        holder.tvDate.setTypeface(font);
        // Each range is written as start surah and ayah, a dash, then end surah and ayah. With
        // values S1, 1, S2 and 7, the text is "S1 1 - S2 7".
        holder.tvToSave.setText(items.get(position).getRecSurahFrom() + " " + items.get(position).getRecAyahFrom()
                + " - " + items.get(position).getRecSurahTo() + " " + items.get(position).getRecAyahTo());
        // String.valueOf turns each value into text. An int handed straight to setText would be
        // taken as a string resource id instead.
        holder.tvSaveQuantity.setText(String.valueOf(items.get(position).getSaveQuantity()));
        holder.tvSaveQuality.setText(String.valueOf(items.get(position).getSaveQuality()));
        // The review range uses the same start-dash-end format as the to-save range above.
        holder.tvToReview.setText(items.get(position).getRevSurahFrom() + " " + items.get(position).getRevAyaFrom()
                + " - " + items.get(position).getRevSurahTo() + " " + items.get(position).getRevAyaTo());
        holder.tvReviewQuantity.setText(String.valueOf(items.get(position).getReviewQuantity()));
        holder.tvReviewQuality.setText(String.valueOf(items.get(position).getReviewQuality()));
        // The status is set as text without conversion and gets the font on every bind.
        holder.tvStatus.setText(items.get(position).getStudentStatus());
        holder.tvStatus.setTypeface(font);

        return convertView;
    }

    /**
     * Holds one row's looked-up views, so binding a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tvDate;
        TextView tvToSave;
        TextView tvSaveQuantity;
        TextView tvSaveQuality;
        TextView tvToReview;
        TextView tvReviewQuantity;
        TextView tvReviewQuality;
        TextView tvStatus;
        ImageView imgStatus;
        TextView tvQuantityTitle;
        TextView tvQualityTitle;
        TextView tvToSaveTitle;
        TextView tvToRevTitle;
    }
}
