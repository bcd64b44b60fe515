/*
 * Binds video JSON items to list rows, each showing a title and a thumbnail taken from the item's
 * "snippet". Rows are recycled: the first inflate stores a cell holder as the view's tag, and
 * later positions reuse that holder. Picasso fills the thumbnail asynchronously.
 */
package com.belnorix.ses.modules.content.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belnorix.ses.R;

import java.util.List;

import org.json.JSONObject;

public class VideoListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<JSONObject> list;

    public VideoListAdapter(Context ctxt, List<JSONObject> list) {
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
        return position;
    }

    class VideoListCell {
        public TextView title;
        public ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoListCell viewTag;

        // If it's null, then we have to inflate the correct item
        if (convertView == null) {
            // The view is inflated without a parent, and its child views are looked up once into
            // the holder, so recycled rows skip findViewById.
            convertView = this.inflater.inflate(R.layout.video_list_cell, null);
            viewTag = new VideoListCell();

            // Set the viewTag to the default list item
            viewTag.title = (TextView) convertView.findViewById(R.id.video_title);
            viewTag.image = (ImageView) convertView.findViewById(R.id.video_thumb);
            convertView.setTag(viewTag);
        } else {
            viewTag = (VideoListCell) convertView.getTag();
        }

        JSONObject jsonObject = this.list.get(position);
        String videoTitle = jsonObject.optJSONObject("snippet").optString("title");
        if (jsonObject.optJSONObject("snippet").optJSONObject("resourceId") != null) {
            jsonObject.optJSONObject("snippet").optJSONObject("resourceId").optString("videoId").replace("http://gdata.youtube.com/feeds/api/videos/", "");
        }
        // The title comes from snippet.title and the thumbnail from snippet.thumbnails.high.url;
        // each optJSONObject in the chain returns null when its key is missing.
        String youtubeImage = jsonObject.optJSONObject("snippet").optJSONObject("thumbnails").optJSONObject("high").optString("url");

        viewTag.title.setText(videoTitle);
        // Picasso ties the request to the ImageView, so when a recycled row is bound again, this
        // load replaces that view's earlier pending one.
        Picasso.with(this.context).load(youtubeImage).into(viewTag.image);

        return convertView;
    }
}
