/*
 * Sends an empty JSON body through both HttpHelper posts and expects each to come back as
 * ERROR_RESPONSE with the message No valid reply. The SDK's context is set first so the helpers
 * can reach resources such as that message.
 */
package com.dravavik.unicompay.lib.data;

import static org.junit.Assert.assertEquals;

import com.dravavik.unicompay.lib.UniComPay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /** The endpoints are hidden literals, so both posts end in ERROR_RESPONSE here. */
    @Test
    public void postsEndInErrorResponse() {
        UniComPay.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The two helpers return different result types, but both report the same code and
        // message.
        ExtendedResult result = HttpHelper.postForResult(new JSONObject());
        PayResult codeResult = HttpHelper.postForCodeResult(new JSONObject());
        assertEquals(ResultCode.ERROR_RESPONSE, result.getCode());
        assertEquals("No valid reply", result.getMessage());
        assertEquals(ResultCode.ERROR_RESPONSE, codeResult.getCode());
        assertEquals("No valid reply", codeResult.getMessage());
    }
}
