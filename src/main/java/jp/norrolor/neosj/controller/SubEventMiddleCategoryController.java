/*
 * Reuses SubEventController unchanged under its own class, passing the order straight to it.
 */
package jp.norrolor.neosj.controller;

import jp.norrolor.neosj.common.entity.order.Order;

public class SubEventMiddleCategoryController extends SubEventController {
    public SubEventMiddleCategoryController(Order order) {
        super(order);
    }
}
