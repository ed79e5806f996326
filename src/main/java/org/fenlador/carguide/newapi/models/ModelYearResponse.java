/*
 * Holds one model year's year, make and model, and builds gallery items from that year's videos
 * and images for display. The list and map stay null until setVideosList and setImages receive
 * usable input, so every getter and has-check first tests for null. Images are grouped by body
 * type, with each group sorted, and videos are filtered and then sorted. The two display-name
 * methods join the year, make and model names and skip any part that is missing.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.newapi.utils.Utils;
import org.fenlador.carguide.objects.GalleryItem;
import org.fenlador.carguide.objects.Video;

public class ModelYearResponse implements Serializable {

	/**
	 * Maps each body type to its sorted gallery items. It stays null until setImages gets a
	 * non-null image list, and after that call it may be empty.
	 */
	private HashMap<String, List<GalleryItem>> mImagesByBodyType;
	private List<GalleryItem> mVideoItems;

	private Response response;

	/**
	 * A null or empty list returns early and leaves any earlier mVideoItems in place, while any
	 * other list replaces them. A video is skipped when it has no sources or fails
	 * isValidVideoType, so the result can be empty and hasVideos then reports false.
	 */
	public void setVideosList(List<Video> videos) {
		if (videos == null || videos.isEmpty()) {
			return;
		}
		mVideoItems = new ArrayList<>();
		for (Video video : videos) {
			if (video.sources == null || video.sources.isEmpty()) {
				continue;
			}
			if (!video.isValidVideoType()) {
				continue;
			}
			// Sorts the Video's own sources list in place, in reverse natural order, before the
			// gallery item keeps a reference to the video.
			Collections.sort(video.sources, Collections.reverseOrder());
			GalleryItem galleryItem = new GalleryItem();
			galleryItem.isVideo = true;
			galleryItem.imageUrl = video.getThumbnail();
			galleryItem.video = video;
			galleryItem.videoPosition = Utils.getVideoPosition(video);
			mVideoItems.add(galleryItem);
		}
		Collections.sort(mVideoItems);
	}

	public void setImages(ImagesResponse imagesResponse) {
		if (imagesResponse == null || imagesResponse.getImages() == null) {
			return;
		}
		// A new map replaces the old one on every call, so images from an earlier call do not
		// carry over.
		mImagesByBodyType = new HashMap<>();
		for (CarImage carImage : imagesResponse.getImages()) {
			if (carImage.hasImage() && carImage.hasBodyTypes()) {
				GalleryItem galleryItem = new GalleryItem();
				galleryItem.imageUrl = carImage.getImageLinkForCurrentScreenDPWidth();
				galleryItem.isVideo = false;
				galleryItem.imageLargeUrl = carImage.getImageLinkForFullScreen();
				galleryItem.imageOriginalPath = carImage.getOriginalImageLink();
				galleryItem.imageFileName = carImage.getImageFileName();
				// One GalleryItem instance is shared by every body-type list it joins. contains
				// relies on GalleryItem.equals, so an equal item already in a group is skipped for
				// that group only.
				for (String bodyType : carImage.getBodyTypes()) {
					List<GalleryItem> galleryItems = mImagesByBodyType.get(bodyType);
					if (galleryItems == null) {
						galleryItems = new ArrayList<>();
					}
					if (galleryItems.contains(galleryItem)) {
						continue;
					}
					galleryItems.add(galleryItem);
					// The map entry is written only after an item is added, so a body type never
					// maps to an empty list.
					mImagesByBodyType.put(bodyType, galleryItems);
				}
			}
		}
		for (String bodyType : mImagesByBodyType.keySet()) {
			Collections.sort(mImagesByBodyType.get(bodyType));
		}
	}

	/**
	 * Returns null before setImages has run. Otherwise it returns a sorted copy of the keys, and
	 * changing that copy leaves the map untouched.
	 */
	public List<String> getBodyTypes() {
		if (mImagesByBodyType == null) {
			return null;
		}
		List<String> bodyTypes = new ArrayList<>(mImagesByBodyType.keySet());
		Collections.sort(bodyTypes);
		return bodyTypes;
	}

	public boolean hasImages() {
		return mImagesByBodyType != null && !mImagesByBodyType.isEmpty();
	}

	public boolean hasBodyTypes() {
		return hasImages() && getBodyTypes() != null && !getBodyTypes().isEmpty();
	}

	public boolean hasVideos() {
		return mVideoItems != null && !mVideoItems.isEmpty();
	}

	public List<GalleryItem> getImagesByBodyType(String bodyType) {
		return mImagesByBodyType != null ? mImagesByBodyType.get(bodyType) : null;
	}

	public List<GalleryItem> getVideoItems() {
		return mVideoItems;
	}

	public ModelYear getModelYear() {
		return response != null ? response.modelYear : null;
	}

	public Make getMake() {
		return response != null ? response.make : null;
	}

	public Model getModel() {
		return response != null ? response.model : null;
	}

	/**
	 * Each missing or non-positive part is dropped, and trim removes the leading space it would
	 * leave. For example, a year of 0 with make "X" and model "Y" builds " X Y" and returns "X Y".
	 */
	public String getComposedModelDisplayName() {
		if (response == null) {
			return "";
		}
		String displayName = "";
		if (response.modelYear != null && response.modelYear.getYear() > 0) {
			displayName += "" + response.modelYear.getYear();
		}
		if (response.make != null && StringUtils.isNotEmpty(response.make.getMakeName())) {
			displayName += " "  + response.make.getMakeName();
		}
		if (response.model != null && StringUtils.isNotEmpty(response.model.getModelName())) {
			displayName += " " + response.model.getModelName();
		}
		return displayName.trim();
	}

	/**
	 * A missing make or model, or a missing name, becomes a blank.
	 */
	public String getMakeModelDisplayName() {
		if (response == null) {
			return "";
		}
		// With a null make and a model named "Y", the format gives " Y", which trim turns into
		// "Y".
		return String.format(Locale.US, "%s %s",
				response.make != null ? StringUtils.defaultString(response.make.getMakeName()) : "",
				response.model != null ? StringUtils.defaultString(response.model.getModelName()) : "")
				.trim();
	}

	/**
	 * Carries the three values that the getters and display names read, and any of them may be
	 * null.
	 */
	@SuppressWarnings("unused")
	private class Response implements Serializable {
		private ModelYear modelYear;
		private Make make;
		private Model model;
	}
}
