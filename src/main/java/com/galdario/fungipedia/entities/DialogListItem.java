package com.galdario.fungipedia.entities;

/**
 * A row of the list dialogs. The value is a string the callers parse (ids, counts, ranges).
 */
public class DialogListItem {

	private String text;
	private String value;
	private int imageResource;
	private String imagePath;

	public String getText() {
		return text;
	}

	public void setText(String value) {
		this.text = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 0 when the item has no drawable.
	 */
	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int value) {
		this.imageResource = value;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String value) {
		this.imagePath = value;
	}

}
