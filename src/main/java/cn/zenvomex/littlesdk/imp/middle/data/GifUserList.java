/*
 * Holds one redeemed gift's name, code and address as strings, set and read through plain
 * accessors.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

// 用户已兑换的礼包
public class GifUserList {
	private String name;
	private String code;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
