/*
 * Builds nested-list rows with the top-level adapter's code and only moves each row's left edge,
 * so nested entries look indented under their parent.
 */
package com.belnorix.ses.modules.drawer.implementation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belnorix.ses.modules.drawer.LeftMenuFragment;

/**
 * Adapter for a nested list: the same rows as the top level, indented.
 */
public class LeftMenuListLevel1Adapter extends LeftMenuListLevel0Adapter {

    public LeftMenuListLevel1Adapter(Context context, LeftMenuFragment delegate) {
        super(context, delegate);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        // setPadding replaces the left padding with 36 dp rather than adding to it, so a recycled
        // convertView does not indent further each time.
        view.setPadding(delegate.GetPixelFromDips(36), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }
}
