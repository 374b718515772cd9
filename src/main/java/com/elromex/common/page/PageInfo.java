package com.elromex.common.page;

import com.elromex.common.utils.DecimalUtil;

/**
 * The page an action shows, left on the value stack under "page" for PageTag.
 */
public class PageInfo {
	/**
	 * Page numbers start at 1; PageTag links no page 0.
	 */
	private int currentPageNo; // 当前页
	private int pageSize; // 每页记录数
	private int totalCount; // 总记录数

	public int getCurrentPageNo() {
		return currentPageNo;
	}

	public void setCurrentPageNo(int currentPageNo) {
		this.currentPageNo = currentPageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * 总页数: the count divided by the page size, rounded up.
	 */
	public int getTotalPage() {
		// For example, 35 rows at 10 per page give 4 pages.
		return DecimalUtil.changeToMaxInteger(totalCount, pageSize);
	}
}
