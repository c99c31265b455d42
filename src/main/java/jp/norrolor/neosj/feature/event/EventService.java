/*
 * Builds and styles JavaFX labels that show what kind of event an event is. createEventTypeLabel
 * makes a new label and passes it to setEventTypeLabelProperties, which picks one text and CSS
 * style class by checking product type, then event type, then delivery type, in that order.
 */
package jp.norrolor.neosj.feature.event;

import javafx.scene.control.Label;

import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.event.EventType;

public class EventService {

	/**イベント種類のタイプラベルを作成して取得*/
	public Label createEventTypeLabel(Event event) {
		var eventTypeLabel = new Label();
		setEventTypeLabelProperties(event, eventTypeLabel);
		return eventTypeLabel;
	}

	/**イベント種類に応じたテキストとスタイルクラスをラベルに設定*/
	public void setEventTypeLabelProperties(Event event, Label label) {
		String text;
		String styleClass;
		// The first matching check wins, so an own-shop event with partial delivery still shows
		// the product type label.
		if(event.getProductType().isOwnShop()) {
			text = event.getProductType().getLabel();
			styleClass = "product-type-own-shop-label";
		}else if(event.getEventType().isOnlySample()) {
			text = event.getEventType().getLabel();
			styleClass = "event-type-unpublished-web-label";
		}else if(event.getDeliveryType().isPartial()) {
			text = event.getDeliveryType().getIconLabel();
			styleClass = "delivery-type-partial-label";
		}else if(event.getDeliveryType().isBulk()) {
			text = event.getDeliveryType().getIconLabel();
			styleClass = "delivery-type-bulk-label";
		}else {
			// When nothing matches, the label gets empty text and an empty style class is still
			// added.
			text = "";
			styleClass = "";
		}
		label.setText(text);
		// Style classes are appended, not replaced, so calling this again on the same label keeps
		// the earlier class alongside the new one.
		label.getStyleClass().add(styleClass);
	}

	/**未公開Web用のテキストとスタイルクラスをラベルに設定*/
	public void addPropertyUnpublishedWebLabel(Label label) {
		label.setText(EventType.getUnpublishedWebLabel());
		label.getStyleClass().add("event-type-unpublished-web-label");
	}

}
