// Stand-in for the device framework's amazon.widget.compound.sidepanelmenu.SidePanelMenu.
package amazon.widget.compound.sidepanelmenu;

import amazon.widget.SidePanel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the data source's entries: each group heading followed by its items, both by priority. A
 * click on an item launches it and closes the side panel.
 */
public class SidePanelMenu extends ScrollView {

    private final SidePanel sidePanel;
    private final LinearLayout list;

    public SidePanelMenu(Context context, SidePanel sidePanel) {
        super(context);
        this.sidePanel = sidePanel;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    public void setDataSource(final IDataSource dataSource) {
        list.removeAllViews();
        List<MenuItem> items = dataSource.getDataModel().getMenuItems();
        Collections.sort(items, new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem a, MenuItem b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (MenuItem group : items) {
            if (group.getParentId() != null) {
                continue;
            }
            TextView heading = new TextView(getContext());
            heading.setText(group.getTitle());
            heading.setTypeface(null, Typeface.BOLD);
            heading.setPadding(padding, 2 * padding, padding, padding / 2);
            list.addView(heading);
            for (final MenuItem item : items) {
                if (!group.getId().equals(item.getParentId())) {
                    continue;
                }
                TextView row = new TextView(getContext());
                row.setText(item.getTitle());
                row.setPadding(2 * padding, padding, padding, padding);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataSource.launch(item.getId());
                        sidePanel.close();
                    }
                });
                list.addView(row);
            }
        }
    }
}
