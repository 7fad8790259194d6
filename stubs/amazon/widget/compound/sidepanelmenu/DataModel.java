// Stand-in for the device framework's amazon.widget.compound.sidepanelmenu.DataModel.
package amazon.widget.compound.sidepanelmenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of a side-panel menu, by id.
 */
public class DataModel {

    private final Map<String, MenuItem> items = new LinkedHashMap<>();

    public void addOrUpdateMenuItem(MenuItem item) {
        items.put(item.getId(), item);
    }

    List<MenuItem> getMenuItems() {
        return new ArrayList<>(items.values());
    }
}
