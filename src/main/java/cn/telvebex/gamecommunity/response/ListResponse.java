/*
 * Base for paged list responses, keeping the current page, page count and total row count as
 * nullable wrappers. getResourceClass builds a ResourceClass named "ListResponse" with three
 * accessors under "totalRows", "pagecount" and "currentPage". Their primitive get and set box and
 * unbox these fields. The public getters substitute defaults for a field left null, so a response
 * with no paging data reads as page 1 of 1 with 0 rows.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.LongAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ListResponse extends Response {

    Integer currentPage;
    Integer pageCount;
    Long totalRows;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ListResponse.class, "ListResponse") {
            public Resource factory() {
                return new ListResponse();
            }
        };
        rc.getAttributes().put("totalRows", new LongAttribute() {
            // Returns the raw field through auto-unboxing, without the default used by
            // getTotalRows, so totalRows must have been set before this is called.
            public long get(Resource resource) {
                return ((ListResponse) resource).totalRows;
            }

            public void set(Resource resource, long value) {
                ((ListResponse) resource).totalRows = value;
            }
        });
        rc.getAttributes().put("pagecount", new IntegerAttribute() {
            public int get(Resource resource) {
                return ((ListResponse) resource).pageCount;
            }

            public void set(Resource resource, int value) {
                ((ListResponse) resource).pageCount = value;
            }
        });
        rc.getAttributes().put("currentPage", new IntegerAttribute() {
            public int get(Resource resource) {
                return ((ListResponse) resource).currentPage;
            }

            public void set(Resource resource, int value) {
                ((ListResponse) resource).currentPage = value;
            }
        });
        return rc;
    }

    public Integer getCurrentPage() {
        // A null field, for example one never set, yields 1, and setCurrentPage(null) restores
        // that default. getPageCount and getTotalRows follow the same pattern, with 1 and 0L.
        return currentPage == null ? 1 : currentPage;
    }

    public Integer getPageCount() {
        return pageCount == null ? 1 : pageCount;
    }

    public Long getTotalRows() {
        return totalRows == null ? 0L : totalRows;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public void setTotalRows(Long totalRows) {
        this.totalRows = totalRows;
    }

}
