/*
 * Holds one table row of three observable text columns: a name and two values. Each column is
 * exposed both as a JavaFX property for cell binding and through plain getters and setters that
 * read and write that same property object.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DoubleValueTableProperty {
    private StringProperty name;
    private StringProperty value1;
    private StringProperty value2;

    public DoubleValueTableProperty(String name) {
        // Name-only rows start both values as empty strings rather than null, so bound cells show
        // blank text.
        this(name, "", "");
    }

    public DoubleValueTableProperty(String name, String value1, String value2) {
        this.name = new SimpleStringProperty(name);
        this.value1 = new SimpleStringProperty(value1);
        this.value2 = new SimpleStringProperty(value2);
    }

    public StringProperty nameProperty() {
        return name;
    }
    public StringProperty value1Property() {
        return value1;
    }
    public StringProperty value2Property() {
        return value2;
    }
    public void setName(String name) {
        this.name.set(name);
    }

    public String getName() {
        return this.name.get();
    }

    public void setValue1(String value) {
        this.value1.set(value);
    }

    public String getValue1() {
        return this.value1.get();
    }

    public void setValue2(String value) {
        this.value2.set(value);
    }

    public String getValue2() {
        return this.value2.get();
    }
}
