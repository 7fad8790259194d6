// Stand-in for the device framework's amazon.widget.compound.sidepanelmenu.MenuItem.
package amazon.widget.compound.sidepanelmenu;

/**
 * One entry of a side-panel menu; an entry without a parent heads a group.
 */
public class MenuItem {

    private final String id;
    private final String parentId;
    private final String title;
    private final int priority;

    public MenuItem(String id, String parentId, String title, int priority) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.priority = priority;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }
}
