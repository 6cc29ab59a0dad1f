/*
 * Holds one entry of the more-games list as strings: name, icon, content and type through
 * accessors, and url and download as public fields.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

// 更多游戏的一条; MoreGame 直接读 url 和 download
public class MoreGameList {
	/**
	 * Public with setters but no getters; readers use the fields directly.
	 */
	public String url;
	public String download;
	private String name;
	private String icon;
	private String content;
	private String type;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
