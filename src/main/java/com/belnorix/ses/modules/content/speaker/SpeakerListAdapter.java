package com.belnorix.ses.modules.content.speaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.content.global.tools.HtmlFormatter;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.List;

import org.json.JSONObject;

/**
 * Adapter over the list object it is given; each row is either a speaker or a section header,
 * chosen by the item's "id".
 */
public class SpeakerListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<JSONObject> list;

    public SpeakerListAdapter(Context ctxt, List<JSONObject> list) {
        this.context = ctxt;
        this.inflater = LayoutInflater.from(this.context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not the speaker "id" field.
        return position;
    }

    /**
     * Rows whose id is zero or less cannot be clicked, and so do rows with no id, which read as
     * -1. This covers the -2 section headers, so clicks only reach real speakers.
     */
    @Override
    public boolean isEnabled(int position) {
        int itemID = this.list.get(position).optInt("id", -1);

        if (itemID <= 0) {
            return false;
        }

        return super.isEnabled(position);
    }

    /**
     * View holder kept in the row's tag so recycled rows skip the findViewById lookups.
     */
    class SpeakerListCell {
        public TextView speaker_list_title;
        public ImageView avatar;
        public TextView title;
        public TextView jobTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SpeakerListCell viewTag;

        // If it's null, then we have to inflate the correct item
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.speaker_list_cell, null);
            viewTag = new SpeakerListCell();

            // Set the viewTag to the default list item
            viewTag.speaker_list_title = (TextView) convertView.findViewById(R.id.speaker_list_title);
            viewTag.avatar = (ImageView) convertView.findViewById(R.id.speaker_avatar);
            viewTag.title = (TextView) convertView.findViewById(R.id.speaker_name);
            viewTag.jobTitle = (TextView) convertView.findViewById(R.id.speaker_title);

            convertView.setTag(viewTag);
        } else {
            viewTag = (SpeakerListCell) convertView.getTag();
        }

        JSONObject jsonObject = this.list.get(position);

        String speaker_name = jsonObject.optString("speaker_name");
        String speaker_title = jsonObject.optString("speaker_title");
        String avatarUrl = jsonObject.optString("avatar");
        // With no fallback given, a missing id reads as 0 here, so such a row is drawn as a
        // speaker even though isEnabled disables it.
        int itemID = jsonObject.optInt("id");
        String event_speaker_url = jsonObject.optString("url");
        HtmlFormatter.HtmlFormat(event_speaker_url).toString();
        // Names and titles may hold HTML tags or entities; they are turned into plain text before
        // display.
        speaker_name = Html.fromHtml(speaker_name).toString();
        speaker_title = Html.fromHtml(speaker_title).toString();


        // Now that we have all of our vars. Lets set the viewTag and what not.
        viewTag.title.setText(speaker_name);
        viewTag.jobTitle.setText(speaker_title);

        // To make this memory efficient. lets make it so we size it down to size.
        // then lets also cache the images
        final int displayWidth = 150;
        final int displayHeight = 150;
        SpeakerListCell cell = viewTag;
        // The image is decoded for a 150 by 150 target rather than at full size. A recycled row is
        // cleared first, and the bitmap is set only if the row still shows this avatar.
        cell.avatar.setImageDrawable(null);
        cell.avatar.setTag(avatarUrl);
        ImageLoader.getInstance().loadImage(avatarUrl, new ImageSize(displayWidth, displayHeight), Cacher.getInstance().displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (avatarUrl.equals(cell.avatar.getTag())) {
                    cell.avatar.setImageBitmap(loadedImage);
                }
            }
        });

        // As always we need to determine if it is a cell or the header
        // An item with id -2 is a section header; isEnabled also disables it.
        if (itemID == -2) {
            // Every visibility is set in both branches because a recycled row may last have shown
            // the other kind.
            viewTag.speaker_list_title.setVisibility(View.VISIBLE);
            viewTag.avatar.setVisibility(View.GONE);
            viewTag.title.setVisibility(View.GONE);
            viewTag.jobTitle.setVisibility(View.GONE);
            String cellTitle = jsonObject.optString("title");
            // Header text comes from the item's "title", looked up as an i18n key.
            viewTag.speaker_list_title.setText(i18nParser.getInstance().getI18n(cellTitle));
        } else {
            viewTag.speaker_list_title.setVisibility(View.GONE);
            viewTag.avatar.setVisibility(View.VISIBLE);
            viewTag.title.setVisibility(View.VISIBLE);
            viewTag.jobTitle.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
