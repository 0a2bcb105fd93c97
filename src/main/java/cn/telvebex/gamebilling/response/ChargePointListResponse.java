/*
 * Wraps a list of charge points mapped under consumerCodeList, as an ErrorResponse subtype.
 * getResourceClass registers a factory and a list property built with ChargePoint as its element
 * class. The mapped list lands in mChargePoints and is read back through getChargePoints.
 */
package cn.telvebex.gamebilling.response;

import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.sdk.property.ListProperty;
import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.mapping.ResourceClass2;
import cn.telvebex.sdk.response.ErrorResponse;

import java.util.List;

public class ChargePointListResponse extends ErrorResponse {

    List mChargePoints;

    public List getChargePoints() {
        return mChargePoints;
    }

    /**
     * Sets the same field that getChargePoints returns and that the consumerCodeList property
     * fills.
     */
    public void setChallenges(List mChargePoints) {
        this.mChargePoints = mChargePoints;
    }

    public static ResourceClass2 getResourceClass() {
        ResourceClass2 resourceClass = new ResourceClass2(ChargePointListResponse.class, "consumerCodeList") {

            @Override
            public MappableObject factory() {
                return new ChargePointListResponse();
            }

        };
        resourceClass.getAttributes().put("consumerCodeList", new ListProperty(ChargePoint.class) {

            @Override
            public List get(MappableObject target) {
                return ((ChargePointListResponse) target).mChargePoints;
            }

            @Override
            public void set(MappableObject target, List value) {
                ((ChargePointListResponse) target).mChargePoints = value;
            }

        });
        return resourceClass;
    }

}
