/*
 * Serializable singer record with id, names, counts, flags and ordering, filled either field by
 * field or through the all-argument constructor.
 */
package vn.os.remotehd.v2.model;

import java.io.Serializable;

/**
 * BaseModel does not implement Serializable, so Java serialization skips extraData and restores it
 * through BaseModel's no-argument constructor. This leaves it null until getExtraData creates an
 * empty map.
 */
public class Singer extends BaseModel implements Serializable {

	int id;
	String name;
	String nameAlias;
	int gender;
	int songCount;
	int hotHit;
	/**
	 * Under the underscore naming policy of BaseModel.newGson this field maps to the key q_index,
	 * as nameAlias maps to name_alias and songCount to song_count.
	 */
	String qIndex;
	int hasPic;
	int locationId;
	int ordering;

	public Singer() {
	}

	/**
	 * Arguments are assigned in declaration order with no checks; null names are kept as given.
	 */
	public Singer(int id, String name, String nameAlias, int gender,
			int songCount, int hotHit, String qIndex, int hasPic,
			int locationId, int ordering) {
		super();
		this.id = id;
		this.name = name;
		this.nameAlias = nameAlias;
		this.gender = gender;
		this.songCount = songCount;
		this.hotHit = hotHit;
		this.qIndex = qIndex;
		this.hasPic = hasPic;
		this.locationId = locationId;
		this.ordering = ordering;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameAlias() {
		return nameAlias;
	}

	public void setNameAlias(String nameAlias) {
		this.nameAlias = nameAlias;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getSongCount() {
		return songCount;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	public int getHotHit() {
		return hotHit;
	}

	public void setHotHit(int hotHit) {
		this.hotHit = hotHit;
	}

	public String getqIndex() {
		return qIndex;
	}

	public void setqIndex(String qIndex) {
		this.qIndex = qIndex;
	}

	public int getHasPic() {
		return hasPic;
	}

	public void setHasPic(int hasPic) {
		this.hasPic = hasPic;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

}
