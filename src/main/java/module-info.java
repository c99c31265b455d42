/**
 * Declares the application module. It exports packages other modules may use, opens packages for
 * reflective access by FXML loading, JAXB binding and table cells, and lists the modules it reads.
 * Opens apply only to the exact packages named, so a new controller or entity package must be
 * added here, or reflective access to its non-public members is denied at runtime.
 */
module jp.norrolor.neosj {
	exports jp.norrolor.neosj;
	exports jp.norrolor.neosj.controller;
	exports jp.norrolor.neosj.controller.parts;
	exports jp.norrolor.neosj.feature.tableView;
	exports jp.norrolor.neosj.feature.tableView.servise;
	exports jp.norrolor.neosj.feature.confirmOrder;

	exports jp.norrolor.neosj.feature.orderHistory;
	exports jp.norrolor.neosj.feature.syasyoku;
	exports jp.norrolor.neosj.feature.goodsSample;
	exports jp.norrolor.neosj.feature.itemInfo;

	exports jp.norrolor.neosj.common.entity;
	exports jp.norrolor.neosj.common.entity.adapter;
	exports jp.norrolor.neosj.common.entity.api;
	exports jp.norrolor.neosj.common.entity.api.completeUpload;
	exports jp.norrolor.neosj.common.entity.api.eventList;

	exports jp.norrolor.neosj.common.entity.api.eventStatus;
	exports jp.norrolor.neosj.common.entity.api.imageUpload;

	exports jp.norrolor.neosj.common.entity.api.neosInfo;

	exports jp.norrolor.neosj.common.entity.api.okyakusama;
	exports jp.norrolor.neosj.common.entity.api.preparationUpload;
	exports jp.norrolor.neosj.common.entity.order;
	exports jp.norrolor.neosj.common.entity.order.event;
	exports jp.norrolor.neosj.common.entity.order.goods;
	exports jp.norrolor.neosj.common.entity.info.shop;
	exports jp.norrolor.neosj.common.entity.info.item;
	exports jp.norrolor.neosj.common.entity.syasyoku;
	exports jp.norrolor.neosj.common.entity.preset;

	exports jp.norrolor.neosj.common.ui.node;
	exports jp.norrolor.neosj.common.http;

	// The root package is opened to javafx.fxml and to java.xml.bind.
	opens jp.norrolor.neosj to javafx.fxml, java.xml.bind;
	// Controller packages are opened so FXMLLoader can inject @FXML fields and call handler
	// methods, even when they are private.
	opens jp.norrolor.neosj.controller to javafx.fxml;
	opens jp.norrolor.neosj.controller.dialog to javafx.fxml;
	opens jp.norrolor.neosj.controller.parts to javafx.fxml;
	opens jp.norrolor.neosj.controller.parts.config to javafx.fxml;
	opens jp.norrolor.neosj.controller.parts.confirm to javafx.fxml;
	opens jp.norrolor.neosj.controller.parts.goods to javafx.fxml;

	opens jp.norrolor.neosj.common.ui.node to javafx.fxml;
	// Entity packages are opened to java.xml.bind so JAXB can read and write their fields by
	// reflection during XML binding.
	opens jp.norrolor.neosj.common.entity to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.info.item to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.info.shop to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.completeUpload to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.eventList to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.eventStatus to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.okyakusama to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder to java.xml.bind;

	opens jp.norrolor.neosj.common.entity.order.event to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.media.importInfo to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.media.contents to java.xml.bind;
	opens jp.norrolor.neosj.common.entity.migration to java.xml.bind;

	// Opened to javafx.base for reflective lookups made from that module, such as
	// PropertyValueFactory reading row properties.
	opens jp.norrolor.neosj.feature.tableView to javafx.base;

	// requires transitive lets any module that reads this one also read the JavaFX modules and the
	// HTTP client without declaring them.
	requires transitive javafx.controls;
	requires transitive javafx.fxml;
	requires transitive javafx.graphics;
	requires transitive javafx.base;
	requires transitive javafx.swing;
	requires javafx.web;
	requires transitive java.net.http;
	requires java.xml;
	requires java.logging;
	requires java.desktop;
	requires org.slf4j;
	// requires static makes lombok needed only at compile time, not at runtime.
	requires static lombok;
	requires metadata.extractor;
	requires org.apache.commons.codec;
	requires java.xml.bind;
	requires org.apache.commons.compress;
	requires java.base;
	requires com.google.common;
	requires reflections;
	requires jdk.jsobject;

}
