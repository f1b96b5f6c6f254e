/*
 * Fills a list view with one row per video chapter, using the list passed to the constructor. Each
 * row shows the chapter's title, short and long descriptions, duration text and thumbnail. Rows
 * are inflated once and reused when the framework hands back a recycled view, so every field is
 * rewritten on each bind.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

public class VideoChaptersAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VideoChapter> videoChapters;

    /**
     * The caller's list is held by reference, so changes to it reach the count and the rows after
     * notifyDataSetChanged.
     */
    public VideoChaptersAdapter(Context context, List<VideoChapter> videoChapters) {
        this.context = context;
        this.videoChapters = videoChapters;
        // The inflater is fetched once here and reused by getView for each new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return videoChapters.size();
    }

    @Override
    public VideoChapter getItem(int position) {
        return videoChapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id names a slot rather than a chapter and shifts if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row, so inflation is skipped and only its contents
        // are replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_chapters_item_block, null);
        }

        VideoChapter videoChapter = getItem(position);

        TextView title = (TextView) convertView.findViewById(R.id.video_chapter_title);
        CommonUtils.setTextViewStyle(context, title, TextViewUtils.TextViewTypes.TITLE);
        title.setText(videoChapter.getTitle());

        TextView shortDescription = (TextView) convertView.findViewById(R.id.video_chapter_short_description);
        CommonUtils.setTextViewStyle(context, shortDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        shortDescription.setText(videoChapter.getShortDescription());

        TextView longDescription = (TextView) convertView.findViewById(R.id.video_chapter_long_description);
        longDescription.setText(videoChapter.getLongDescription());
        CommonUtils.setTextViewStyle(context, longDescription, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        TextView duration = (TextView) convertView.findViewById(R.id.video_chapter_duration);
        // Duration shares the long-description text style.
        CommonUtils.setTextViewStyle(context, duration, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        duration.setText(videoChapter.getDuration());

        ImageView imageThumbnail = (ImageView) convertView.findViewById(R.id.video_chapter_thumbnail);
        // The thumbnail is a drawable resource id held by the chapter, not a loaded URL.
        imageThumbnail.setImageResource(videoChapter.getImageResourceID());

        return convertView;
    }
}
