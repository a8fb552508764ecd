/*
 * Holds the top level of a region tree. Each ListEntity carries its own child list, so a caller
 * walks the tree by recursing into getList until a node's list is null or empty.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Regions of a city as a tree.
 */
public class RegionalModelData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -3883969978131042479L;
	private List<ListEntity> list;

	public List<ListEntity> getList() {
		return list;
	}

	/**
	 * A region (id, name, as a filter entry) and the regions under it; id "-1" stands for no limit.
	 */
	public static class ListEntity extends HotelFilterModelData.Entity {
		private static final long serialVersionUID = 3457843413590315527L;
		private List<ListEntity> list;

		public List<ListEntity> getList() {
			return list;
		}
	}
}
