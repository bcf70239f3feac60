/*
 * Holds one song record as plain fields: ids, names and aliases for the song and up to three
 * singers, catalogue values, and local and ordering flags. Instances are filled through one of
 * three constructors or through the setters, with no checks. The class is Serializable with a
 * fixed serialVersionUID. equals compares only the id and the exact runtime class.
 */
package vn.os.remotehd.v2.model;

import java.io.Serializable;

public class Song extends BaseModel implements Serializable{

	/**
	 * Java serialization compares this value when reading a stored or transmitted Song. Keeping it
	 * fixed lets compatible field changes still deserialize, while a changed value makes old data
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8146867991997314531L;
	
	/**
	 * Values for the type field. type starts as IS_LOCAL and no constructor changes it, so only
	 * setType can make it IS_NOT_LOCAL.
	 */
	public static final int IS_LOCAL = 1;
	public static final int IS_NOT_LOCAL = 0;
	int type= IS_LOCAL;
	
	int id;
	String name;
	String nameAlias;
	int catId;
	int lyricId;
	int singerId;
	int singerId2;
	int singerId3;
	String singerName;
	String singerAlias;
	String singerName2;
	String singerAlias2;
	String singerName3;
	String singerAlias3;
	
	int gender;
	int languageId;
	String mtvOrVcd;
	int lengthes;
	String qIndex;
	int stroke;
	int volume;
	String date;
	
	/**
	 * Set independently of type; nothing in this class keeps the two fields in step.
	 */
	int local;
	int converted;
	int ordering;
	String link;
	String id2;
	
	/**
	 * Leaves every int at 0 and every String at null, with type still IS_LOCAL.
	 */
	public Song() {
		
	}
	
	/**
	 * Sets only id, name, singerName and local. Every other field keeps its default, for example
	 * nameAlias null and catId 0.
	 */
	public Song(int id, String name, String singerName, int local) {
		this.id = id;
		this.name = name;
		this.singerName = singerName;
		this.local = local;
	}
	
	/**
	 * Sets every field except type, link and id2, which stay IS_LOCAL, null and null. Many
	 * adjacent parameters share a type, so swapped arguments still compile without error.
	 */
	public Song(int id, String name, String nameAlias,
			int catId, int lyricId, int singerId, int singerId2,
			int singerId3, String singerName, String singerAlias,
			String singerName2, String singerAlias2, String singerName3,
			String singerAlias3, int gender, int languageId,
			String mtvOrVcd, int lengthes, String qIndex, int stroke,
			int volume, String date, int local, int converted, int ordering) {
		super();
		this.id = id;
		this.name = name;
		this.nameAlias = nameAlias;
		this.catId = catId;
		this.lyricId = lyricId;
		this.singerId = singerId;
		this.singerId2 = singerId2;
		this.singerId3 = singerId3;
		this.singerName = singerName;
		this.singerAlias = singerAlias;
		this.singerName2 = singerName2;
		this.singerAlias2 = singerAlias2;
		this.singerName3 = singerName3;
		this.singerAlias3 = singerAlias3;
		this.gender = gender;
		this.languageId = languageId;
		this.mtvOrVcd = mtvOrVcd;
		this.lengthes = lengthes;
		this.qIndex = qIndex;
		this.stroke = stroke;
		this.volume = volume;
		this.date = date;
		this.local = local;
		this.converted = converted;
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
	public int getCatId() {
		return catId;
	}
	public void setCatId(int catId) {
		this.catId = catId;
	}
	public int getLyricId() {
		return lyricId;
	}
	public void setLyricId(int lyricId) {
		this.lyricId = lyricId;
	}
	public int getSingerId() {
		return singerId;
	}
	public void setSingerId(int singerId) {
		this.singerId = singerId;
	}
	public int getSingerId2() {
		return singerId2;
	}
	public void setSingerId2(int singerId2) {
		this.singerId2 = singerId2;
	}
	public int getSingerId3() {
		return singerId3;
	}
	public void setSingerId3(int singerId3) {
		this.singerId3 = singerId3;
	}
	public String getSingerName() {
		return singerName;
	}
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}
	public String getSingerAlias() {
		return singerAlias;
	}
	public void setSingerAlias(String singerAlias) {
		this.singerAlias = singerAlias;
	}
	public String getSingerName2() {
		return singerName2;
	}
	public void setSingerName2(String singerName2) {
		this.singerName2 = singerName2;
	}
	public String getSingerAlias2() {
		return singerAlias2;
	}
	public void setSingerAlias2(String singerAlias2) {
		this.singerAlias2 = singerAlias2;
	}
	public String getSingerName3() {
		return singerName3;
	}
	public void setSingerName3(String singerName3) {
		this.singerName3 = singerName3;
	}
	public String getSingerAlias3() {
		return singerAlias3;
	}
	public void setSingerAlias3(String singerAlias3) {
		this.singerAlias3 = singerAlias3;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getLanguageId() {
		return languageId;
	}
	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}
	public String getMtvOrVcd() {
		return mtvOrVcd;
	}
	public void setMtvOrVcd(String mtvOrVcd) {
		this.mtvOrVcd = mtvOrVcd;
	}
	public int getLengthes() {
		return lengthes;
	}
	public void setLengthes(int lengthes) {
		this.lengthes = lengthes;
	}
	public String getqIndex() {
		return qIndex;
	}
	public void setqIndex(String qIndex) {
		this.qIndex = qIndex;
	}
	public int getStroke() {
		return stroke;
	}
	public void setStroke(int stroke) {
		this.stroke = stroke;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getLocal() {
		return local;
	}
	public void setLocal(int local) {
		this.local = local;
	}
	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
	
	/**
	 * Two songs are equal when both are exactly Song (a subclass instance is never equal) and
	 * their ids match. Names and all other fields are ignored, so Song(5, "A", ...) equals Song(5,
	 * "B", ...).
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		
		if (o.getClass() != this.getClass()) {
			return false;
		}
		
		Song s = (Song) o;
		return s.getId() == id;
	}
	
	public int getType() {
		return type;
	}

	/**
	 * Accepts any int, with no check against IS_LOCAL or IS_NOT_LOCAL.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getId2() {
		return id2;
	}

	public void setId2(String id2) {
		this.id2 = id2;
	}
}
