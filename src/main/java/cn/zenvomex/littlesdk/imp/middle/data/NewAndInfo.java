/*
 * Holds one news list entry's id, title, content, creation date and detail address as strings.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

// 新闻列表的一条
public class NewAndInfo {
	private String id;
	private String title;
	private String content;
	/**
	 * Kept as received text; no date parsing or ordering happens here.
	 */
	private String createDate;
	private String detailUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
