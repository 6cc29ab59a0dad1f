/*
 * Holds one redeemable gift's id, name, icon, content, cost and remaining count, all as strings.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

// 钱包里可兑换的礼包
public class GiftList {
	private String id;
	private String name;
	private String icon;
	private String content;
	/**
	 * Cost and the left count are text, so comparing or subtracting them needs parsing first, e.g.
	 * "10" and "3".
	 */
	private String cost;
	private String left;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}
}
