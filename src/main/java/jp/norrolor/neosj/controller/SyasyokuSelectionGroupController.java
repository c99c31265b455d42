/*
 * Group-photo variant of the selection screen: it draws sub events of GROUP_PHOTO type when the
 * order's menu type is a group-photo menu and GROUP type otherwise, marks every photo row as group
 * typesetting, and uses the same FXML as the snap variant.
 */
package jp.norrolor.neosj.controller;

import java.util.List;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;

public class SyasyokuSelectionGroupController extends SyasyokuSelectionAbstractController{

  /**
   * constructor
   *
   * @param order targetOrder
   */
  public SyasyokuSelectionGroupController(Order order) {
    super(order);
  }

  /**
   * constructor
   *
   * @param order                targetOrder
   * @param selectedSubEventList selectedSubEventList
   * @param selectedPhotoList    selectedPhotoList
   * @param isInputted           isInputted
   */
  public SyasyokuSelectionGroupController(Order order, List<SubEvent> selectedSubEventList, List<OrderPhotoInfo> selectedPhotoList, boolean isInputted) {
    super(order, selectedSubEventList, selectedPhotoList, isInputted);
  }


  @Override
  protected String getScreenTitle() {
    return "集合写植：写植する画像を選択";
  }

  @Override
  public String getFxml() {
    return "SyasyokuSelection.fxml";
  }

  @Override
  protected PhotoType getPhotoType() {
    // The menu type decides which of the two group photo types the base class's getSubEvents
    // filters the order's sub events by.
    return order.getMenuType().isGroupPhoto() ? PhotoType.GROUP_PHOTO : PhotoType.GROUP;
  }

  @Override
  protected boolean isGroupSyasyoku() {
    return true;
  }
}
