/*
 * Mutable holder for app configuration: version data, several URLs, update flags and message,
 * karaoke and singer details, a nested Tags object with keyword lists and defaults for each
 * source, and a list of YouTube keys. Fields are read and written only through plain getters and
 * setters, and no method checks values or links them to one another. List getters return the
 * stored ArrayList itself, so changes made through the returned list reach this object.
 */
package vn.os.remotehd.v2.model;

import java.util.ArrayList;

public class AppConfig {
	public static final int IS_UPDATE = 1;
	public static final int IS_FORCE_UPDATE = 2;
	/**
	 * Tags is an inner, non-static class, so code outside AppConfig needs an enclosing instance to
	 * build one, as in config.new Tags(youtube, soundcloud).
	 */
	public class Tags {
		private ArrayList<String> youtube;

		private ArrayList<String> soundcloud;

		private String soundcloudDefault;

		private String youtubeDefault;
		private ArrayList<String> mixcloud;
		/**
		 * Unlike soundcloudDefault and youtubeDefault, this name uses an underscore, so a mapper
		 * that binds by field name expects a key in a different style for it.
		 */
		private String mixcloud_default;

		/**
		 * Only the YouTube and SoundCloud lists are set here; both default strings and the
		 * Mixcloud fields stay null until their setters are called.
		 */
		public Tags(ArrayList<String> youtube, ArrayList<String> soundcloud) {
			this.youtube = youtube;
			this.soundcloud = soundcloud;
		}

		public ArrayList<String> getYoutube() {
			return youtube;
		}

		public void setYoutube(ArrayList<String> youtube) {
			this.youtube = youtube;
		}

		public ArrayList<String> getSoundcloud() {
			return soundcloud;
		}

		public void setSoundcloud(ArrayList<String> soundcloud) {
			this.soundcloud = soundcloud;
		}

		public String getSoundcloudDefault() {
			return soundcloudDefault;
		}

		public void setSoundcloudDefault(String soundcloudDefault) {
			this.soundcloudDefault = soundcloudDefault;
		}

		public String getYoutubeDefault() {
			return youtubeDefault;
		}

		public void setYoutubeDefault(String youtubeDefault) {
			this.youtubeDefault = youtubeDefault;
		}

		public  ArrayList<String> getMixcloud() {
			return mixcloud;
		}

		public void setMixcloud( ArrayList<String> mixcloud) {
			this.mixcloud = mixcloud;
		}

		public String getMixcloud_default() {
			return mixcloud_default;
		}

		public void setMixcloud_default(String mixcloud_default) {
			this.mixcloud_default = mixcloud_default;
		}
	}

	/**
	 * Fields without a modifier are package-private, so other classes in this package can read and
	 * write them directly without going through the setters.
	 */
	int versionCode;

	String versionName;

	int irv;

	String wapUrl;

	String helpUrl;

	String tosUrl;

	String paymentUrl;

	String accountUrl;

	private int update;

	private String updateMessage;

	private String updateLink;

	int karaokeEnable;

	String karaokeId;

	String singerName;

	String singerAvatar;

	String karaokeSingerid;

	/**
	 * Held apart from update; nothing here derives one from the other.
	 */
	private int force_update;
	private Tags tags;
	/**
	 * A flat list kept beside the per-source lists in Tags, not inside Tags.
	 */
	private ArrayList<String> youtube_keys;
	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public void setUpdateMessage(String updateMessage) {
		this.updateMessage = updateMessage;
	}

	public String getUpdateLink() {
		return updateLink;
	}

	public void setUpdateLink(String updateLink) {
		this.updateLink = updateLink;
	}

	public String getAccountUrl() {
		return accountUrl;
	}

	public void setAccountUrl(String accountUrl) {
		this.accountUrl = accountUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getIrv() {
		return irv;
	}

	public void setIrv(int irv) {
		this.irv = irv;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public String getTosUrl() {
		return tosUrl;
	}

	public void setTosUrl(String tosUrl) {
		this.tosUrl = tosUrl;
	}

	public int getKaraokeEnable() {
		return karaokeEnable;
	}

	public void setKaraokeEnable(int karaokeEnable) {
		this.karaokeEnable = karaokeEnable;
	}

	public String getKaraokeId() {
		return karaokeId;
	}

	public void setKaraokeId(String karaokeId) {
		this.karaokeId = karaokeId;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSingerAvatar() {
		return singerAvatar;
	}

	public void setSingerAvatar(String singerAvatar) {
		this.singerAvatar = singerAvatar;
	}

	public String getKaraokeSingerid() {
		return karaokeSingerid;
	}

	public void setKaraokeSingerid(String karaokeSingerid) {
		this.karaokeSingerid = karaokeSingerid;
	}

	public int getForce_update() {
		return this.force_update;
	}
	public void setForce_update(int force_update){
		this.force_update = force_update;
	}

	public Tags getTags() {
		return tags;
	}

	public void setTags(Tags tags) {
		this.tags = tags;
	}

	public ArrayList<String> getYoutube_keys() {
		return youtube_keys;
	}

	public void setYoutube_keys(ArrayList<String> youtube_keys) {
		this.youtube_keys = youtube_keys;
	}

	/**
	 * Lists the scalar fields only; force_update, tags and youtube_keys are left out of the text.
	 */
	@Override
	public String toString() {
		return "AppConfig [versionCode=" + versionCode + ", versionName="
				+ versionName + ", irv=" + irv + ", wapUrl=" + wapUrl
				+ ", helpUrl=" + helpUrl + ", tosUrl=" + tosUrl
				+ ", paymentUrl=" + paymentUrl + ", accountUrl=" + accountUrl
				+ ", update=" + update + ", updateMessage=" + updateMessage
				+ ", updateLink=" + updateLink + ", karaokeEnable="
				+ karaokeEnable + ", karaokeId=" + karaokeId + ", singerName="
				+ singerName + ", singerAvatar=" + singerAvatar
				+ ", karaokeSingerid=" + karaokeSingerid + "]";
	}

}
