/*
 * Checks that SdkUtils.parseResponse turns raw response bytes into typed objects. A line-based
 * status body becomes an ErrorResponse, a consumerCodeList XML body becomes a
 * ChargePointListResponse, and an exception XML body becomes an ExceptionResource. The test casts
 * the result to the type each kind of body is expected to give.
 */
package cn.telvebex.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.gamebilling.response.ChargePointListResponse;
import cn.telvebex.sdk.mapping.ExceptionResource;
import cn.telvebex.sdk.response.ErrorResponse;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    @Test
    public void statusBodyIsOkOnlyForHRetZero() {
        // Fields in the status body are split by a carriage return. With hRet=1 the test expects
        // status -1 and the status field's value, 1800, as the message.
        ErrorResponse refused = (ErrorResponse) SdkUtils.parseResponse("hRet=1\rstatus=1800".getBytes());
        assertEquals(-1, refused.getStatus());
        assertEquals("1800", refused.getMessage());
        // With hRet=0 the status is 0, even though the status field holds a word and not a number.
        assertEquals(0, ((ErrorResponse) SdkUtils.parseResponse("hRet=0\rstatus=ok".getBytes())).getStatus());
    }

    @Test
    public void xmlBodiesMapToChargePointsAndExceptions() {
        String xml = "<consumerCodeList><consumerCodeInfo><consumercode>001</consumercode><consumerName>Full game</consumerName>"
                + "<price>600</price></consumerCodeInfo><consumerCodeInfo><consumercode>002</consumercode>"
                + "<consumerName>Stages</consumerName><price>200</price></consumerCodeInfo></consumerCodeList>";
        // The list is raw, so each entry is cast to ChargePoint where it is read; the order
        // follows the consumerCodeInfo elements.
        List points = ((ChargePointListResponse) SdkUtils.parseResponse(xml.getBytes())).getChargePoints();
        assertEquals(2, points.size());
        ChargePoint second = (ChargePoint) points.get(1);
        assertEquals("002", second.getConsumerCode());
        // The text of the price element, 200, must come back as an int price point.
        assertEquals(200, second.getPricePoint());

        ExceptionResource ex = (ExceptionResource) SdkUtils.parseResponse(("<exception><class>ServerException</class>"
                + "<message>no such code</message><needs_developer_attention>true</needs_developer_attention></exception>").getBytes());
        assertEquals("no such code", ex.getMessage());
        assertTrue(ex.isNeedsDeveloperAttention());
    }

}
