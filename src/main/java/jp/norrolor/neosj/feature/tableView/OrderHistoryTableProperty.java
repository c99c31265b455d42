/*
 * Turns an OrderSummary into a row of five read-only text columns: status, customer number, order
 * time, service name and order name. All five are computed once in the constructor, and getSummary
 * returns the source entity for actions on the selected row.
 */
package jp.norrolor.neosj.feature.tableView;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.OrderSummary;

public class OrderHistoryTableProperty {
    private StringProperty status;
    private StringProperty okyakusamaBango;
    private StringProperty orderDate;
    private StringProperty serviceName;
    private StringProperty orderName;
    private OrderSummary summary;

    public OrderHistoryTableProperty(OrderSummary summary) {
        // A null summary leaves every property and the summary itself null, so cells bound to this
        // row get no property at all.
        if (summary == null) {
            return;
        }
        this.summary = summary;
        this.status = new SimpleStringProperty(getStatusName());
        this.okyakusamaBango = new SimpleStringProperty(String.valueOf(summary.getOkyakusamaBango()));
        this.orderDate = new SimpleStringProperty(generateOrderDate());
        this.serviceName = new SimpleStringProperty(summary.getMenuType().getLabelName());
        this.orderName = new SimpleStringProperty(summary.getOrderName());
    }

    /**
     * Only the media import mode gives the media-ordered status; any other import type is shown as
     * plain ordered.
     */
    private String getStatusName() {
        if (ImportMode.IMPORT_MODE_MEDIA.equals(summary.getImportType())) {
            return "メディア発注済み";
        }
        return "発注済み";
    }

    private String generateOrderDate() {
        // The pattern includes the time to the second in 24-hour form, and the summary's order
        // date-time must be non-null.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return summary.getOrderDateTime().format(dateTimeFormatter);
    }

    public StringProperty statusProperty() {
        return status;
    }

    public StringProperty okyakusamaBangoProperty() {
        return okyakusamaBango;
    }

    public StringProperty orderDateProperty() {
        return orderDate;
    }

    public StringProperty serviceNameProperty() {
        return serviceName;
    }

    public StringProperty orderNameProperty() {
        return orderName;
    }

    public OrderSummary getSummary() {
        return summary;
    }

}
