/*
 * List response that carries a list of movements. getResourceClass builds a new resource class on
 * each call and registers the list under the key "movements".
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class MovementListResponse extends ListResponse {

    /**
     * Kept package-private so MovementsAttribute can access it directly; the getter and setter
     * hand out and store the same reference.
     */
    List movementList;

    public static ResourceClass getResourceClass() {
        // 定义抽象资源
        ResourceClass rc = new MovementListResourceClass(MovementListResponse.class, "movementListResponse");
        // 定义属性
        rc.getAttributes().put("movements", new MovementsAttribute(Movement.class));

        // Returns a new instance on each call, so callers that need one shared definition must
        // keep it themselves.
        return rc;
    }

    public List getMovementList() {
        return movementList;
    }

    public void setMovementList(List movementList) {
        this.movementList = movementList;
    }

}
