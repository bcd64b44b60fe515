package com.belnorix.ses.modules.drawer.implementation;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * The nested list shown as the one child row of a top-level entry. groupName names its array in
 * the menu JSON.
 */
public class LeftMenuListLevel1 extends ExpandableListView {

    public String groupName;

    public LeftMenuListLevel1(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inside another list it gets no height limit, so it measures all of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
