/*
 * Carries the explore tab setup parsed from JSON: a banner list and an entry list, each made of
 * read-only nested items. A screen picks the action for each item from its type and link strings.
 */
package com.pelrirex.mansinthe.model.explore;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Explore tab setup: banners and entries.
 */
public class ExploreConfigModelData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -3789653224971259207L;
	private List<BannerEntity> banner;
	private List<ListEntity> list;

	public List<BannerEntity> getBanner() {
		return banner;
	}

	/**
	 * Entries stay in the order the server sent them; nothing here sorts or filters them.
	 */
	public List<ListEntity> getList() {
		return list;
	}

	/**
	 * A banner: type "0"/empty opens link in a web page, type "1" with sType "0" opens the custom-trip
	 * form.
	 */
	public static class BannerEntity extends JsonBaseModel implements Serializable {
		/**
		 * Each nested class declares its own serialVersionUID because each is serialized as a
		 * separate Serializable type.
		 */
		private static final long serialVersionUID = -2456034363923352087L;
		private String img;
		private String title;
		private String link;
		private String type;
		private String sType;

		public String getImg() {
			return img;
		}

		public String getTitle() {
			return title;
		}

		public String getLink() {
			return link;
		}

		public String getType() {
			return type;
		}

		/**
		 * The getter is named getSType, with a capital S, for the field sType.
		 */
		public String getSType() {
			return sType;
		}
	}

	/**
	 * An entry: a non-empty link opens in a web page, else type picks the screen.
	 */
	public static class ListEntity extends JsonBaseModel implements Serializable {
		private static final long serialVersionUID = -4373660913937531663L;
		private String title;
		private String subTitle;
		private String titleShort;
		private String icon;
		private String icon2;
		private String bgImg;
		/**
		 * Type and link are both strings, so compare them with equals rather than ==.
		 */
		private String type;
		private String link;

		public String getTitle() {
			return title;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public String getTitleShort() {
			return titleShort;
		}

		public String getIcon() {
			return icon;
		}

		public String getIcon2() {
			return icon2;
		}

		public String getBgImg() {
			return bgImg;
		}

		public String getType() {
			return type;
		}

		public String getLink() {
			return link;
		}
	}
}
