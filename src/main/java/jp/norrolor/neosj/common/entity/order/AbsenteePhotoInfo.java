/*
 * Photo info tied to an existing OrderPhotoInfo: the constructor reaches the owning Order through
 * that info's sub-event and middle category to build the superclass, and getSubEvent reads through
 * the same info rather than storing a sub-event of its own.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(of = {})
public class AbsenteePhotoInfo extends AbstractPhotoInfo {

    private static final long serialVersionUID = 1L;

    private final OrderPhotoInfo orderPhotoInfo;

    AbsenteePhotoInfo(OrderPhotoInfo orderPhotoInfo, File origFile) {
        super(orderPhotoInfo.getSubEvent().getMiddleCategory().getOrder(),
                origFile);

        this.orderPhotoInfo = orderPhotoInfo;

        this.fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {

    }

    @Override
    public SubEvent getSubEvent() {
        return this.orderPhotoInfo.getSubEvent();
    }
}
