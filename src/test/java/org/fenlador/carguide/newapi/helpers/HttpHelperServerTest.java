package org.fenlador.carguide.newapi.helpers;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.helpers.ResponseEntity;
import org.fenlador.carguide.newapi.models.Make;
import org.fenlador.carguide.newapi.models.NewChromeMake;
import org.fenlador.carguide.newapi.models.NewChromeModel;
import org.fenlador.stubserver.StubServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's requests against the local stand-in server (stubs/server), which pages by two. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperServerTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once for the class; every test in it uses the same server.
        StubServer.start();
    }

    @Before
    public void loadConfiguration() {
        // Robolectric gives each test a fresh application, so the constants are loaded again for
        // every test.
        CarConstants.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void priceGuideMakesGatherEveryPageOfChromeCars() {
        List<String> models = new ArrayList<>();
        // The request must follow every page of two for all the models to appear.
        for (NewChromeMake make : HttpHelper.getChromeMakesRequest(true).executeRequest().getBody()) {
            for (NewChromeModel model : make.getNewChromeModels()) {
                models.add(make.getName() + " " + model.getName());
            }
        }
        // Five cars on three pages; the Ridge is on the third
        assertEquals("[Aurora Breeze, Aurora Summit, Bexley Harbor, Bexley Ridge]", models.toString());
    }

    @Test
    public void aWrongApiKeyGetsTheErrorPath() {
        Interceptor wrongKey = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Replaces the key header on the way out, so only the key is wrong and the request
                // is otherwise unchanged.
                return chain.proceed(chain.request().newBuilder().header("x-api-key", "not-the-key").build());
            }
        };
        // The client is shared by the whole app, so the interceptor is removed in finally, even
        // when an assertion fails.
        CarBuyerApplication.getHttpClient().interceptors().add(wrongKey);
        try {
            ResponseEntity<List<Make>> makes = HttpHelper.getAllMakesRequest(true).executeRequest();
            assertTrue(makes.isError());
            // An error comes back with no body, not an empty list.
            assertTrue(makes.isNullBody());
        } finally {
            CarBuyerApplication.getHttpClient().interceptors().remove(wrongKey);
        }
    }
}
