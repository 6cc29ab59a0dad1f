/*
 * Holds one gift list entry's id, game, name, content and icon as strings, each with a getter and
 * setter and no checks.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

// 礼包列表的一条
public class Gift {
	/**
	 * The gift's id as text; nothing here checks it or makes it unique.
	 */
	private String giftId;
	private String gameName;
	private String giftName;
	private String content;
	private String icon;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
