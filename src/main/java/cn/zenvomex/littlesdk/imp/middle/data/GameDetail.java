/*
 * Holds one game's details as plain strings, each filled by its setter and read by its getter;
 * nothing is parsed or checked here.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

// 游戏详情
public class GameDetail {
	private String id;
	private String gameName;
	private String icon;
	private String gameType;
	private String tags;
	/**
	 * Kept as text as received, so any size arithmetic needs parsing first.
	 */
	private String fileSize;
	private String language;
	/**
	 * Filled by setScore, unlike gameScore below, which has no setter and stays at its initial
	 * value.
	 */
	private String score;
	private String desc;
	/**
	 * Address handed on as given; this class does not check it.
	 */
	private String downloadUrl;
	// 接口不给积分, 显示为空
	private String gameScore = "";

	public void setId(String id) {
		this.id = id;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getGameScore() {
		return gameScore;
	}
}
