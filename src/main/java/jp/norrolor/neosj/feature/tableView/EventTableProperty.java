/*
 * Builds one table row from an Event with three columns: the id as text, the order start date as
 * year-month-day text, and a title cell that lays out group, name and an event-type label side by
 * side in an HBox. Every value is computed once in the constructor. The type label comes from
 * EventService, and each row creates its own EventService instance for this.
 */
package jp.norrolor.neosj.feature.tableView;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.feature.event.EventService;

public class EventTableProperty {

    private StringProperty id;
    private StringProperty orderStartDate;
    private ObjectProperty<HBox> eventTitle;
    private Event event;
    private EventService eventService = new EventService();

    public EventTableProperty(Event event) {
        // A null event gives a placeholder row where only id is set, to an empty string;
        // orderStartDate, eventTitle and event stay null.
        if (event == null) {
            id = new SimpleStringProperty("");
            return;
        }
        this.event = event;
        this.id = new SimpleStringProperty(event.getId());
        this.orderStartDate = new SimpleStringProperty(generateOrderStartDate());
        this.eventTitle = new SimpleObjectProperty<>(generateEventTitle());
    }

    private String generateOrderStartDate() {
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // The event's order start date-time must be non-null; only its date part appears in the
        // output.
        return this.event.getOrderStartDateTime().format(dateTimeFormatter);
    }

    /**
     * Each label's minimum width is pinned to its preferred size so none is truncated. The labels
     * sit 5 pixels apart, vertically centred and left-aligned.
     */
    private HBox generateEventTitle() {
        Label group = new Label(this.event.getGroup());
        group.setMinWidth(Label.USE_PREF_SIZE);
        Label name = new Label(this.event.getName());
        name.setMinWidth(Label.USE_PREF_SIZE);
        Label type = eventService.createEventTypeLabel(this.event);
        type.setMinWidth(Label.USE_PREF_SIZE);
        HBox box = new HBox(5, new Node[]{group, name, type});
        box.setAlignment(Pos.CENTER_LEFT);
        return box;
    }

    public StringProperty idProperty() {
        return id;
    }

    public StringProperty orderStartDateProperty() {
        return orderStartDate;
    }

    public ObjectProperty<HBox> eventTitleProperty() {
        return eventTitle;
    }

    public Event getEvent() {
        return event;
    }

}
