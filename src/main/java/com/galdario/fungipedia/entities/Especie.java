/*
 * Holds one species record: names, taxonomy ranks, descriptive text, favourite and look-alike
 * flags, an edibility code and image references. The edibility code drives three parallel lookups
 * that turn it into a small drawable, a full drawable and a string resource id. The thumbnail and
 * gallery are not set from outside. They are loaded on first request through ImagesManager using
 * the id, so setId must come before getImage or getGallery. getGallery can also fill the thumbnail
 * from its first entry when none was loaded.
 */
package com.galdario.fungipedia.entities;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.managers.ImagesManager;

import java.util.Date;

public class Especie {
	
	private Integer id;
	private Date accessDate;
	private String name;
	private String author;
	private String commonNames;
	private String synonymous;
	private String synonymousAuthor;
	/**
	 * Code that the edibility lookups compare exactly against nine values; it must be non-null
	 * before any of them runs.
	 */
	private String edibility;
	private Boolean favorite;
	private String description;
	private String subDivision;
	private String primaryClass;
	private String subClass;
	private String order;
	private String family;
	/**
	 * Starts null and is filled lazily by getImage or getGallery; an empty string marks a species
	 * whose gallery had no entries.
	 */
	private String image;
	private String[] gallery;
	private Boolean haveConfusions;

	public Integer getId() {
		return id;
	}

	public void setId(Integer value) {
		this.id = value;
	}

	public Date getAccessDate() {
		return accessDate;
	}

	public void setAccessDate(Date value) {
		this.accessDate = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String value) {
		this.author = value;
	}

	public String getCommonNames() {
		return commonNames;
	}

	public void setCommonNames(String value) {
		this.commonNames = value;
	}

	public String getSynonymous() {
		return synonymous;
	}

	public void setSynonymous(String value) {
		this.synonymous = value;
	}

	public String getSynonymousAuthor() {
		return synonymousAuthor;
	}

	public void setSynonymousAuthor(String value) {
		this.synonymousAuthor = value;
	}

	public String getEdibility() {
		return edibility;
	}

	public void setEdibility(String value) {
		this.edibility = value;
	}

	/**
	 * Uses the same nine-way exact match as getEdibilityIcon but returns the comestibilidad_48
	 * drawables. Unmatched codes get comestibilidad_48_sin_valor, and a null code throws
	 * NullPointerException.
	 */
	public int getEdibilityIconSmall() {
		return this.edibility.equals("toxica") ? R.drawable.comestibilidad_48_toxica :
			this.edibility.equals("mortal") ? R.drawable.comestibilidad_48_mortal :
				this.edibility.equals("no-comestible") ? R.drawable.comestibilidad_48_no_comestible :
					this.edibility.equals("comestible") ? R.drawable.comestibilidad_48_comestible :
						this.edibility.equals("comestible-precaucion") ? R.drawable.comestibilidad_48_comestible_precaucion :
							this.edibility.equals("buen-comestible") ? R.drawable.comestibilidad_48_buen_comestible :
								this.edibility.equals("buen-comestible-precaucion") ? R.drawable.comestibilidad_48_buen_comestible_precaucion :
									this.edibility.equals("excelente-comestible") ? R.drawable.comestibilidad_48_excelente_comestible :
										this.edibility.equals("excelente-comestible-precaucion") ? R.drawable.comestibilidad_48_excelente_comestible_precaucion :
											R.drawable.comestibilidad_48_sin_valor;
	}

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
	 * Returns the string resource for the code, testing the codes in the same order as the two
	 * icon lookups. All three chains must list the same codes to keep label and icons consistent.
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

	/**
	 * Returns the boxed field, so it is null until setFavorite runs; unboxing it in a condition
	 * would then throw.
	 */
	public Boolean isFavorite() {
		return this.favorite;
	}

	public void setFavorite(Boolean value) {
		this.favorite = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getSubDivision() {
		return subDivision;
	}

	public void setSubDivision(String value) {
		this.subDivision = value;
	}

	public String getPrimaryClass() {
		return primaryClass;
	}

	public void setPrimaryClass(String value) {
		this.primaryClass = value;
	}

	public String getSubClass() {
		return subClass;
	}

	public void setSubClass(String value) {
		this.subClass = value;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String value) {
		this.order = value;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String value) {
		this.family = value;
	}

	/**
	 * Looks up the thumbnail only while the field is null. Once a value is stored, including the
	 * empty string set by getGallery, later calls return it without another lookup.
	 */
	public String getImage() {
		if (this.image == null)
			this.image = ImagesManager.getEspecieThumbnail(this.id);
		return image;
	}

	/**
	 * Loads the gallery once by id and caches it in the field.
	 */
	public String[] getGallery() {
		if (this.gallery == null){
			this.gallery = ImagesManager.getEspecieGallery(this.id);
			// When no thumbnail has been loaded yet, the first gallery image stands in for it.
			// With an empty gallery the image becomes "", which the image fragments treat as no
			// picture. If getImage ran first, its thumbnail is kept.
			if (this.image == null){
				if (this.gallery.length > 0)
					this.image = this.gallery[0];
				else
					this.image = "";
			}
		}
		return gallery;
	}

	public Boolean haveConfusions() {
		return haveConfusions;
	}

	public void setHaveConfusions(Boolean value) {
		this.haveConfusions = value;
	}

	/**
	 * Returns the name alone, so wherever the object is turned into text it shows the species
	 * name.
	 */
	@Override
	public String toString() {
		return this.name;
	}

}
