/*
 * Builds the drawer menu from a bundled JSON asset. onCreateView inflates the layout, has
 * LeftMenuJsonParser load and parse the JSON, binds a level-0 adapter to the expandable list, then
 * fills in the localized header texts. The fragment and its adapters share
 * rootOnGroupClickListener, which looks up the tapped entry in the parsed JSON and reports entries
 * without a child list to the registered OnLeftMenuFragmentClickListener. The parser must be
 * loaded before initMenu runs, because initMenu and the click handler read leftMenuJSONObject.
 */
package com.belnorix.ses.modules.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belnorix.ses.R;
import com.belnorix.ses.modules.drawer.data.MenuItem;
import com.belnorix.ses.modules.drawer.implementation.LeftMenuListLevel0Adapter;
import com.belnorix.ses.modules.drawer.implementation.LeftMenuListLevel1;
import com.belnorix.ses.modules.drawer.parser.LeftMenuJsonParser;
import com.belnorix.ses.modules.i18n.i18nParser;
import com.belnorix.ses.modules.languages.LanguagesButtons;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuFragment extends Fragment {

    View parentView;
    ExpandableListView explvlist;
    LeftMenuJsonParser leftMenuJsonParser;
    public OnLeftMenuFragmentClickListener onLeftMenuFragmentClickListener;

    /**
     * Only usable after onCreateView has set parentView and explvlist. notifyDataSetChanged makes
     * the list rebind its rows, so getGroupView looks up the localized names again.
     */
    public void refreshLeftMenuFragment(){
        refreshI18n();
        BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) explvlist.getExpandableListAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment instance is kept across configuration changes, so the parser and listener
        // fields survive, but the view is still rebuilt here each time.
        this.setRetainInstance (true);
        parentView = inflater.inflate(R.layout.left_menu_fragment, container, false);

        initMenuJsonParser();
        loadMenuJSONObject();
        initMenu();

        initLanguagesButton();
        refreshI18n();
        return parentView;
    }

    // json parser
    void initMenuJsonParser(){
        leftMenuJsonParser = new LeftMenuJsonParser();
    }

    void loadMenuJSONObject(){
        leftMenuJsonParser.fetchLeftMenuJSONObject();
        try {
            // Logs the parsed menu pretty-printed with an indent of 4 spaces.
            Log.e("SES", leftMenuJsonParser.leftMenuJSONObject.toString(4));
        }catch (JSONException e) { e.printStackTrace(); }
    }

    // main menu
    void initMenu(){
        LeftMenuListLevel0Adapter adapter = new LeftMenuListLevel0Adapter(getActivity(), this);
        // "root" names the top-level array in the menu JSON that supplies the first-level rows.
        adapter.setMenuJsonData(leftMenuJsonParser.leftMenuJSONObject,"root");
        explvlist = (ExpandableListView) parentView.findViewById(R.id.left_menu_list);
        // Hides the default expand arrow and the row dividers.
        explvlist.setGroupIndicator(null);
        explvlist.setDividerHeight(0);
        explvlist.setAdapter(adapter);
        explvlist.setOnGroupClickListener(rootOnGroupClickListener);

        ViewTreeObserver vto = explvlist.getViewTreeObserver();
        // The list's width is only known after layout, so the indicator bounds are set on every
        // layout pass. They run from 35dp to 5dp left of the right edge; for example, a width of
        // 300px at density 2 gives 230 to 290.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = explvlist.getWidth();
                explvlist.setIndicatorBounds(width - GetPixelFromDips(35), width - GetPixelFromDips(5));
            }
        });

        // The adapter passes this same listener to every nested level-1 list, so all taps resolve
        // through one handler.
        adapter.rootOnGroupClickListener = rootOnGroupClickListener;
    }

    void refreshI18n(){
        // header
        TextView header = (TextView)parentView.findViewById(R.id.left_menu_lang_header).findViewById(R.id.name);
        // Both header texts come from the i18nParser singleton by key, so calling this again after
        // a language switch updates them.
        header.setText(i18nParser.getInstance().getI18n("i18n_header"));
        TextView menuHeader = (TextView)parentView.findViewById(R.id.button1);
        menuHeader.setText(i18nParser.getInstance().getI18n("menu"));
    }

    // language button
    void initLanguagesButton(){
        // Each language row is an included layout, and its label is the TextView with id name
        // inside it.
        LanguagesButtons.getInstance().setButtonEN((TextView)parentView.findViewById(R.id.left_menu_lang_en).findViewById(R.id.name));
        LanguagesButtons.getInstance().setButtonZH((TextView) parentView.findViewById(R.id.left_menu_lang_zh).findViewById(R.id.name));
        LanguagesButtons.getInstance().setButtonZH_CN((TextView) parentView.findViewById(R.id.left_menu_lang_zh_CN).findViewById(R.id.name));
    }

    // on group click listener
    public ExpandableListView.OnGroupClickListener rootOnGroupClickListener =
            new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (onLeftMenuFragmentClickListener != null) {
                        MenuItem item = new MenuItem();
                        String groupName = "root";
                        if (parent instanceof LeftMenuListLevel1) {
                            LeftMenuListLevel1 menu = (LeftMenuListLevel1) parent;
                            groupName = menu.groupName;
                        }

                        try {
                            JSONArray rootArray = leftMenuJsonParser.leftMenuJSONObject.getJSONArray(groupName);
                            JSONObject object = rootArray.optJSONObject(groupPosition);
                            if( null != object) {
                                String child = object.optString("child", "");
                                String key = object.optString("key", "");

                                if (child.equals("")) {
                                    item.key = key;
                                    onLeftMenuFragmentClickListener.onClickItem(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Returning false lets ExpandableListView still expand or collapse the tapped
                    // group.
                    return false;
                }
            };

    // listener
    public interface OnLeftMenuFragmentClickListener{
        abstract void onClickItemAtLevel0(MenuItem item);
        abstract void onClickItemAtLevel1(MenuItem item);
        abstract void onClickItemAtLevel2(MenuItem item);
        /**
         * Called by rootOnGroupClickListener with the key of a tapped entry that has no child
         * list.
         */
        abstract void onClickItem(MenuItem item);
    }

    /**
     * Taps made before a listener is set are ignored, because the handler checks for null.
     */
    public void setOnLeftMenuFragmentClickListener(OnLeftMenuFragmentClickListener onLeftMenuFragmentClickListener){
        this.onLeftMenuFragmentClickListener = onLeftMenuFragmentClickListener;
    }

    /**
     * Multiplies by the screen density and adds 0.5 so the cast rounds to the nearest pixel; for
     * example, 35dp at density 1.5 gives 52.5 + 0.5, which truncates to 53. Needs the fragment to
     * be attached for getResources.
     */
    public  int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }
}
