/*
 * Keeps an observable list of progress rows. Sub-event rows are grouped by middle category, and
 * each photo row sits in its sub-event's block. New rows are inserted right after the last
 * contiguous row of their group. updateStatus finds a photo's row by instance identity and passes
 * it the success flag.
 */
package jp.norrolor.neosj.feature.tableView.servise;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.feature.tableView.SubEventProgressStatusTableProperty;

import lombok.NonNull;

public class SubEventProgressStatusTableService {
    private ObservableList<SubEventProgressStatusTableProperty> rows =
        FXCollections.observableArrayList();

    public void addSubEventRow(SubEvent subEvent) {
        final int index = getLastIndexOfMiddleCategory(subEvent.getMiddleCategory()) + 1;

        rows.add(index, new SubEventProgressStatusTableProperty(subEvent));
    }

    public void addOrderPhotoRow(OrderPhotoInfo photoInfo) {
        final int index = getLastIndexOfSubEvent(photoInfo.getSubEvent()) + 1;

        rows.add(index, new SubEventProgressStatusTableProperty(photoInfo));
    }

    /**
     * Expects a row to have been added already for this exact photo info instance, since the
     * lookup result is used directly.
     */
    public void updateStatus(OrderPhotoInfo photoInfo, boolean isSuccess) {
        SubEventProgressStatusTableProperty row = getRow(photoInfo);
        row.updateStatus(isSuccess);
    }

    private SubEventProgressStatusTableProperty getRow(OrderPhotoInfo photoInfo) {
        return rows.stream()
            .filter(row -> row.getPhotoInfo() == photoInfo)
            .findFirst()
            .orElse(null);
    }

    /**
     * Returns the index of the last row in the first contiguous run whose sub-event has this
     * middle category, or size minus one when none matches. With rows [A, A, B] and category A,
     * the loop breaks at index 2 and returns 1, so the new row goes in at 2. For an absent
     * category it returns 2 and the row is appended; on an empty list it returns -1, giving index
     * 0.
     */
    private int getLastIndexOfMiddleCategory(@NonNull MiddleCategory middleCategory) {
        boolean isExists = false;
        int index = 0;
        for(SubEventProgressStatusTableProperty row : rows) {
            if(row.getSubEvent().getMiddleCategory() == middleCategory) {
                isExists = true;
            } else if(isExists) {
                break;
            }
            index++;
        }
        return index - 1;
    }

    /**
     * Uses the same contiguous-run scan, matched on the sub-event instance itself.
     */
    private int getLastIndexOfSubEvent(SubEvent subEvent) {
        boolean isExists = false;
        int index = 0;
        for(SubEventProgressStatusTableProperty row : rows) {
            if(row.getSubEvent() == subEvent) {
                isExists = true;
            } else if(isExists) {
                break;
            }
            index++;
        }
        return index - 1;
    }

    public ObservableList<SubEventProgressStatusTableProperty> getRows() {
        return rows;
    }
}
