// Stand-in for the app's servers, which cannot be had here: its car data API, the video service
// (road-test videos by model, and Brightcove's playback API for one video by id), the sign-in
// service, the configuration and 360-video hosts, the image host, the time check and the legal
// pages. One small HTTP server on http://localhost:47380 (the address the configuration names)
// computes every answer from the request (path, ids, query, paging, headers) and its data files
// in stubs/server/data, in the JSON shapes the app's parsers read.
package org.fenlador.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {

    public static final int PORT = 47380;
    static final String BASE = "http://localhost:" + PORT + "/";
    /** Sent with every answer, so that a second start can tell this server already holds the port. */
    private static final String SERVER_NAME = "carguide-stub-server";

    private static final String HEADER_API_KEY = "x-api-key";
    private static final String HEADER_POLICY = "BCOV-Policy";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    /** Keys the data files add to the app's shapes, to link records; left out of the answers. */
    private static final List<String> MODEL_LINKS = Arrays.asList("makeId", "slugModelName", "carTypeId", "generations");
    private static final List<String> MODEL_YEAR_LINKS = Arrays.asList("modelId", "images", "modelReliabilitySurveys", "chromeStyles");

    private static HttpServer sServer;

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final File mRoot;
    private final File mData;
    private final JsonObject mSettings;
    private final JsonArray mMakes;
    private final JsonArray mCarTypes;
    private final JsonArray mModels;
    private final JsonArray mModelYears;
    private final JsonArray mVideos;
    private final JsonArray mAccounts;

    /** Starts the server for the project in the working folder. */
    public static void start() throws IOException {
        start(new File("."));
    }

    /**
     * Starts the server once; later calls return at once. When the port is already served by this
     * stand-in (from another class loader of this JVM, e.g. a Robolectric sandbox, or from another
     * process), that server is used.
     */
    public static synchronized void start(File projectRoot) throws IOException {
        if (sServer != null) {
            return;
        }
        StubServer handler = new StubServer(projectRoot);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            if (isServing()) {
                return;
            }
            throw e;
        }
        server.createContext("/", handler);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.start();
        sServer = server;
    }

    /** Runs the server on its own: java ... org.fenlador.stubserver.StubServer [project folder]. */
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : ".");
        start(root);
        System.out.println("Stand-in server on " + BASE + " with the data in "
                + new File(root, "stubs/server/data").getCanonicalPath() + " (Ctrl-C stops it)");
    }

    private static boolean isServing() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "time").openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            boolean ours = SERVER_NAME.equals(connection.getHeaderField("Server"));
            connection.disconnect();
            return ours;
        } catch (IOException e) {
            return false;
        }
    }

    private StubServer(File projectRoot) throws IOException {
        mRoot = projectRoot;
        mData = new File(projectRoot, "stubs/server/data");
        mSettings = read("settings.json").getAsJsonObject();
        mMakes = read("makes.json").getAsJsonArray();
        mCarTypes = read("car-types.json").getAsJsonArray();
        mModels = read("models.json").getAsJsonArray();
        mModelYears = read("model-years.json").getAsJsonArray();
        mVideos = read("videos.json").getAsJsonArray();
        mAccounts = read("accounts.json").getAsJsonArray();
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8));
    }

    /** One answer: status, content type and body. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = message(500, e.toString());
        }
        exchange.getResponseHeaders().set("Server", SERVER_NAME);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Headers headers = exchange.getRequestHeaders();
        String method = exchange.getRequestMethod();
        if (path.equals("/auth/sign-in")) {
            return method.equals("POST") ? signIn(parseForm(readBody(exchange))) : message(405, "POST only");
        }
        if (!method.equals("GET")) {
            return message(405, "GET only");
        }
        if (path.startsWith("/api/")) {
            if (!setting("apiKey").equals(headers.getFirst(HEADER_API_KEY))) {
                return message(403, "Missing or wrong API key");
            }
            return api(path.substring("/api".length()), query);
        }
        Matcher m;
        if ((m = match("/brightcove/models/(\\d+)/videos", path)) != null) {
            if (!setting("brightcovePolicyKey").equals(headers.getFirst(HEADER_POLICY))) {
                return message(403, "Missing or wrong policy key");
            }
            return videosByModel(Integer.parseInt(m.group(1)), query);
        }
        if ((m = match("/playback/v1/accounts/([^/]+)/videos/([^/]+)", path)) != null) {
            if (!setting("brightcovePolicyKey").equals(headers.getFirst(HEADER_POLICY))) {
                return message(403, "Missing or wrong policy key");
            }
            // Brightcove's Playback API also accepts a reference id written as ref:..., but here
            // the id is only compared with each video's "id", so such a request gets 404.
            JsonObject video = m.group(1).equals(setting("brightcoveAccountId")) ? videoById(m.group(2)) : null;
            return video != null ? json(video) : message(404, "No such video");
        }
        if (path.equals("/config/carcof")) {
            // The project's own file, read now, so that its MD5 is the one the app computed.
            return file("application/octet-stream", new File(mRoot, setting("configFile")));
        }
        if (path.equals("/vr/video-info")) {
            return vrVideoInfo();
        }
        if (path.equals("/time")) {
            // The app reads only the Date header, which every answer carries.
            return new Reply(200, "text/plain; charset=utf-8", "ok\n".getBytes(StandardCharsets.UTF_8));
        }
        if ((m = match("/media/([\\w.-]+)", path)) != null) {
            return file(m.group(1).endsWith(".mp4") ? "video/mp4" : "image/png", new File(mData, "media/" + m.group(1)));
        }
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            // Any picture the data's image links name: {cloudName}[/w_{width}]{relativePath}{fileName}
            return file("image/png", new File(mData, "media/placeholder.png"));
        }
        if (path.equals("/legal/privacy-policy") || path.equals("/legal/eula") || path.equals("/help/email-us")
                || path.equals("/build-and-buy")) {
            return file(HTML, new File(mData, "pages/" + path.substring(path.lastIndexOf('/') + 1) + ".html"));
        }
        return message(404, "Not found");
    }

    /** The car data API, paths after /api. */
    private Reply api(String path, Map<String, String> query) {
        Matcher m;
        if (path.equals("/makes")) {
            return json(mMakes);
        }
        if ((m = match("/makes/(\\d+)/models", path)) != null) {
            return modelKeysOfMake(Integer.parseInt(m.group(1)));
        }
        if ((m = match("/models/(\\d+)", path)) != null) {
            return modelGenerations(Integer.parseInt(m.group(1)));
        }
        if ((m = match("/model-years/(\\d+)(/images|/reliability-surveys)?", path)) != null) {
            JsonObject year = find(mModelYears, "modelYearId", Integer.parseInt(m.group(1)));
            if (year == null) {
                return message(404, "No such model year");
            }
            if (m.group(2) == null) {
                return modelYear(year);
            }
            return m.group(2).equals("/images") ? images(year) : reliabilitySurveys(year);
        }
        if (path.equals("/car-types")) {
            return json(wrap(mCarTypes));
        }
        if ((m = match("/car-types/(\\d+)/cars", path)) != null) {
            return carsOfType(Integer.parseInt(m.group(1)));
        }
        if (path.equals("/chrome/cars")) {
            return chromeCars(query);
        }
        if ((m = match("/chrome/model-years/(\\d+)/trims", path)) != null) {
            JsonObject year = find(mModelYears, "modelYearId", Integer.parseInt(m.group(1)));
            if (year == null) {
                return message(404, "No such model year");
            }
            JsonObject styles = new JsonObject();
            styles.add("styles", year.has("chromeStyles") ? year.get("chromeStyles") : new JsonArray());
            return json(wrap(styles));
        }
        return message(404, "Not found");
    }

    /** The make with its models and each model's years and their states. */
    private Reply modelKeysOfMake(int makeId) {
        JsonObject make = find(mMakes, "makeId", makeId);
        if (make == null) {
            return message(404, "No such make");
        }
        JsonObject item = new JsonObject();
        item.add("makeId", make.get("makeId"));
        item.add("makeName", make.get("makeName"));
        item.add("slugMakeName", make.get("slugMakeName"));
        JsonArray models = new JsonArray();
        for (JsonObject model : objects(mModels)) {
            if (model.get("makeId").getAsInt() != makeId) {
                continue;
            }
            JsonObject key = new JsonObject();
            key.add("modelId", model.get("modelId"));
            key.add("modelName", model.get("modelName"));
            key.add("slugModelName", model.get("slugModelName"));
            JsonArray years = new JsonArray();
            for (JsonObject year : yearsOfModel(model.get("modelId").getAsInt())) {
                JsonObject yearKey = new JsonObject();
                for (String field : Arrays.asList("modelYearId", "modelYear", "modelGenerationId", "modelYearStates")) {
                    yearKey.add(field, year.get(field));
                }
                years.add(yearKey);
            }
            key.add("modelYears", years);
            models.add(key);
        }
        item.add("models", models);
        JsonArray response = new JsonArray();
        response.add(item);
        return json(wrap(response));
    }

    /** One item per generation of the model, each with its model years (one state each). */
    private Reply modelGenerations(int modelId) {
        JsonObject model = find(mModels, "modelId", modelId);
        if (model == null) {
            return message(404, "No such model");
        }
        JsonArray response = new JsonArray();
        for (JsonObject generation : objects(model.getAsJsonArray("generations"))) {
            JsonObject item = generation.deepCopy();
            JsonArray years = new JsonArray();
            for (JsonObject year : yearsOfModel(modelId)) {
                if (year.get("modelGenerationId").getAsInt() != generation.get("modelGenerationId").getAsInt()) {
                    continue;
                }
                JsonObject yearItem = new JsonObject();
                for (String field : Arrays.asList("modelYear", "modelYearId", "cars", "expertRatings", "imgUrl", "price")) {
                    if (year.has(field)) {
                        yearItem.add(field, year.get(field));
                    }
                }
                yearItem.add("modelYearStates", year.getAsJsonArray("modelYearStates").get(0));
                years.add(yearItem);
            }
            item.add("modelYears", years);
            response.add(item);
        }
        return json(wrap(response));
    }

    private Reply modelYear(JsonObject year) {
        JsonObject response = new JsonObject();
        response.add("modelYear", without(year, MODEL_YEAR_LINKS));
        addMakeAndModel(response, year);
        return json(wrap(response));
    }

    private Reply images(JsonObject year) {
        JsonObject model = find(mModels, "modelId", year.get("modelId").getAsInt());
        JsonObject make = find(mMakes, "makeId", model.get("makeId").getAsInt());
        JsonObject crKey = new JsonObject();
        crKey.add("makeId", make.get("makeId"));
        crKey.add("modelId", model.get("modelId"));
        crKey.add("modelYear", year.get("modelYear"));
        crKey.add("modelYearId", year.get("modelYearId"));
        crKey.add("makeName", make.get("makeName"));
        crKey.add("modelName", model.get("modelName"));
        JsonObject response = new JsonObject();
        response.add("crKey", crKey);
        response.add("images", year.has("images") ? year.get("images") : new JsonArray());
        return json(wrap(response));
    }

    private Reply reliabilitySurveys(JsonObject year) {
        JsonObject response = new JsonObject();
        addMakeAndModel(response, year);
        response.add("modelReliabilitySurveys",
                year.has("modelReliabilitySurveys") ? year.get("modelReliabilitySurveys") : new JsonArray());
        return json(wrap(response));
    }

    private void addMakeAndModel(JsonObject response, JsonObject year) {
        JsonObject model = find(mModels, "modelId", year.get("modelId").getAsInt());
        response.add("make", find(mMakes, "makeId", model.get("makeId").getAsInt()));
        response.add("model", without(model, MODEL_LINKS));
    }

    /** The cars of the latest model year of each model of the body type. */
    private Reply carsOfType(int typeId) {
        if (find(mCarTypes, "carTypeId", typeId) == null) {
            return message(404, "No such body type");
        }
        JsonArray response = new JsonArray();
        for (JsonObject model : objects(mModels)) {
            if (model.get("carTypeId").getAsInt() != typeId) {
                continue;
            }
            JsonObject latest = null;
            for (JsonObject year : yearsOfModel(model.get("modelId").getAsInt())) {
                if (latest == null || year.get("modelYear").getAsInt() > latest.get("modelYear").getAsInt()) {
                    latest = year;
                }
            }
            if (latest == null) {
                continue;
            }
            JsonObject make = find(mMakes, "makeId", model.get("makeId").getAsInt());
            JsonObject state = latest.getAsJsonArray("modelYearStates").get(0).getAsJsonObject();
            for (JsonObject car : objects(latest.getAsJsonArray("cars"))) {
                JsonObject item = new JsonObject();
                item.add("carId", car.get("carId"));
                item.add("makeId", make.get("makeId"));
                item.add("makeName", make.get("makeName"));
                item.add("modelId", model.get("modelId"));
                item.add("modelName", model.get("modelName"));
                item.add("modelYear", latest.get("modelYear"));
                item.add("modelYearId", latest.get("modelYearId"));
                item.add("isDefaultCar", car.get("isDefault"));
                JsonObject ratings = car.getAsJsonObject("testRatings");
                if (ratings != null) {
                    JsonObject scores = new JsonObject();
                    scores.add("overallTestScore", ratings.get("overallTestScore"));
                    scores.add("roadTestScore", ratings.get("roadTestScore"));
                    item.add("overallScores", scores);
                    JsonElement mpg = testValue(ratings, 19, 1905);
                    if (mpg != null) {
                        JsonObject results = new JsonObject();
                        results.add("crOverallMpg", mpg);
                        item.add("testResults", results);
                    }
                }
                item.add("modelYearPricing", latest.get("price"));
                item.add("ratingsCategory", car.get("ratingsCategory"));
                item.add("imgUrl", car.has("imgUrl") ? car.get("imgUrl") : latest.get("imgUrl"));
                item.add("testStateId", car.getAsJsonObject("testState").get("testStateId"));
                item.add("modelYearStateId", state.get("modelYearStateId"));
                item.add("modelYearStateName", state.get("modelYearStateName"));
                response.add(item);
            }
        }
        return json(wrap(response));
    }

    private static JsonElement testValue(JsonObject testRatings, int ratingId, int testId) {
        for (JsonObject rating : objects(testRatings.getAsJsonArray("ratings"))) {
            if (rating.get("testRatingId").getAsInt() == ratingId) {
                for (JsonObject test : objects(rating.getAsJsonArray("tests"))) {
                    if (test.get("testId").getAsInt() == testId) {
                        return test.get("testRatingValue");
                    }
                }
            }
        }
        return null;
    }

    /**
     * The price guide's cars, one page at a time (page from 1): each model year that has priced
     * styles, with the ids of those that can be built and bought; optionally of one make.
     */
    private Reply chromeCars(Map<String, String> query) {
        int page = number(query.get("page"));
        int makeId = query.containsKey("makeId") ? number(query.get("makeId")) : 0;
        if (page < 1 || makeId < 0) {
            return message(400, "page (from 1) and makeId must be numbers");
        }
        List<JsonObject> cars = new ArrayList<>();
        for (JsonObject year : objects(mModelYears)) {
            if (!year.has("chromeStyles")) {
                continue;
            }
            JsonObject model = find(mModels, "modelId", year.get("modelId").getAsInt());
            JsonObject make = find(mMakes, "makeId", model.get("makeId").getAsInt());
            if (makeId > 0 && make.get("makeId").getAsInt() != makeId) {
                continue;
            }
            JsonArray styleIds = new JsonArray();
            for (JsonObject style : objects(year.getAsJsonArray("chromeStyles"))) {
                if ("Y".equalsIgnoreCase(style.getAsJsonObject("trueCarBuildNBuy").get("hasBuildNBuy").getAsString())) {
                    styleIds.add(style.get("styleId"));
                }
            }
            JsonObject car = new JsonObject();
            car.add("modelName", model.get("modelName"));
            car.add("modelId", model.get("modelId"));
            car.add("modelYearId", year.get("modelYearId"));
            car.add("modelYear", year.get("modelYear"));
            car.add("makeId", make.get("makeId"));
            car.add("makeName", make.get("makeName"));
            car.add("trueCarBuildnBuyStyleIds", styleIds);
            cars.add(car);
        }
        int size = mSettings.get("chromeCarsPageSize").getAsInt();
        JsonArray pageCars = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, cars.size()); i++) {
            pageCars.add(cars.get(i));
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("carCount", cars.size());
        summary.addProperty("responseCount", pageCars.size());
        JsonObject body = wrap(pageCars);
        body.add("responseSummary", summary);
        return json(body);
    }

    /** The model's videos from the offset on, one page of them, with the count of all. */
    private Reply videosByModel(int modelId, Map<String, String> query) {
        int offset = query.containsKey("offset") ? number(query.get("offset")) : 0;
        if (offset < 0) {
            return message(400, "offset must be a number");
        }
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject video : objects(mVideos)) {
            String yearId = video.getAsJsonObject("custom_fields").get("modelyearid").getAsString();
            JsonObject year = yearId.isEmpty() ? null : find(mModelYears, "modelYearId", Integer.parseInt(yearId));
            if (year != null && year.get("modelId").getAsInt() == modelId) {
                videos.add(video);
            }
        }
        int size = mSettings.get("videosPageSize").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(offset + size, videos.size()); i++) {
            page.add(videos.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", videos.size());
        body.add("videos", page);
        return json(body);
    }

    private JsonObject videoById(String id) {
        for (JsonObject video : objects(mVideos)) {
            if (video.get("id").getAsString().equals(id)) {
                return video;
            }
        }
        return null;
    }

    /** The 360 video's name, link, length (ms, from its movie header), size and MD5. */
    private Reply vrVideoInfo() throws IOException {
        JsonObject vrVideo = mSettings.getAsJsonObject("vrVideo");
        String name = vrVideo.get("file").getAsString();
        byte[] bytes = Files.readAllBytes(new File(mData, "media/" + name).toPath());
        JsonObject info = new JsonObject();
        info.add("name", vrVideo.get("name"));
        info.addProperty("link", BASE + "media/" + name);
        info.addProperty("length", mp4DurationMs(bytes));
        info.addProperty("size", bytes.length);
        info.addProperty("md5", md5(bytes));
        return json(info);
    }

    /**
     * The sign-in service: api_key, username and password, form-encoded. 200 with the account's
     * user for a known user name and its password; 403 for another api key, 401 otherwise.
     */
    private Reply signIn(Map<String, String> form) {
        if (!setting("apiKey").equals(form.get("api_key"))) {
            return signInFailure(403, "Unknown client");
        }
        for (JsonObject account : objects(mAccounts)) {
            JsonObject user = account.getAsJsonObject("user");
            if (user.get("id").getAsString().equals(form.get("username"))
                    && account.get("password").getAsString().equals(form.get("password"))) {
                JsonObject body = new JsonObject();
                body.addProperty("responseCode", "200");
                body.addProperty("responseDesc", "OK");
                body.add("user", user);
                return json(body);
            }
        }
        return signInFailure(401, "Wrong user name or password");
    }

    private Reply signInFailure(int status, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("responseCode", String.valueOf(status));
        body.addProperty("responseDesc", description);
        return new Reply(status, JSON, mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // Helpers

    private String setting(String name) {
        return mSettings.get(name).getAsString();
    }

    private List<JsonObject> yearsOfModel(int modelId) {
        List<JsonObject> years = new ArrayList<>();
        for (JsonObject year : objects(mModelYears)) {
            if (year.get("modelId").getAsInt() == modelId) {
                years.add(year);
            }
        }
        return years;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String idField, int id) {
        for (JsonObject object : objects(array)) {
            if (object.get(idField).getAsInt() == id) {
                return object;
            }
        }
        return null;
    }

    private static JsonObject without(JsonObject object, List<String> fields) {
        JsonObject copy = object.deepCopy();
        for (String field : fields) {
            copy.remove(field);
        }
        return copy;
    }

    private static JsonObject wrap(JsonElement response) {
        JsonObject body = new JsonObject();
        body.add("response", response);
        return body;
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    /** A whole number, or -1 when the text is missing or not one. */
    private static int number(String text) {
        try {
            return text == null ? -1 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Reply json(JsonElement body) {
        return new Reply(200, JSON, mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply message(int status, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return new Reply(status, JSON, mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply file(String type, File file) throws IOException {
        if (!file.isFile()) {
            return message(404, "Not found");
        }
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** name=value pairs joined by '&', percent-encoded (a query string or a form body). */
    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** The duration in the MP4 file's movie header ('mvhd' in 'moov'), in milliseconds. */
    static long mp4DurationMs(byte[] file) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(file);
        int[] moov = findBox(buffer, 0, file.length, "moov");
        int[] mvhd = findBox(buffer, moov[0], moov[1], "mvhd");
        int at = mvhd[0];
        int version = buffer.get(at) & 0xff;
        long timescale;
        long duration;
        if (version == 1) {
            timescale = buffer.getInt(at + 20) & 0xffffffffL;
            duration = buffer.getLong(at + 24);
        } else {
            timescale = buffer.getInt(at + 12) & 0xffffffffL;
            duration = buffer.getInt(at + 16) & 0xffffffffL;
        }
        if (timescale == 0) {
            throw new IOException("Bad MP4 movie header");
        }
        return duration * 1000 / timescale;
    }

    /** The start of the box's contents and its end, searching the boxes from start to end. */
    private static int[] findBox(ByteBuffer buffer, int start, int end, String type) throws IOException {
        int at = start;
        while (at + 8 <= end) {
            long size = buffer.getInt(at) & 0xffffffffL;
            String name = new String(boxName(buffer, at + 4), StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = buffer.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < header || at + size > end) {
                throw new IOException("Bad MP4 box size");
            }
            if (name.equals(type)) {
                return new int[]{at + header, (int) (at + size)};
            }
            at += size;
        }
        throw new IOException("No '" + type + "' box in the MP4 file");
    }

    private static byte[] boxName(ByteBuffer buffer, int at) {
        byte[] name = new byte[4];
        for (int i = 0; i < 4; i++) {
            name[i] = buffer.get(at + i);
        }
        return name;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
