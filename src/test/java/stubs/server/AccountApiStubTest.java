package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.codec.RotUrlCodec;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.LoginByMobileParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;
import com.zaldeto.reader.me.mapping.RegisterDeviceParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The account core through the app's AccountApi against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiStubTest {

    private static final String MOBILE = "13912345678";

    private Context context;
    private ApiServer server;

    static class Outcome<T> implements HttpResponseListener.ResponseCallback<T> {
        T ok;
        HttpBaseFailedResult failed;

        @Override
        public void onSuccessResponse(T response) {
            ok = response;
        }

        @Override
        public void onFailedResponse(HttpBaseFailedResult failure) {
            failed = failure;
        }

        Outcome<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (ok == null && failed == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    /** Logs in as the app does: the code travels as RotUrlCodec.shortHashSuffix of what was typed. */
    private Outcome<LoginByMobileResult> login(String typedCode) throws InterruptedException {
        LoginByMobileParam param = new LoginByMobileParam();
        param.mobile = MOBILE;
        param.code = RotUrlCodec.shortHashSuffix(typedCode);
        Outcome<LoginByMobileResult> outcome = new Outcome<>();
        AccountApi.loginByMobile(new HttpResponseListener<>(LoginByMobileResult.class, outcome), context, param);
        return outcome.await();
    }

    @Before
    public void pointAppAtStandIn() {
        context = RuntimeEnvironment.getApplication();
        server = StubHosts.pointApp(context);
    }

    @Test
    public void registerDeviceStoresTheDevice() throws Exception {
        RegisterDeviceParam param = new RegisterDeviceParam();
        param.model = "TestPhone";
        Outcome<CommonNoDataResult> outcome = new Outcome<>();
        AccountApi.registerDevice(new HttpResponseListener<>(CommonNoDataResult.class, outcome), context, param);

        assertNull(outcome.await().failed);
        assertNotNull(outcome.ok);
        boolean stored = false;
        for (Map<String, String> device : server.store.devices.values()) {
            stored |= "TestPhone".equals(device.get("model"));
        }
        assertEquals(true, stored);
    }

    @Test
    public void phoneLoginWithTheIssuedCodeOpensASession() throws Exception {
        GetMobileCodeParam codeParam = new GetMobileCodeParam();
        codeParam.mobile = MOBILE;
        codeParam.type = GetMobileCodeParam.CODE_TYPE_LOGINBYMOBILE;
        Outcome<CommonNoDataResult> sent = new Outcome<>();
        AccountApi.getMobileCode(new HttpResponseListener<>(CommonNoDataResult.class, sent), context, codeParam);
        assertNotNull(sent.await().ok);

        String wrong = "000000".equals(server.lastMobileCode(MOBILE)) ? "111111" : "000000";
        Outcome<LoginByMobileResult> refused = login(wrong);
        assertEquals("验证码错误", refused.failed.getReason());

        LoginByMobileResult result = login(server.lastMobileCode(MOBILE)).ok;
        assertNotNull(result);
        assertEquals(MOBILE, result.dataJson.mobile);
        Store.User stored = server.store.userBySession(result.dataJson.u);
        assertEquals(result.dataJson.userId, stored.id);
        assertEquals(0, stored.acc);
    }
}
