/*
 * Carries the one Order that every step-screen part controller reads in its constructor, so all
 * parts act on the same object.
 */
package jp.norrolor.neosj.controller.parts;

import jp.norrolor.neosj.common.entity.order.Order;

/**
 * 各ステップ画面で共通で保持するDTOクラス
 */
public class StepControllerShareDto {
	
	private final Order order;
	
	public StepControllerShareDto(Order order) {
		this.order = order;
	}
	
	/**
	 * 注文を取得
	 * @return
	 */
	public Order getOrder() {
		return order;
	}
	
}
