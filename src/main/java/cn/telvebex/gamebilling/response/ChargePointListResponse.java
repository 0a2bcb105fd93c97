package cn.telvebex.gamebilling.response;

import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.sdk.property.ListResourceProperty;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;
import cn.telvebex.sdk.response.ServerResponse;

import java.util.List;

public class ChargePointListResponse extends ServerResponse {

    /**
     * Stays null until the list attribute is set.
     */
    List mChargePoints;

    public List getChargePoints() {
        return mChargePoints;
    }

    /**
     * Replaces the stored charge point list. The list is stored as given.
     */
    public void setChallenges(List mChargePoints) {
        this.mChargePoints = mChargePoints;
    }

    public static ResourceClass getResourceClass() {
        ResourceClass resourceClass = new ResourceClass(ChargePointListResponse.class, "consumerCodeList") {

            @Override
            public Resource factory() {
                return new ChargePointListResponse();
            }

        };
        // Entries of "consumerCodeList" are built as ChargePoint instances.
        resourceClass.getAttributes().put("consumerCodeList", new ListResourceProperty(ChargePoint.class) {

            @Override
            public List get(Resource target) {
                return ((ChargePointListResponse) target).mChargePoints;
            }

            @Override
            public void set(Resource target, List value) {
                ((ChargePointListResponse) target).mChargePoints = value;
            }

        });
        return resourceClass;
    }

}
