/*
 * Describes one billable item mapped from a consumerCodeInfo record: its consumer code, display
 * name and price, all held as text. getResourceClass supplies a factory and one string property
 * per field, so the mapping layer can build instances and fill them by key. getPricePoint turns
 * the price text into an int for callers that need a number.
 */
package cn.telvebex.gamebilling.resource;

import cn.telvebex.sdk.property.StringProperty;
import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.mapping.ResourceClass2;

public class ChargePoint extends MappableObject {

    String mConsumerCode;
    String mConsumerName;
    String mPrice;

    public String getConsumerCode() {
        return mConsumerCode;
    }

    public String getConsumerName() {
        return mConsumerName;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Parses mPrice as a decimal int and falls back to 0 on any NumberFormatException, which also
     * covers a null price. "600" gives 600, while "6.00", "" or a value beyond int range gives 0.
     * A result of 0 therefore means either a zero price or an unreadable one.
     */
    public int getPricePoint() {
        int point = 0;
        try {
            point = Integer.valueOf(mPrice);
        } catch (NumberFormatException e) {
        }
        return point;
    }

    public void setConsumerCode(String mConsumerCode) {
        this.mConsumerCode = mConsumerCode;
    }

    public void setConsumerName(String mConsumerName) {
        this.mConsumerName = mConsumerName;
    }

    public void setPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public static ResourceClass2 getResourceClass() {
        ResourceClass2 resourceClass = new ResourceClass2(ChargePoint.class, "consumerCodeInfo") {

            @Override
            public MappableObject factory() {
                return new ChargePoint();
            }

        };
        // The consumercode key is written in lowercase while the other two keys use camel case,
        // and each key is registered exactly as spelled here.
        resourceClass.getAttributes().put("consumercode", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((ChargePoint) target).mConsumerCode;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((ChargePoint) target).mConsumerCode = value;
            }

        });
        resourceClass.getAttributes().put("consumerName", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((ChargePoint) target).mConsumerName;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((ChargePoint) target).mConsumerName = value;
            }

        });
        // The price stays a string in the mapping; numeric use goes through getPricePoint.
        resourceClass.getAttributes().put("price", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((ChargePoint) target).mPrice;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((ChargePoint) target).mPrice = value;
            }

        });
        return resourceClass;
    }

}
