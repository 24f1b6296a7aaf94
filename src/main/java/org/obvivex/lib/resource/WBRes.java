package org.obvivex.lib.resource;

/**
 * A resource and where it is found.
 */
public class WBRes {
	/**
	 * ASSERT marks fonts bundled in assets, and ONLINE marks ones fetched to a file.
	 */
	public enum LocationType {
		ASSERT, ONLINE
	}

	private final LocationType locationType;

	public WBRes(LocationType locationType) {
		this.locationType = locationType;
	}

	public LocationType getLocationType() {
		return locationType;
	}
}
