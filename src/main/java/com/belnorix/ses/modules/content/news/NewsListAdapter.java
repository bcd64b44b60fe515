/*
 * Adapts a list of news JSON objects to a ListView, with one extra header row at position 0. Every
 * other position p maps to list entry p - 1 in getItem, getItemId and getView alike. Every row
 * uses one layout that holds both a header block and a title line, and getView shows one and hides
 * the other depending on the position.
 */
package com.belnorix.ses.modules.content.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.global.tools.HtmlFormatter;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.List;

import org.json.JSONObject;

public class NewsListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Held by reference: the owner adds entries to this list and then calls notifyDataSetChanged.
     */
    List<JSONObject> list;
    Context context;

    public NewsListAdapter(Context ctxt, List<JSONObject> list) {
        this.inflater = LayoutInflater.from(ctxt);
        this.list = list;
        this.context = ctxt;
    }

    @Override
    public int getCount() {
        // One more than the data size to make room for the header row, so an empty list still
        // shows one row.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return (position > 0) ? list.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        // The header row and the first item both get id 0.
        return (position > 0) ? position - 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == 0)
            return false;
        // Disable the first row (0-based)
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsListCell holder;
        // A recycled view keeps its holder in the tag, so findViewById runs only for newly
        // inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_list_cell_2015, null);
            holder = new NewsListCell();
            holder.introHeader = convertView.findViewById(R.id.news_intro_header);
            holder.introHeaderImage = (ImageView) convertView.findViewById(R.id.news_intro_image);
            holder.introHeaderNewsTitle = (TextView) convertView.findViewById(R.id.news_list_header_title);
            holder.title = (TextView) convertView.findViewById(R.id.news_list_title);
            convertView.setTag(holder);
        } else {
            holder = (NewsListCell) convertView.getTag();
        }



        if (position > 0) {
            JSONObject object = list.get(position - 1);
            String slug = object.optString("slug");
            String title = object.optString("title", "");
            String titlePlain = object.optString("title_plain", "");
            String speaker = object.optString("speaker", "");
            String contentText = object.optString("content", "");
            String excerptText = object.optString("excerpt", "");
            // Keeps the text before the first space, so a date followed by a time keeps only the
            // date. A value with no space is kept whole.
            String time = object.optString("date", "").split(" ")[0];

            String areaContentStr = HtmlFormatter.HtmlFormat(contentText).toString();
            String areaExcerptStr = HtmlFormatter.HtmlFormat(excerptText).toString();

            holder.slug = slug;
            // The date goes on its own line above the title.
            holder.title.setText(time + "\n" + title);
            holder.introHeader.setVisibility(View.GONE);

        }

        // Both branches set visibility on the header and the title, because a recycled view may
        // come from the other kind of row.
        if (position == 0) {
            holder.introHeader.setVisibility(View.VISIBLE);
            Picasso.with(context).load("http://brochure-host.example/wp-content/uploads/2016/07/NEWS03_Download-Brochure.jpg").into(holder.introHeaderImage);
            // The header caption comes from the i18n key news and is run through HtmlFormatter.
            holder.introHeaderNewsTitle.setText(HtmlFormatter.HtmlFormat(i18nParser.getInstance().getI18n("news")));
            holder.title.setVisibility(View.GONE);
        } else {
            holder.introHeader.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class NewsListCell {
        public String slug;
        public TextView title;
        public ImageView introHeaderImage;
        public TextView introHeaderNewsTitle;
        public View introHeader;
    }
}
