/*
 * Drives the row of four header tabs. init looks up a text view for each tab, and a click posts a
 * tab-selection event on the bus instead of changing anything locally. refreshTabs recolors the
 * tabs to mark the selected one. The map built by init fixes the tab order, so position lookups,
 * the count and the current index all need init to have run; before that tabsMap is null.
 */
package com.amazon.zico.view;

import android.view.View;
import android.widget.TextView;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.event.TabSelectionChangeEvent;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.SmartTab;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * View for the smart tabs shown as header views.
 */
@Singleton
public class SmartTabsView {
    @Inject
    AbstractActivity activity;

    @Inject
    Bus bus;

    /**
     * LinkedHashMap keeps insertion order, so the positions are SOURCE 0, NAME 1, COLLECTION 2 and
     * TIME 3.
     */
    private Map<SmartTab, TextView> tabsMap;
    /**
     * This is null until setCurrentTab is called, and while it is null getCurrentTabIndex returns
     * -1.
     */
    private SmartTab currentTab;

    public void init() {
        TextView sourceTab = (TextView) activity.findViewById(R.id.source_button);
        TextView nameTab = (TextView) activity.findViewById(R.id.name_button);
        TextView collectionTab = (TextView) activity.findViewById(R.id.collection_button);
        TextView timeTab = (TextView) activity.findViewById(R.id.time_button);

        tabsMap = new LinkedHashMap<>();
        tabsMap.put(SmartTab.SOURCE, sourceTab);
        tabsMap.put(SmartTab.NAME, nameTab);
        tabsMap.put(SmartTab.COLLECTION, collectionTab);
        tabsMap.put(SmartTab.TIME, timeTab);

        for(final Map.Entry<SmartTab, TextView> entry : tabsMap.entrySet()) {
            final SmartTab tab = entry.getKey();
            TextView textView = entry.getValue();
            // Tabs whose view is missing stay in the map, so getCount stays 4 and positions do not
            // shift.
            if(textView != null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processEvent(tab);
                    }
                });
            }
        }
    }

    public void refreshTabs(SmartTab smartTab) {
        for(Map.Entry<SmartTab, TextView> tabEntry : tabsMap.entrySet()) {
            // smartTab must not be null, since equals is called on it.
            boolean isCurrentTabSelected = (smartTab.equals(tabEntry.getKey()));
            // Color state list resource ids for the selected and unselected tab text
            int textColorId = isCurrentTabSelected ? 268763150 : 268763141;
            TextView textView = tabEntry.getValue();
            if(textView != null) {
                textView.setTextColor(activity.getResources().getColorStateList(textColorId));
            }
        }
    }

    private void processEvent(SmartTab smartTab) {
        TabSelectionChangeEvent tabSelectionChangeEvent = new TabSelectionChangeEvent(smartTab);
        bus.post(tabSelectionChangeEvent);
    }

    public SmartTab getSmartTab(int position) {
        List<SmartTab> smartTabs = new ArrayList<>(tabsMap.keySet());
        // A position outside 0 to 3 throws IndexOutOfBoundsException; for example, position 2
        // returns COLLECTION.
        return smartTabs.get(position);
    }

    public int getCount() {
        return tabsMap.keySet().size();
    }

    public void setCurrentTab(SmartTab smartTab) {
        this.currentTab = smartTab;
    }

    public int getCurrentTabIndex() {
        List<SmartTab> smartTabs = new ArrayList<>(tabsMap.keySet());
        return smartTabs.indexOf(currentTab);
    }
}
