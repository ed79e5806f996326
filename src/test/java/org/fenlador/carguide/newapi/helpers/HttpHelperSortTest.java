package org.fenlador.carguide.newapi.helpers;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.newapi.models.Make;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperSortTest {

    // Answers every request of the app's client with the same makes, in no order.
    private final Interceptor mMakes = new Interceptor() {
        @Override
        public Response intercept(Chain chain) {
            // "smart" is lowercase: a case-sensitive sort would put it after "Volvo", since 's'
            // sorts after 'V'.
            String json = "[{\"makeId\":4,\"makeName\":\"Volvo\"},{\"makeId\":3,\"makeName\":\"smart\"},"
                    + "{\"makeId\":1,\"makeName\":\"Audi\"},{\"makeId\":2,\"makeName\":\"BMW\"}]";
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
        }
    };

    @Before
    public void loadConfiguration() {
        CarConstants.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void removeInterceptor() {
        // The client is shared, so the interceptor is removed after every test, passed or failed.
        CarBuyerApplication.getHttpClient().interceptors().remove(mMakes);
    }

    @Test
    public void makesComeSortedByNameWhateverTheCase() {
        CarBuyerApplication.getHttpClient().interceptors().add(mMakes);
        List<String> names = new ArrayList<>();
        for (Make make : HttpHelper.getAllMakesRequest(false).executeRequest().getBody()) {
            names.add(make.getName());
        }
        assertEquals("[Audi, BMW, smart, Volvo]", names.toString());
    }
}
