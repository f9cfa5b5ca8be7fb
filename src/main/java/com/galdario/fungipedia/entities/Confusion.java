/*
 * Holds one look-alike entry tied to a species, with its name, author, description, edibility code
 * and an image reference, and turns the edibility code into Android resource ids for display.
 * Values come in through the setters. getEdibilityIcon and getEdibilityText read the stored code,
 * so setEdibility must have been called with a non-null value before either of them runs.
 */
package com.galdario.fungipedia.entities;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.managers.ImagesManager;

public class Confusion {

	private Integer id;
	private Integer especieId;
	private Integer confusionId;
	private String confusionName;
	private String author;
	/**
	 * Lowercase hyphenated code that the two edibility lookups compare exactly; any other text
	 * falls through to the sin_valor resources.
	 */
	private String edibility;
	private String description;
	private String image;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer value) {
		this.id = value;
	}

	public Integer getEspecieId() {
		return especieId;
	}

	public void setEspecieId(Integer value) {
		this.especieId = value;
	}

	public Integer getConfusionId() {
		return confusionId;
	}

	public void setConfusionId(Integer value) {
		this.confusionId = value;
	}

	public String getConfusionName() {
		return confusionName;
	}

	public void setConfusionName(String value) {
		this.confusionName = value;
	}
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String value) {
		this.author = value;
	}

	public String getEdibility() {
		return edibility;
	}

	public void setEdibility(String value) {
		this.edibility = value;
	}

	/**
	 * Tests the code against nine values with exact, case-sensitive equals and returns the first
	 * matching drawable id: "mortal" gives comestibilidad_mortal, while "Mortal" or an empty
	 * string gives comestibilidad_sin_valor. A null code throws NullPointerException on the first
	 * equals call.
	 */
	public int getEdibilityIcon() {
		return this.edibility.equals("toxica") ? R.drawable.comestibilidad_toxica :
			this.edibility.equals("mortal") ? R.drawable.comestibilidad_mortal :
				this.edibility.equals("no-comestible") ? R.drawable.comestibilidad_no_comestible :
					this.edibility.equals("comestible") ? R.drawable.comestibilidad_comestible :
						this.edibility.equals("comestible-precaucion") ? R.drawable.comestibilidad_comestible_precaucion :
							this.edibility.equals("buen-comestible") ? R.drawable.comestibilidad_buen_comestible :
								this.edibility.equals("buen-comestible-precaucion") ? R.drawable.comestibilidad_buen_comestible_precaucion :
									this.edibility.equals("excelente-comestible") ? R.drawable.comestibilidad_excelente_comestible :
										this.edibility.equals("excelente-comestible-precaucion") ? R.drawable.comestibilidad_excelente_comestible_precaucion :
											R.drawable.comestibilidad_sin_valor;
	}

	/**
	 * Tests the same nine codes in the same order as getEdibilityIcon but returns a string
	 * resource id, so a code added to one chain must also be added to the other to keep icon and
	 * label in step.
	 */
	public int getEdibilityText() {
		return this.edibility.equals("toxica") ? R.string.comestibilidad_toxica :
			this.edibility.equals("mortal") ? R.string.comestibilidad_mortal :
				this.edibility.equals("no-comestible") ? R.string.comestibilidad_no_comestible :
					this.edibility.equals("comestible") ? R.string.comestibilidad_comestible :
						this.edibility.equals("comestible-precaucion") ? R.string.comestibilidad_comestible_precaucion :
							this.edibility.equals("buen-comestible") ? R.string.comestibilidad_buen_comestible :
								this.edibility.equals("buen-comestible-precaucion") ? R.string.comestibilidad_buen_comestible_precaucion :
									this.edibility.equals("excelente-comestible") ? R.string.comestibilidad_excelente_comestible :
										this.edibility.equals("excelente-comestible-precaucion") ? R.string.comestibilidad_excelente_comestible_precaucion :
											R.string.comestibilidad_sin_valor;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Stores what ImagesManager.getConfusion returns for the given value, not the value itself, so
	 * getImage hands back that converted form.
	 */
	public void setImage(String value) {
		this.image = ImagesManager.getConfusion(value);
	}

}
