/*
 * Holds one saved setal: a name, the species it belongs to, a zone, optional coordinates, comments
 * and a favourite flag. Two getters derive values from this state: the thumbnail path is looked up
 * through ImagesManager by id, and the map position is built from the two coordinates.
 */
package com.galdario.fungipedia.entities;

import com.galdario.fungipedia.managers.ImagesManager;
import com.google.android.gms.maps.model.LatLng;

/**
 * Latitude and longitude stay null until a position is captured.
 */
public class Setal {

	private Integer id;
	private String name;
	private String especieName;
	/**
	 * The species is kept both as an id and as a display name, and the setters are independent, so
	 * a caller changing one must set the other too.
	 */
	private Integer especieId;
	private String zone;
	private Double latitude;
	private Double longitude;
	private String comments;
	private Boolean favorite;

	public Integer getId() {
		return id;
	}

	public void setId(Integer value) {
		this.id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getEspecieName() {
		return especieName;
	}

	public void setEspecieName(String value) {
		this.especieName = value;
	}

	public Integer getEspecieId() {
		return especieId;
	}

	public void setEspecieId(Integer value) {
		this.especieId = value;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String value) {
		this.zone = value;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double value) {
		this.latitude = value;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double value) {
		this.longitude = value;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String value) {
		this.comments = value;
	}

	public Boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(Boolean value) {
		this.favorite = value;
	}

	/**
	 * Path of the setal's thumbnail, or "" when it has no photos.
	 */
	public String getImage() {
		return ImagesManager.getSetalThumbnail(this.id);
	}

	/**
	 * Unboxes both Double fields, so a position must have been captured first: if either
	 * coordinate is still null, this throws NullPointerException.
	 */
	public LatLng getPosition() {
		return new LatLng(latitude, longitude);
	}

}
