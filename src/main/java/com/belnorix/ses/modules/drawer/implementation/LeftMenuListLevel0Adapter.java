/*
 * Adapts one array of the menu JSON for an expandable list. Each entry becomes a group row with a
 * localized name and an optional drawable icon. An entry with a "child" key gets exactly one child
 * row: a nested LeftMenuListLevel1 bound to the array that key names. The nested list shares the
 * same JSON object, fragment delegate and rootOnGroupClickListener, which the fragment assigns, so
 * taps in it are resolved against its own array.
 */
package com.belnorix.ses.modules.drawer.implementation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnorix.ses.R;
import com.belnorix.ses.modules.drawer.LeftMenuFragment;
import com.belnorix.ses.modules.i18n.i18nParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeftMenuListLevel0Adapter  extends LeftMenuListAdapter{

    public LeftMenuListLevel0Adapter(Context context, LeftMenuFragment delegate) {
        super(context, delegate);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; otherwise the recycled
            // row is overwritten.
            convertView = inflater.inflate(R.layout.left_menu_list_item_0, null);
        }

        JSONObject object = getMenuChildAtIndex(groupPosition);

        TextView tv = (TextView) convertView.findViewById(R.id.name);

        // "name_i18n" holds an i18n key rather than display text; a missing key passes "" to
        // getI18n.
        tv.setText(i18nParser.getInstance().getI18n(object.optString("name_i18n", "")));

        if( !object.optString("icon", "").equals("") ) {
            String ic = object.optString("icon", "");

            try {
                // resolve the icon name to a drawable resource
                int identifier = context.getResources().getIdentifier(ic, "drawable", context.getPackageName());
                ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
                iv.setImageResource(identifier);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // A recycled row may still hold the icon of the entry it showed before.
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(null);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
        JSONObject object = getMenuChildAtIndex(groupPosition);

        LeftMenuListLevel1 group = null;
        // The fallback is null only when "child" is absent, so an empty "child" string still
        // builds a nested list.
        String childKey = object.optString("child", null);
        if( null != childKey ) {
            LeftMenuListLevel1Adapter groupAdapter;
            // A fresh adapter and nested list are built on every call, and convertView is not
            // reused.
            groupAdapter = new LeftMenuListLevel1Adapter(context, delegate);
            groupAdapter.setMenuJsonData(menuJSONObject, childKey);

            group = new LeftMenuListLevel1(context);
            group.setAdapter(groupAdapter);
            group.setGroupIndicator(null);
            group.setDividerHeight(0);

            group.groupName = childKey;
            group.setOnGroupClickListener(rootOnGroupClickListener);
        }
        // Stays null for entries without a child, but getChildrenCount reports 0 for those, so the
        // list does not ask for them.
        return group;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONObject object = getMenuChildAtIndex(groupPosition);
        String childKey = object.optString("child", null);
        // Each group has at most one child row, which holds the whole nested list.
        return (childKey != null) ? 1 : 0;
    }

    @Override
    public int getGroupCount() {
        JSONArray group = getMenuChildren();
        // A missing array gives zero groups instead of an exception.
        return (group == null) ? 0 : group.length();
    }
}
