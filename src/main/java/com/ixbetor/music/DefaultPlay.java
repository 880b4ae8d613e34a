/*
 * A plain holder for the item the app plays first, as the init data names it: its default id, its
 * item id, and its name and type, the type both as text and as a code.
 */
package com.ixbetor.music;

/**
 * What the app plays first, as the init data names it.
 */
public class DefaultPlay {

	private long DefaultId;
	private long ItemId;
	private String ItemName;
	private String ItemType;
	private int ItemTypeCode;

	public void setDefaultId(long defaultId) {
		DefaultId = defaultId;
	}
	public long getItemId() {
		return ItemId;
	}
	public void setItemId(long itemId) {
		ItemId = itemId;
	}
	public void setItemName(String itemName) {
		ItemName = itemName;
	}
	public void setItemType(String itemType) {
		ItemType = itemType;
	}
	public void setItemTypeCode(int itemTypeCode) {
		ItemTypeCode = itemTypeCode;
	}
}
