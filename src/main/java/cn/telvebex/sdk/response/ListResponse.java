/*
 * Paged list reply that extends ErrorResponse with the current page, page count and total rows.
 * getResourceClass maps the keys totalRows, pagecount and currentPage onto these fields, on top of
 * the ErrorResponse attributes that the descriptor copies in.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.mapping.ResourceClass2;

public class ListResponse extends ErrorResponse {

	Integer currentPage, pageCount;

	Long totalRows;

	public static ResourceClass2 getResourceClass() {
		ResourceClass2 k = new ListResponseResourceClass(ListResponse.class, "ListResponse");
		k.getAttributes().put("totalRows", new TotalRowsProperty());
		k.getAttributes().put("pagecount", new PageCountProperty());
		k.getAttributes().put("currentPage", new CurrentPageProperty());
		return k;
	}

	public Integer getCurrentPage() {
		// Unset fields read as defaults: current page 1, page count 1 and total rows 0.
		return currentPage == null ? 1 : currentPage.intValue();
	}

	public Integer getPageCount() {
		return pageCount == null ? 1 : pageCount.intValue();
	}

	public Long getTotalRows() {
		return totalRows == null ? 0 : totalRows.longValue();
	}

	public void setCurrentPage(Integer pCurrentPage) {
		currentPage = pCurrentPage;
	}

	public void setPageCount(Integer pPageCount) {
		pageCount = pPageCount;
	}

	public void setTotalRows(Long pTotalRows) {
		totalRows = pTotalRows;
	}

}
