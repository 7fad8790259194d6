// Stand-in for the device framework's amazon.widget.compound.sidepanelmenu.IDataSource.
package amazon.widget.compound.sidepanelmenu;

/**
 * Supplies a side-panel menu's entries and carries out a chosen entry.
 */
public interface IDataSource {

    DataModel getDataModel();

    void prime(String id);

    void launch(String id);
}
