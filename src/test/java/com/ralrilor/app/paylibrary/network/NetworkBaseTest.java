/*
 * Checks that NetworkBase.paramEncrypt rewrites a request map in place. It adds requestTime as a
 * plain Long, and a 32-character sign over the plain values joined in key order. Every original
 * value is replaced by its AES ciphertext under AESUtils.AES_KEY.
 */
package com.ralrilor.app.paylibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ralrilor.app.paylibrary.security.AESUtils;
import com.ralrilor.app.paylibrary.security.SecurityUtil;
import com.ralrilor.app.paylibrary.utils.SecurityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkBaseTest {

    @Test
    public void paramEncryptSignsPlainValuesByKeyAndEncryptsTheRest() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "user-1");
        // An int goes into both the sign and the ciphertext as its string form, "990000", as the
        // decrypt check below shows.
        params.put("amount", 990000);
        params.put("clientId", "client-1");

        NetworkBase.paramEncrypt(params);

        Object requestTime = params.get("requestTime");
        assertEquals(Long.class, requestTime.getClass());
        // values ordered by key: amount, clientId, requestTime, uid
        assertEquals(SecurityUtil.getSign("990000client-1" + requestTime + "user-1"), params.get("sign"));
        assertEquals(32, ((String) params.get("sign")).length());
        // This proves the value was replaced and not only signed; the decrypt lines then prove the
        // replacement reverses under the shared key.
        assertNotEquals("user-1", params.get("uid"));
        assertEquals("user-1", SecurityUtils.AES.decrypt((String) params.get("uid"), AESUtils.AES_KEY));
        assertEquals("990000", SecurityUtils.AES.decrypt((String) params.get("amount"), AESUtils.AES_KEY));
        assertEquals("client-1", SecurityUtils.AES.decrypt((String) params.get("clientId"), AESUtils.AES_KEY));
    }
}
