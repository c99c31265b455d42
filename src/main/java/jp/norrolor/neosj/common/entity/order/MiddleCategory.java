/*
 * A category within an order that belongs to one Order and one PhotoType and owns an ordered list
 * of SubEvents, which it can create, insert with a re-pointed parent, or reorder; construction
 * fills the list so these methods can use it.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.ArrayList;
import java.util.List;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.util.ListUtils;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@ToString(of = {"photoType", "seq", "name", "subEventList"})
@EqualsAndHashCode
public class MiddleCategory implements DatFileEntity {

	private static final long serialVersionUID = 1L;

	@NonNull @Getter final Order order;
	@NonNull @Getter final PhotoType photoType;

	@Getter @Setter
	private int seq;

	@Getter @Setter @NonNull
	private String name;

	@Getter @Setter(AccessLevel.PRIVATE) @NonNull
	private List<SubEvent> subEventList;

	MiddleCategory(Order order, PhotoType photoType) {
		this.order = order;
		this.photoType = photoType;
		fillNonNullFields();
	}

	@Override
	public void fillNonNullFields() {
		// Passes the current list and a fresh empty list to nvl, then has each SubEvent fill its
		// own fields.
		setSubEventList(nvl(subEventList, new ArrayList<>()));

		for (SubEvent se : this.subEventList) {
			se.fillNonNullFields();
		}
	}

	public SubEvent addSubEvent() {
		SubEvent subEvent = new SubEvent(this);
		subEventList.add(subEvent);
		return subEvent;
	}

	// Points the sub-event's parent at this category before inserting it; an index outside zero to
	// the list size makes List.add throw.
	public void addSubEvent(int index, SubEvent subEvent) {
		subEvent.setMiddleCategory(this);
		subEventList.add(index, subEvent);
	}

	public void moveSubEventIndex(int fromIndex, int toIndex) {
		ListUtils.moveIndex(subEventList, fromIndex, toIndex);
	}

}
