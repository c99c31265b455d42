/*
 * Holds one row of a two-column JavaFX table as observable name and value properties, so cells
 * bound to them refresh when setValue changes the value.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class SingleValueTableProperty {
    private StringProperty name;
    private StringProperty value;

    public SingleValueTableProperty(String name, String value) {
        this.name = new SimpleStringProperty(name);
        this.value = new SimpleStringProperty(value);
    }

    public StringProperty nameProperty() {
        return name;
    }
    public StringProperty valueProperty() {
        return value;
    }
    public void setValue(String value) {
        this.value.set(value);
    }
}
