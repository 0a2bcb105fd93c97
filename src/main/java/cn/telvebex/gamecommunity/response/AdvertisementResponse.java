/*
 * Carries a list of Advertisement entries in a response resource named "advertisementResponse".
 * Unlike the list responses here, it extends Response directly, and its descriptor adds one
 * "advertisements" array attribute backed by the advertisements field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Advertisement;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class AdvertisementResponse extends Response {

    List advertisements;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(AdvertisementResponse.class, "advertisementResponse") {
            @Override
            public Resource factory() {
                return new AdvertisementResponse();
            }
        };

        // The attribute's element type is Advertisement. Both get and set pass the field's list
        // reference straight through, so a caller holding that list sees later changes.
        rc.getAttributes().put("advertisements", new ArrayAttribute(Advertisement.class) {
            @Override
            public List get(Resource resource) {
                return ((AdvertisementResponse) resource).advertisements;
            }
            @Override
            public void set(Resource resource, List values) {
                ((AdvertisementResponse) resource).advertisements = values;
            }
        });

        return rc;
    }

    public List getAdvertisements() {
        return advertisements;
    }

    public void setAdvertisements(List advertisements) {
        this.advertisements = advertisements;
    }
}
