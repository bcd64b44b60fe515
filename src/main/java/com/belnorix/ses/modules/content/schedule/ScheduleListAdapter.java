/*
 * Binds a list of schedule JSON entries to ListView rows, reusing each row's views through a
 * ScheduleListCell kept in the view tag. Each bind resets any visibility a recycled row may have
 * changed. A day header appears only where the day differs from the previous entry, and titles
 * matching a fixed set of names become colored banner rows. Entries with id -2 lose their detail
 * columns, and speaker sections are skipped while shouldNotShowGuests is true. Clicks on linked
 * text views go to an optional OnLinkClickCallbackListener.
 */
package com.belnorix.ses.modules.content.schedule;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnorix.ses.R;
import com.belnorix.ses.modules.content.global.api.APIManager;
import com.belnorix.ses.modules.i18n.i18nParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy; positions index straight into it.
     */
    List<JSONObject> list;

    /**
     * Starts true and is not changed in this class, so getView returns before any speaker section
     * is built.
     */
    boolean shouldNotShowGuests = true;

    public ScheduleListAdapter (Context ctxt, List<JSONObject> jsonObjectList ) {
        context = ctxt;
        inflater = LayoutInflater.from(ctxt);
        list = jsonObjectList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as the id, so ids shift when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public boolean isEnabled(int position) {
        // Entries without an id read as 0 through optInt, so they are not clickable, and neither
        // are entries with negative ids such as -2.
        JSONObject dict = list.get(position);
        int elemID = dict.optInt("id");

        if ( elemID <= 0 )
            return false;

        return super.isEnabled(position);
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent ) {
        ScheduleListCell holder;
        View rowView = convertView;

        // On a row's first bind, it inflates without a parent and caches the child views in the
        // tag; a recycled row reuses them. Every visibility and text change below must therefore
        // be set on both paths of each condition.
        if ( rowView == null ) {
            rowView = inflater.inflate( R.layout.schedule_list_cell, null );

            holder = new ScheduleListCell();
            holder.header = (ViewGroup) rowView.findViewById(R.id.header);
            holder.title = (TextView) rowView.findViewById(R.id.schedule_header_title);
            holder.subtitle = (TextView) rowView.findViewById(R.id.schedule_header_subtitle);
            holder.leftTh = (TextView) rowView.findViewById(R.id.schedule_header_left_th);
            holder.rightTh = (TextView) rowView.findViewById(R.id.schedule_header_right_th);
            holder.leftTd = (TextView) rowView.findViewById(R.id.schedule_left_td);
            holder.rightTd = (TextView) rowView.findViewById(R.id.schedule_right_td);
            holder.separator = rowView.findViewById(R.id.separator);

            rowView.setTag(holder);
        }
        else {
            holder = (ScheduleListCell) rowView.getTag();
        }

        holder.leftTh.setText(Html.fromHtml(i18nParser.getInstance().getI18n("schedule_header_time")));
        holder.rightTh.setText(Html.fromHtml(i18nParser.getInstance().getI18n("schedule_header_sessions")));


        JSONObject jsonObject = this.list.get(position);
        JSONObject prevJsonObject = null;

        // The day header shows for the first row and wherever the day changes. For example, days
        // 1, 1, 2 give headers on rows 0 and 2 only, so the list is expected to be ordered by day.
        if ( position > 0 )
            prevJsonObject = this.list.get(position - 1);

        int day = jsonObject.optInt("day");
        if ( prevJsonObject != null ) {
            int prevDay = prevJsonObject.optInt("day");
            if ( day==prevDay )
                holder.header.setVisibility(View.GONE);
            else
                holder.header.setVisibility(View.VISIBLE);
        }
        else
            holder.header.setVisibility(View.VISIBLE);


        String title = jsonObject.optString("title", "");
        String time = jsonObject.optString("time", "");
        String venue = jsonObject.optString("venue", "");
        String event_title = jsonObject.optString("event_title", "");
        String slug = jsonObject.optString("slug", null);
        String _type = jsonObject.optString("type", "");
        // optInt returns 0 for a missing or non-numeric id.
        int id = jsonObject.optInt("id");



        // Three parallel arrays of eight entries each, matched by index: a title equal to
        // hardcodeNames[i] takes hardcodeTitles[i] and the "r,g,b" color in hardcodeColors[i].
        String[] hardcodeNames = { "0", "models-of-social-innovation", "social-innovation-in-various-settings", "eco-system-for-enhancing-social-innovation"
                , "cross-sector-collaboration", "social-impact-and-measurement", "icsea-discussion", "1", };
        String[] hardcodeTitles = { "", "", "", "", ""
                , "", "", "" };
        String[] hardcodeColors = { "57,57,57"
                , "45,172,127", "146,99,169", "166,19,38"
                , "217,75,61", "249,166,26", "35,158,153"
                , "57,57,57" };

        holder.title.setText(i18nParser.getInstance().getI18n(title));
        // Reset for recycled rows; only a banner match below shows the subtitle again.
        holder.subtitle.setVisibility(View.GONE);
        for ( int i = 0; i < hardcodeNames.length; i++ ) {
            String hardcodeName = hardcodeNames[i];

            // On a banner match, the localized title moves to the subtitle in white on the matched
            // color, and the detail columns are hidden. For example, "45,172,127" splits into
            // Color.rgb(45, 172, 127). The loop does not break, but the names are distinct, so at
            // most one matches.
            if ( title.equals(hardcodeName)) {
                String hardcodeColor = hardcodeColors[i];
                String hardcodeTitle = hardcodeTitles[i];

                holder.title.setText(i18nParser.getInstance().getI18n(hardcodeTitle));

                holder.subtitle.setText(i18nParser.getInstance().getI18n(title));
                holder.subtitle.setTextColor(Color.rgb(255, 255, 255));
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setBackgroundColor(Color.rgb( Integer.parseInt(hardcodeColor.split(",")[0]), Integer.parseInt(hardcodeColor.split(",")[1]), Integer.parseInt(hardcodeColor.split(",")[2]) ) );

                holder.leftTd.setVisibility(View.GONE);
                holder.rightTd.setVisibility(View.GONE);
                holder.leftTh.setVisibility(View.GONE);
                holder.rightTh.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
            }
        }

        // An empty title is removed from the layout; otherwise it is made visible again, in case
        // the recycled row had hidden it.
        if ( holder.title.getText().toString().equals("") )
            holder.title.setVisibility(View.GONE);
        else
            holder.title.setVisibility(View.VISIBLE);



        holder.rightTd.setText(Html.fromHtml(time));

        holder.leftTd.setText(Html.fromHtml(event_title));
        if ( _type.equals("header") )
            holder.leftTd.setTextColor(context.getResources().getColor(R.color.content_text_grey));
        else
            holder.leftTd.setTextColor(context.getResources().getColor(R.color.content_text_grey));

        // Runs after the banner loop, so it sets these views last on every row, except the time
        // cell below. Id -2 hides them. Any other id shows the cells and separator, and keeps the
        // column headings INVISIBLE, holding their space without drawing them.
        if ( id==-2 ) {
            holder.leftTd.setVisibility(View.GONE);
            holder.rightTd.setVisibility(View.GONE);
            holder.leftTh.setVisibility(View.GONE);
            holder.rightTh.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }
        else {
            holder.leftTd.setVisibility(View.VISIBLE);
            holder.rightTd.setVisibility(View.VISIBLE);
            holder.leftTh.setVisibility(View.INVISIBLE);
            holder.rightTh.setVisibility(View.INVISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        }

        // A row with no time drops the right cell, overriding the VISIBLE set just above.
        if ( time==null || (time!=null && time.equals("")) )
            holder.rightTd.setVisibility(View.GONE);



        if ( shouldNotShowGuests )
            return rowView;


        // Sections are handled in a fixed order (keynote speakers, speakers, facilitators,
        // respondents), each only when its key holds an array.
        JSONArray keynoteSpeakersList = jsonObject.optJSONArray("keynote_speakers");
        if ( keynoteSpeakersList != null )
            makeSpeakersViewIntoCell ( holder, keynoteSpeakersList, i18nParser.getInstance().getI18n("keynote_speakers"), position, ScheduleLinkedTextView.LinkType.LINKTYPE_KEYNOTE_SPEAKER );

        JSONArray speakersList = jsonObject.optJSONArray("speakers");
        if ( speakersList != null )
            makeSpeakersViewIntoCell ( holder, speakersList, i18nParser.getInstance().getI18n("speakers"), position, ScheduleLinkedTextView.LinkType.LINKTYPE_SPEAKER );

        JSONArray facilitatorsList = jsonObject.optJSONArray("facilitators");
        if ( facilitatorsList != null )
            makeSpeakersViewIntoCell ( holder, facilitatorsList, i18nParser.getInstance().getI18n("facilitators"), position, ScheduleLinkedTextView.LinkType.LINKTYPE_FACILITATOR );

        JSONArray respondentsList = jsonObject.optJSONArray("respondents");
        if ( respondentsList != null )
            makeSpeakersViewIntoCell ( holder, respondentsList, i18nParser.getInstance().getI18n("respondents"), position, ScheduleLinkedTextView.LinkType.LINKTYPE_RESPONDENT );

        return rowView;
    }

    /**
     * For each entry it reads speaker_name, speaker_title and url, and derives a people slug from
     * the url through APIManager. On the first entry it also builds a section label with
     * sectionTitle. Each entry must be a JSON object: optJSONObject returns null otherwise, and
     * the next optString call would throw.
     */
    void makeSpeakersViewIntoCell ( ScheduleListCell holder, JSONArray speakersList, String sectionTitle, int position, ScheduleLinkedTextView.LinkType linkType ) {
        for (int j = 0; j < speakersList.length(); j++) {
            if (j == 0) {
                TextView speakersLabel = new TextView(context);
                speakersLabel.setText(sectionTitle);
                speakersLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                speakersLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                speakersLabel.setTextColor(context.getResources().getColor(R.color.content_text_grey));
                // applyDimension turns 10dp into pixels for the screen density; for example,
                // density 2.0 gives 20px, and the int cast truncates.
                speakersLabel.setPadding(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), 0, 0);
            }

            JSONObject speaker = speakersList.optJSONObject(j);
            final String speakerName = speaker.optString("speaker_name");
            final String speakerTitle = speaker.optString("speaker_title");
            final String speakerURL = speaker.optString("url");

            final String slug = APIManager.getInstance().getPeopleSlugFromURL(speakerURL);

            TextView speakerLabel = new TextView(context);
            speakerLabel.setText(speakerName);
            speakerLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            speakerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            speakerLabel.setTextColor(context.getResources().getColor(R.color.content_text_grey));
            speakerLabel.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), 0, 0);

            TextView speakerTitleLabel = new TextView(context);
            speakerTitleLabel.setText(speakerTitle);
            speakerTitleLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            speakerTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            speakerTitleLabel.setTextColor(context.getResources().getColor(R.color.content_text_grey));
        }
    }

    /**
     * Receives the link data that a clicked ScheduleLinkedTextView carries.
     */
    public interface OnLinkClickCallbackListener {
        public abstract void onLinkClick(ScheduleLinkedTextView.LinkType linkType, int linkID, int linkIndex, String linkSlug);
    }

    public OnLinkClickCallbackListener onLinkClickCallbackListener;
    public void setOnLinkClickCallbackListener( OnLinkClickCallbackListener callbackListener ) {
        onLinkClickCallbackListener = callbackListener;
    }

    /**
     * Casts the clicked view, so attach it only to ScheduleLinkedTextView instances; without a
     * registered callback, a click only logs.
     */
    View.OnClickListener onLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScheduleLinkedTextView textView = (ScheduleLinkedTextView) view;
            Log.e("SES", "ON LINK CLICKED " + textView.linkID + " " + textView.linkIndex + " " + textView.linkType + " " + textView.linkSlug);

            if ( onLinkClickCallbackListener != null )
                onLinkClickCallbackListener.onLinkClick(textView.linkType, textView.linkID, textView.linkIndex, textView.linkSlug);
        }
    };



    /**
     * Holds a row's child views so getView looks them up once per inflated row.
     */
    class ScheduleListCell {
        public ViewGroup header;
        public TextView title;
        public TextView subtitle;

        public TextView leftTh;
        public TextView leftTd;

        public TextView rightTh;
        public TextView rightTd;

        public View separator;
    }
}
