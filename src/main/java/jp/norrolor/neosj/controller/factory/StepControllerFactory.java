/*
 * Creates the controller for the screen of the order's current input step and hands the same Order
 * object to its constructor, so each step screen works on one shared order. The choice rests only
 * on the value of order.getInputStep(), and any step not listed in the switch gives null, which
 * callers must be ready for. StepBoxController calls create both for the current step and right
 * after it has moved the order's step forward or back.
 */
package jp.norrolor.neosj.controller.factory;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.controller.ChooseOrderMethodController;
import jp.norrolor.neosj.controller.ConfirmOrderDigicamePrintController;
import jp.norrolor.neosj.controller.ConfirmOrderGroupPhotoController;
import jp.norrolor.neosj.controller.ConfirmOrderOmakaseController;
import jp.norrolor.neosj.controller.ConfirmOrderQuickUploadController;
import jp.norrolor.neosj.controller.ConfirmOrderShomeiController;
import jp.norrolor.neosj.controller.ConfirmOrderSnaSeriesController;
import jp.norrolor.neosj.controller.DigicamePrintGoodsSettingController;
import jp.norrolor.neosj.controller.DigicamePrintOrderStartController;
import jp.norrolor.neosj.controller.EventSelectionController;
import jp.norrolor.neosj.controller.EventSelectionOmakaseController;
import jp.norrolor.neosj.controller.GroupPhotoGoodsSettingController;
import jp.norrolor.neosj.controller.GroupPhotoOrderStartController;
import jp.norrolor.neosj.controller.OrderQuantityController;
import jp.norrolor.neosj.controller.QuickUploadGoodsSettingController;
import jp.norrolor.neosj.controller.SampleNumConfirmController;
import jp.norrolor.neosj.controller.ShomeiGoodsSettingController;
import jp.norrolor.neosj.controller.ShomeiOrderStartController;
import jp.norrolor.neosj.controller.SnaOmakaseSeriesGoodsSettingController;
import jp.norrolor.neosj.controller.StepController;
import jp.norrolor.neosj.controller.SubEventController;
import jp.norrolor.neosj.controller.SyasyokuSelectionGroupController;
import jp.norrolor.neosj.controller.SyasyokuSelectionSnapController;
import jp.norrolor.neosj.controller.TrimIndicationController;
import jp.norrolor.neosj.controller.UploadController;

/**
 * 注文情報からステップ画面のコントローラクラスを生成するファクトリークラス
 */
public abstract class StepControllerFactory {

	/**
	 * 注文情報からStepControllerを取得
	 * @param order
	 * @return
	 */
	public static StepController create(Order order) {
		// Switching on an enum value that is null throws NullPointerException, so the order must
		// already carry an input step.
		switch(order.getInputStep()) {
		case EVENT_SELECTION:
			return new EventSelectionController(order);
		// ORGANIZER_SELECTION is served by EventSelectionOmakaseController, not by a class named
		// after that step.
		case ORGANIZER_SELECTION:
			return new EventSelectionOmakaseController(order);
		case GROUP_PHOTO_ORDER_START:
			return new GroupPhotoOrderStartController(order);
		case SHOMEI_ORDER_START:
			return new ShomeiOrderStartController(order);
		case DIGICAME_PRINT_ORDER_START:
			return new DigicamePrintOrderStartController(order);
		// PHOTO_SELECTION maps to SubEventController; the step name and the class name do not
		// match, so search by step when tracing this screen.
		case PHOTO_SELECTION:
			return new SubEventController(order);
		case SAMPLE_NUMBER_EDIT:
			return new SampleNumConfirmController(order);
		case SNA_OMAKASE_SERIES_GOODS_SETTINGS:
			return new SnaOmakaseSeriesGoodsSettingController(order);
		case GROUP_PHOTO_PRODUCT_SETTINGS:
			return new GroupPhotoGoodsSettingController(order);
		case DIGICAME_PRINT_PRODUCT_SETTINGS:
			return new DigicamePrintGoodsSettingController(order);
		case SHOMEI_PRODUCT_SETTINGS:
			return new ShomeiGoodsSettingController(order);
		case QUICK_UPLOAD_PRODUCT_SETTINGS:
			return new QuickUploadGoodsSettingController(order);
		case ORDER_QUANTITY_INPUT:
			return new OrderQuantityController(order);
		case TRIMMING_SETTINGS:
			return new TrimIndicationController(order);
		case SYASYOKU_INPUT_SNAP:
			return new SyasyokuSelectionSnapController(order);
		case SYASYOKU_INPUT_GROUP:
			return new SyasyokuSelectionGroupController(order);
		// The snap confirmation step uses the Sna-series confirmation controller.
		case CONFIRM_ORDER_SNAP:
			return new ConfirmOrderSnaSeriesController(order);
		case CONFIRM_ORDER_OMAKASE:
			return new ConfirmOrderOmakaseController(order);
		case CONFIRM_ORDER_GROUP_PHOTO:
			return new ConfirmOrderGroupPhotoController(order);
		case CONFIRM_ORDER_DIGICAME_PRINT:
			return new ConfirmOrderDigicamePrintController(order);
		case CONFIRM_ORDER_SHOMEI:
			return new ConfirmOrderShomeiController(order);
		case CONFIRM_ORDER_QUICK_UPLOAD:
			return new ConfirmOrderQuickUploadController(order);
		case ORDER_METHOD_SELECTION:
			return new ChooseOrderMethodController(order);
		// SEND_DATA is the step that StepBoxController.isNextSendData tests for; its screen is
		// UploadController.
		case SEND_DATA:
			return new UploadController(order);
		// Any step with no case above yields null, and getNowStepController and the next and
		// previous methods pass that null straight to their callers.
		default:
			return null;
		}
	}

}
