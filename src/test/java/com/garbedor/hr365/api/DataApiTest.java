/*
 * Checks against the local server that DataApi hands both a server refusal and a failed connection
 * to the callback's onSuccess(Result), with result false and a message.
 */
package com.garbedor.hr365.api;

import static org.junit.Assert.*;

import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.entity.Result;
import com.garbedor.server.ApiServer;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DataApi calls against the server replacement: how the app's own ResultCallback delivers a refusal and a failure. */
public class DataApiTest extends AppTestCase {

    /** Runs one call and waits for the Result its ResultCallback delivers. */
    private static Result call(Consumer<ResultCallback> request) {
        // Only onSuccess(Result) is overridden; whatever arrives must be marked as the end of the
        // request.
        Result[] got = new Result[1];
        request.accept(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                got[0] = result;
            }
        });
        waitUntil("the answer", () -> got[0] != null);
        assertTrue(got[0].isRequestEnd());
        return got[0];
    }

    private DataApi api() {
        return DataApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A refused call and a call to a stopped server both reach onSuccess(Result) as not ok, with a message. */
    @Test
    public void refusedAndFailedCallsReachOnSuccessNotOk() {
        // A device key the server does not know makes login come back refused with code 401.
        AppConfig2.setKey("no-such-device");
        Result refused = call(api()::login);
        assertFalse(refused.isResult());
        assertEquals("401", refused.getResultCode());
        assertEquals("设备未激活", refused.getMsg());

        // With the server stopped the next call cannot connect, yet the failure still arrives
        // through onSuccess.
        ApiServer.stop();
        Result failed = call(api()::getLoginInfo);
        assertFalse(failed.isResult());
        assertFalse(failed.getMsg().isEmpty());
    }
}
