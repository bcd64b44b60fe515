/*
 * Base for the drawer's expandable-list adapters: the owner hands in a menu JSONObject and a key
 * through setMenuJsonData, and each group is the JSONObject at that index of the array under the
 * key. Subclasses supply the group count and views; getChild returns null, so children carry no
 * data here. Ids are plain positions, which is why hasStableIds reports false.
 */
package com.belnorix.ses.modules.drawer.implementation;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belnorix.ses.modules.drawer.LeftMenuFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the menu adapters. Its groups are the entries of the array that menuKey names in the
 * menu JSON.
 */
public abstract class LeftMenuListAdapter extends BaseExpandableListAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected LeftMenuFragment delegate;
    protected JSONObject menuJSONObject;
    protected String menuKey;
    public ExpandableListView.OnGroupClickListener rootOnGroupClickListener;

    public LeftMenuListAdapter(Context context, LeftMenuFragment delegate) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.delegate = delegate;
    }

    /**
     * Must be called before the getters below; until then getMenuChildren returns null.
     */
    public void setMenuJsonData(JSONObject menuJSONObject, String menuKey) {
        this.menuJSONObject = menuJSONObject;
        this.menuKey = menuKey;
    }

    public JSONArray getMenuChildren() {
        return (menuJSONObject == null) ? null : menuJSONObject.optJSONArray(menuKey);
    }

    public JSONObject getMenuChildAtIndex(int index) {
        // Throws NullPointerException if no data was set or menuKey names no array; an index past
        // the end gives null.
        return getMenuChildren().optJSONObject(index);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getMenuChildAtIndex(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
