/*
 * A TextView that carries link data (slug, id, index and a LinkType), so that a click handler can
 * read what the view points to. ScheduleListAdapter's click listener casts the clicked view to
 * this type and forwards those fields.
 */
package com.belnorix.ses.modules.content.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScheduleLinkedTextView extends TextView {
    public String linkSlug;
    public int linkID, linkIndex;
    public LinkType linkType;

    public ScheduleLinkedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScheduleLinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleLinkedTextView(Context context) {
        super(context);
    }

    public enum LinkType {LINKTYPE_NONE, LINKTYPE_EVENT, LINKTYPE_SPEAKER, LINKTYPE_HOST , LINKTYPE_KEYNOTE_SPEAKER, LINKTYPE_FACILITATOR, LINKTYPE_RESPONDENT}
}
