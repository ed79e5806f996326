/*
 * Builds and runs the app's HTTP requests against a car data API and a video service, turning JSON
 * replies into model lists. Each public factory returns an anonymous CarHttpRequest whose
 * buildRequest either prepares an OkHttp Call up front or leaves it for executeRequest, which must
 * run afterwards to fetch and shape the data. All network traffic funnels through
 * requestResponseData, which executes the stored Call, parses the body with Gson and wraps the
 * outcome in a ResponseEntity status of OK, ERROR or EXCEPTION. Multi-step requests (models per
 * make, paged video and Chrome lists) reuse the same request object and call setCall again for
 * every page or sub-request, checking isCanceled between steps.
 */
package org.fenlador.carguide.newapi.helpers;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.StopWatch;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.CertificateTrustModifier;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.helpers.ResponseEntity;
import org.fenlador.carguide.newapi.models.CarByType;
import org.fenlador.carguide.newapi.models.ImagesResponse;
import org.fenlador.carguide.newapi.models.KeysResponse;
import org.fenlador.carguide.newapi.models.Make;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.models.NewChromeMake;
import org.fenlador.carguide.newapi.models.NewChromeModel;
import org.fenlador.carguide.newapi.models.NewChromeTrim;
import org.fenlador.carguide.newapi.models.ReliabilitySurveyResponse;
import org.fenlador.carguide.newapi.models.VideosResponse;
import org.fenlador.carguide.newapi.utils.Utils;
import org.fenlador.carguide.objects.BodyType;
import org.fenlador.carguide.objects.Video;
import org.fenlador.carguide.utils.CarLog;

/**
 * Holds only static factories and helpers; each factory's anonymous request reaches the private
 * static helpers and constants below.
 */
public class HttpHelper {

    /**
     * Header carrying the API key that getDefaultHeadersMap adds to every request when
     * CarConstants is available.
     */
    private static final String HEADER_X_API_KEY = "x-api-key";
    private static final String HEADER_NAME_CACHE_CONTROL = "Cache-Control";
    private static final String HEADER_VALUE_NO_CACHE = "no-cache";
    /**
     * Lets the HTTP cache serve a stored reply up to 86400 seconds (one day) past its freshness;
     * replaced by no-cache when a caller asks to ignore the cache.
     */
    private static final String HEADER_VALUE_DEFAULT_CACHE_BEHAVIOR = "max-stale=86400";
    /**
     * Extra header only added by getDefaultVideosHeadersMap for the paged video requests.
     */
    private static final String HEADER_BCOV_POLICY = "BCOV-Policy";
    private static final String TAG = "New API HttpHelper";

    /**
     * The Call is fixed once in buildRequest, so executeRequest only parses and sorts; a null or
     * empty body is returned unsorted with whatever status requestResponseData produced.
     */
    public static CarHttpRequest<ResponseEntity<List<Make>>> getAllMakesRequest(final boolean ignoreCache) {
        return new CarHttpRequest<ResponseEntity<List<Make>>>() {
            @Override
            public ResponseEntity<List<Make>> executeRequest() {
                // The anonymous TypeToken subclass keeps the generic List<Make> type that erasure
                // would otherwise lose, so Gson builds Make objects rather than maps.
                Type type = new TypeToken<List<Make>>(){}.getType();
                // we use the managed response so that we treat appropriately the error state
                ResponseEntity<List<Make>> entity = requestResponseData(type, getCall());
                // Sorting is skipped on a null body because Collections.sort would throw on it.
                if (entity != null && !entity.isNullBody()) {
                    Collections.sort(entity.getBody());
                }
                return entity;
            }

            @Override
            protected CarHttpRequest<ResponseEntity<List<Make>>> buildRequest() {
                HashMap<String, String> headerMap = getDefaultHeadersMap();
                // HashMap.put on the same key replaces the default max-stale value, so only one
                // Cache-Control header is sent.
                if (ignoreCache){
                    headerMap.put(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_NO_CACHE);
                }
                setCall(getCallForRequest(CarConstants.getInstance().getNewAPIAllMakesRequestLink(), headerMap));
                return this;
            }
        }.buildRequest();
    }


    /**
     * Runs one keys request for the make and then one model request per model key, so the work
     * grows with the number of models; buildRequest prepares nothing and executeRequest creates
     * each Call itself.
     */
    public static CarHttpRequest<ResponseEntity<List<ModelItem>>> getAllModelsByMakeRequest(final int makeId, final boolean ignoreCache) {
        return new CarHttpRequest<ResponseEntity<List<ModelItem>>>() {
            @Override
            public ResponseEntity<List<ModelItem>> executeRequest() {
                // Starts as OK with a null body, so a canceled run or a make with no models
                // returns OK and null rather than an error code.
                ResponseEntity<List<ModelItem>> responseEntity = new ResponseEntity<>(null, ResponseEntity.HttpStatus.OK);
                // First we get all the keys in this make
                String url = String.format(Locale.US, CarConstants.getInstance().getNewAPIKeysByMakeIDScheme(), makeId);
                HashMap<String, String> headerMap = getDefaultHeadersMap();
                if (ignoreCache){
                    headerMap.put(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_NO_CACHE);
                }
                // The header map built here is reused for every later per-model request, so the
                // ignoreCache choice applies to all of them.
                setCall(getCallForRequest(url, headerMap));
                // Checked after setCall and before executing, so a cancel that arrives first skips
                // the network entirely.
                if (isCanceled()){
                    return responseEntity;
                }
                Type type = new TypeToken<KeysResponse>() {
                }.getType();
                ResponseEntity<KeysResponse> keysResponse = requestResponseData(type, getCall());
                // Only the status code is copied on failure; the body stays null so callers cannot
                // confuse a failed keys call with a partial list.
                if (keysResponse.isError() || keysResponse.isException() || keysResponse.isNullBody()){
                    responseEntity.setCode(keysResponse.getCode());
                    return responseEntity;
                }
                // The keys reply may cover more than the requested make, so the entry is looked up
                // by makeId; a missing entry ends the run as OK with null body.
                KeysResponse.MakeItem makeItem = keysResponse.getBody().getMakeItemById(makeId);
                if (makeItem == null || !makeItem.hasModelItems()) {
                    return responseEntity;
                }
                List<ModelItem> modelItems = new ArrayList<>();
                for (KeysResponse.ModelItem keyModel : makeItem.getAllModelItems()) {
                    // now we create a model with relevant information
                    ModelItem modelItem = new ModelItem();
                    modelItem.setId(keyModel.getModelId());
                    modelItem.setName(keyModel.getModelName());
                    modelItem.setMakeId(makeItem.getMakeId());
                    modelItem.setMakeName(makeItem.getMakeName());

                    // we load this model's extra info from second request
                    ModelItem loadedModelItem = loadAndPickModelItem(modelItem, this, headerMap);
                    // A cancel during a per-model request abandons the whole list, discarding
                    // models already loaded.
                    if (isCanceled()){
                        return responseEntity;
                    }
                    if (loadedModelItem == null){
                        continue;
                    }
                    modelItems.add(loadedModelItem);
                }
                //We know there are no elements now
                if (modelItems.isEmpty()){
                    // An empty list, for example when every model reply was empty, is reported as
                    // NO_ITEMS_HERE while still setting the empty list as body below.
                    responseEntity.setCode(ResponseEntity.HttpStatus.NO_ITEMS_HERE);
                }
                else{
                    Collections.sort(modelItems);
                }
                responseEntity.setBody(modelItems);
                return responseEntity;
            }

            @Override
            protected CarHttpRequest<ResponseEntity<List<ModelItem>>> buildRequest() {
                return this;
            }
        }.buildRequest();
    }

    /**
     * Wraps an existing CarByType in a ModelItem and loads its details through the same single
     * model request used per model in getAllModelsByMakeRequest.
     */
    public static CarHttpRequest<ModelItem> getModelItemByCarByTypeRequest(@NonNull final CarByType carByType) {
        return new CarHttpRequest<ModelItem>() {
            @Override
            public ModelItem executeRequest() {
                ModelItem modelItem = new ModelItem();
                modelItem.setId(carByType.getModelId());
                modelItem.setName(carByType.getModelName());
                modelItem.setMakeId(carByType.getMakeId());
                modelItem.setMakeName(carByType.getMakeName());
                // Uses the default headers, so this lookup always allows a cached reply up to one
                // day stale.
                return loadAndPickModelItem(modelItem, this, getDefaultHeadersMap());
            }

            @Override
            protected CarHttpRequest<ModelItem> buildRequest() {
                return this;
            }
        }.buildRequest();
    }

    /**
     * Fetches every model entry for the given model id, picks one, and returns it with the
     * caller's identity fields; returns null on cancel, failure, an empty reply or when neither
     * pick succeeds.
     */
    private static ModelItem loadAndPickModelItem(@NonNull ModelItem modelItem,
                                                  @NonNull CarHttpRequest<?> sourceHttpRequest,
                                                  HashMap<String, String> headerMap){
        // Installs the call on the caller's request object so that getCall, and any cancel
        // handling of that object, refer to this model request.
        sourceHttpRequest.setCall(getCallForRequest(String.format(Locale.US, CarConstants.getInstance().getNewAPIModelByIdScheme(), modelItem.getId()), headerMap));
        if (sourceHttpRequest.isCanceled()){
            return null;
        }
        Type type = new TypeToken<TempModelResponse>() {
        }.getType();
        TempModelResponse tempModelResponse = requestData(type, sourceHttpRequest.getCall());
        // requestData returns only the body, so an HTTP error, a parse error and an empty list all
        // end here as null.
        if (tempModelResponse == null || tempModelResponse.response == null || tempModelResponse.response.isEmpty()) {
            return null;
        }
        // The new-model pick is tried first and the old-model pick only when it yields nothing.
        ModelItem pickedModel = Utils.pickBestNewModel(tempModelResponse.response);
        if (pickedModel == null) {
            pickedModel = Utils.pickBestOldModel(tempModelResponse.response);
        }
        if (pickedModel == null) {
            return null;
        }
        // The picked entry comes from the reply, so its name, id and make fields are overwritten
        // with the values the caller already had.
        pickedModel.setName(modelItem.getName());
        pickedModel.setId(modelItem.getId());
        pickedModel.setMakeName(modelItem.getMakeName());
        pickedModel.setMakeId(modelItem.getMakeId());
        // Fills year and generation data from the full reply list, not just the picked entry.
        Utils.fillUsedYearsAndGenerationsInfo(pickedModel, tempModelResponse.response);
        return pickedModel;
    }


    public static CarHttpRequest<ModelYearResponse> getModelYearByIdResponseRequest(final int modelYearId) {
        return new CarHttpRequest<ModelYearResponse>() {
            @Override
            public ModelYearResponse executeRequest() {
                // With a non-positive id buildRequest never set a Call, so this guard returns null
                // instead of passing a missing Call on.
                if (modelYearId <= 0) {
                    return null;
                }
                Type type = new TypeToken<ModelYearResponse>() {
                }.getType();
                return requestData(type, getCall());
            }

            @Override
            protected CarHttpRequest<ModelYearResponse> buildRequest() {
                // Only a positive id gets a Call; for example id 0 leaves the request without one.
                if (modelYearId > 0) {
                    setCall(getCallForRequest(String.format(Locale.US, CarConstants.getInstance().getNewAPIModelYearByIdScheme(), modelYearId), getDefaultHeadersMap()));
                }
                return this;
            }
        }.buildRequest();
    }

    /**
     * No id check here, so any modelYearId, including zero, is formatted into the URL.
     */
    public static CarHttpRequest<ImagesResponse> getImagesByModelYearIdRequest(final int modelYearId) {
        return new CarHttpRequest<ImagesResponse>() {
            @Override
            public ImagesResponse executeRequest() {
                Type type = new TypeToken<ImagesResponse>() {
                }.getType();
                return requestData(type, getCall());
            }

            @Override
            protected CarHttpRequest<ImagesResponse> buildRequest() {
                setCall(getCallForRequest(String.format(Locale.US, CarConstants.getInstance().getNewAPIImagesByModelYearIdScheme(), modelYearId), getDefaultHeadersMap()));
                return this;
            }
        }.buildRequest();
    }

    /**
     * Pages through the video list, each page request replacing the stored Call and sending the
     * video policy header.
     */
    public static CarHttpRequest<List<Video>> getBrightcoveVideoByModelIdRequest(final int modelId) {
        return new CarHttpRequest<List<Video>>() {
            @Override
            public List<Video> executeRequest() {
                Type type = new TypeToken<VideosResponse>() {
                }.getType();
                List<Video> list = new ArrayList<>();
                // Offset grows by the number of videos actually received, so the next page starts
                // right after the last one kept.
                int offset = 0;
                VideosResponse videosResponse;
                do {
                    setCall(getCallForRequest(buildUrl(offset), getDefaultVideosHeadersMap()));
                    videosResponse = requestData(type, getCall());
                    // A failed or malformed page returns the videos gathered so far instead of an
                    // error.
                    if (videosResponse == null || videosResponse.videos == null) {
                        return list;
                    }
                    if (isCanceled()){
                        return list;
                    }
                    // An empty page while the reported count is positive would make the offset
                    // stall, so the loop stops rather than repeat the same request.
                    if (videosResponse.videos.isEmpty() && videosResponse.count > 0) {
                        return list;
                    }
                    list.addAll(videosResponse.videos);
                    offset += videosResponse.videos.size();
                }
                while (list.size() < videosResponse.count && offset < 100);
                return list;
            }

            private String buildUrl(int offset) {
                return String.format(Locale.US, CarConstants.getInstance().getNewBrightcoveRoadTestVideosByModelIdScheme(), modelId, offset);
            }

            @Override
            protected CarHttpRequest<List<Video>> buildRequest() {
                return this;
            }
        }.buildRequest();
    }

    public static CarHttpRequest<ReliabilitySurveyResponse> getReliabilitySurveyByModelYearIdRequest(final int modelYearId){
        // A non-positive id returns null instead of a request object, so callers must check the
        // returned value before using it.
        if (modelYearId <= 0){
            return null;
        }
        return new CarHttpRequest<ReliabilitySurveyResponse>() {
            @Override
            public ReliabilitySurveyResponse executeRequest() {
                Type type = new TypeToken<ReliabilitySurveyResponse>(){}.getType();
                return requestData(type, getCall());
            }

            @Override
            protected CarHttpRequest<ReliabilitySurveyResponse> buildRequest() {
                String url = String.format(Locale.US, CarConstants.getInstance().getNewAPIReliabilitySurveyByModelYearIdScheme(), modelYearId);
                setCall(getCallForRequest(url, getDefaultHeadersMap()));
                return this;
            }
        }.buildRequest();
    }

    /**
     * Fetches all cars of one body type, drops untested ones, keeps one entry per equal car and
     * sorts by score.
     */
    public static CarHttpRequest<ResponseEntity<List<CarByType>>> getCarsListByTypeRequest(final int typeId, final boolean ignoreCache) {
        return new CarHttpRequest<ResponseEntity<List<CarByType>>>() {
            @Override
            public ResponseEntity<List<CarByType>> executeRequest() {
                Type type = new TypeToken<TempCarsByTypeResponse>() {
                }.getType();
                ResponseEntity<TempCarsByTypeResponse> response = requestResponseData(type, getCall());
                // The wrapper's inner list becomes the body and the reply's status is kept, so an
                // error reply passes through with its code.
                ResponseEntity<List<CarByType>> responseEntity = new ResponseEntity<>((response.isNullBody() ? null : response.getBody().response), response.getCode());
                if (!responseEntity.isOk() || responseEntity.isNullBody()) {
                    return responseEntity;
                }

                List<CarByType> carList = new ArrayList<>();
                for (CarByType carItem : responseEntity.getBody()) {
                    // Untested cars never enter the list, even when no tested equal car exists.
                    if (carItem.isNotTested()) {
                        continue;
                    }
                    // contains relies on CarByType equality, so cars counted as equal collapse
                    // into one entry.
                    if (!carList.contains(carItem)) {
                        carList.add(carItem);
                    } else {
                        CarByType original = carList.get(carList.indexOf(carItem));
                        // A default car already kept is never replaced by a later equal car.
                        if (original.isDefaultCar()) {
                            continue;
                        }
                        // A later equal car wins if it is the default car or scores higher; for
                        // example a kept score of 70 is replaced by 82 but not by 70, since ties
                        // keep the first.
                        if (carItem.isDefaultCar() || carItem.getOverallScore() > original.getOverallScore()) {
                            carList.remove(original);
                            carList.add(carItem);
                        }
                    }
                }
                // rhs.compareTo(lhs) reverses the natural order of CarByType; items that compare
                // equal are then ordered by name ascending.
                Collections.sort(carList, new Comparator<CarByType>() {
                    @Override
                    public int compare(CarByType lhs, CarByType rhs) {
                        int compareResult = rhs.compareTo(lhs);
                        return compareResult == 0 ? lhs.getName().compareTo(rhs.getName()) : compareResult;
                    }
                });
                responseEntity.setBody(carList);
                return responseEntity;
            }

            @Override
            protected CarHttpRequest<ResponseEntity<List<CarByType>>> buildRequest() {
                String url = String.format(Locale.US, CarConstants.getInstance().getNewAPICarsByTypeScheme(), typeId);
                HashMap<String, String> headerMap = getDefaultHeadersMap();
                if (ignoreCache) {
                    headerMap.put(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_NO_CACHE);
                }
                setCall(getCallForRequest(url, headerMap));
                return this;
            }
        }.buildRequest();
    }

    // In this method we make various HttpRequest, fetching things one page at a time
    public static CarHttpRequest<ResponseEntity<List<NewChromeMake>>> getChromeMakesRequest(final boolean ignoreCache) {
        // Walks every Chrome cars page from page 1, grouping priced models under their makes, then
        // sorts models within each make and the makes themselves.
        return new ChromeCarHttpRequest<ResponseEntity<List<NewChromeMake>>>() {
            @Override
            public ResponseEntity<List<NewChromeMake>> executeRequest() {
                // Starts with an empty list rather than null, so the grouping loop can add to it
                // directly.
                ResponseEntity<List<NewChromeMake>> responseEntity = new ResponseEntity<>(new ArrayList<NewChromeMake>(), ResponseEntity.HttpStatus.OK);
                // Its nice to know what the total counts, but the only thing we need to know is if this page was the last one
                // the following request will start on page %d and will give us a summary of what the response is like
                ResponseEntity<TempChromeCarsResponse> pageResponse = executeRequest(1, ignoreCache);
                if (!pageResponse.isOk()) {
                    // A failed first page keeps an empty list only when the error reply still
                    // carried a body; otherwise the body becomes null, and the page's status code
                    // is returned.
                    responseEntity.setBody(pageResponse.isNullBody() ? null : new ArrayList<NewChromeMake>());
                    responseEntity.setCode(pageResponse.getCode());
                    return responseEntity;
                }

                // Running total of cars seen across pages, compared with the reply's carCount to
                // decide whether to keep going.
                int carCount = 0;
                int page = 1;
                // The current page is processed before the next is fetched; if the first OK page
                // already reports no more pages, nothing is collected and the result is
                // NO_ITEMS_HERE.
                while (thereAreMorePagesLeft(pageResponse, carCount)) {
                    List<NewChromeModel> chromeCars = pageResponse.getBody().response;
                    carCount += chromeCars.size();
                    for (NewChromeModel chromeModel : chromeCars) {
                        // Models without prices are dropped, and a make is only created by a model
                        // that passes this test.
                        if (!chromeModel.shouldHavePrices()) {
                            continue;
                        }
                        NewChromeMake tempMake = new NewChromeMake();
                        tempMake.setId(chromeModel.getMakeId());
                        tempMake.setName(chromeModel.getMakeName());
                        // A probe make with the same id and name is used to find an existing entry
                        // via equality; when found, the stored make receives the model instead of
                        // the probe.
                        int indexOfTempMake = responseEntity.getBody().indexOf(tempMake);
                        if (indexOfTempMake >= 0) {
                            tempMake = responseEntity.getBody().get(indexOfTempMake);
                        } else {
                            responseEntity.getBody().add(tempMake);
                        }
                        tempMake.addNewChromeModel(chromeModel);
                    }
                    page++;
                    // Cancel is checked after a page is fully grouped, so the makes collected so
                    // far are still sorted and returned.
                    if (isCanceled()){
                        break;
                    }
                    pageResponse = executeRequest(page, ignoreCache);
                }

                // NO_ITEMS_HERE also covers a run where every model lacked prices or the first
                // page was already the end.
                if (responseEntity.getBody().isEmpty()){
                    responseEntity.setCode(ResponseEntity.HttpStatus.NO_ITEMS_HERE);
                }
                else {
                    for (NewChromeMake newChromeMake : responseEntity.getBody()) {
                        Collections.sort(newChromeMake.getNewChromeModels());
                    }
                    Collections.sort(responseEntity.getBody());
                }
                return responseEntity;
            }

            @Override
            protected CarHttpRequest<ResponseEntity<List<NewChromeMake>>> buildRequest() {
                return this;
            }
        }.buildRequest();

    }

    /**
     * Same paging scheme as getChromeMakesRequest but filtered to one make through the makeId
     * query parameter, returning a flat, deduplicated model list.
     */
    public static CarHttpRequest<ResponseEntity<List<NewChromeModel>>> getChromeModelsRequest(final boolean ignoreCache, final int makeId) {
        return new ChromeCarHttpRequest<ResponseEntity<List<NewChromeModel>>>() {
            @Override
            public ResponseEntity<List<NewChromeModel>> executeRequest() {
                // Empty list body from the start so models can be appended while paging.
                ResponseEntity<List<NewChromeModel>> responseEntity = new ResponseEntity<>(new ArrayList<NewChromeModel>(), ResponseEntity.HttpStatus.OK);
                // Its nice to know what the total counts, but the only thing we need to know is if this page was the last one
                // the following request will start on page %d and will give us a summary of what the response is like
                ResponseEntity<TempChromeCarsResponse> pageResponse = executeRequest(1, makeId, ignoreCache);
                // As with makes, an error reply with a body yields an empty list and one without a
                // body yields null, both with the page's status code.
                if (!pageResponse.isOk()) {
                    responseEntity.setBody(pageResponse.isNullBody() ? null : new ArrayList<NewChromeModel>());
                    responseEntity.setCode(pageResponse.getCode());
                    return responseEntity;
                }

                int carCount = 0;
                int page = 1;
                // Loop exits on a failed page, a null body, or a page where responseCount is zero
                // and carCount has been reached.
                while (thereAreMorePagesLeft(pageResponse, carCount)) {
                    List<NewChromeModel> chromeCars = pageResponse.getBody().response;
                    carCount += chromeCars.size();
                    for (NewChromeModel chromeModel : chromeCars) {
                        // contains relies on NewChromeModel equality, so the same model appearing
                        // on several pages is kept once.
                        if (!chromeModel.shouldHavePrices() || responseEntity.getBody().contains(chromeModel)){
                            continue;
                        }
                        responseEntity.getBody().add(chromeModel);
                    }
                    page++;
                    // A cancel keeps models already collected and still sorts them.
                    if (isCanceled()){
                        break;
                    }
                    pageResponse = executeRequest(page, makeId, ignoreCache);
                }
                if (responseEntity.getBody().isEmpty()){
                    responseEntity.setCode(ResponseEntity.HttpStatus.NO_ITEMS_HERE);
                }
                else {
                    Collections.sort(responseEntity.getBody());
                }
                return responseEntity;
            }

            @Override
            protected CarHttpRequest<ResponseEntity<List<NewChromeModel>>> buildRequest() {
                return this;
            }
        }.buildRequest();
    }

    /**
     * Loads trims for one model year, keeps only those with build-and-buy support and stamps each
     * with the model's make, model and year fields.
     */
    public static CarHttpRequest<ResponseEntity<List<NewChromeTrim>>> getChromeTrimsRequest(final NewChromeModel newChromeModel, final boolean ignoreCache){
        return new CarHttpRequest<ResponseEntity<List<NewChromeTrim>>>() {
            @Override
            public ResponseEntity<List<NewChromeTrim>> executeRequest() {
                // The empty list body is what an error reply with usable styles returns, since
                // only a missing layer sets it to null.
                ResponseEntity<List<NewChromeTrim>> responseEntity = new ResponseEntity<>(new ArrayList<NewChromeTrim>(), ResponseEntity.HttpStatus.OK);
                // The URL uses the model year id, not the model id.
                String url = String.format(Locale.US, CarConstants.getInstance().getNewApiChromeTrimsScheme(), newChromeModel.getModelYearId());
                HashMap<String, String> headersMap = getDefaultHeadersMap();
                if (ignoreCache) {
                    headersMap.put(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_NO_CACHE);
                }
                setCall(getCallForRequest(url, headersMap));
                Type type = new TypeToken<TempChromeTrimsBody>() {
                }.getType();
                ResponseEntity<TempChromeTrimsBody> trimsResponse = requestResponseData(type, getCall());
                if (!trimsResponse.isOk()) {
                    // On a non-OK reply the body is nulled only when the reply body, its response
                    // object or its styles list is missing; otherwise an empty list is returned
                    // with the error code.
                    if (trimsResponse.isNullBody() || trimsResponse.getBody().response == null || trimsResponse.getBody().response.styles == null) {
                        responseEntity.setBody(null);
                    }
                    responseEntity.setCode(trimsResponse.getCode());
                    return responseEntity;
                }
                List<NewChromeTrim> list;
                // An OK reply can still lack the inner response object; the NullPointerException
                // is turned into an EXCEPTION status with null body.
                try{
                    list = trimsResponse.getBody().response.styles;
                }
                catch (NullPointerException e){
                    responseEntity.setCode(ResponseEntity.HttpStatus.EXCEPTION);
                    responseEntity.setBody(null);
                    return responseEntity;
                }
                // something wrong happened with this response
                if (list == null) {
                    // A missing styles list is treated as an empty one, which leads to
                    // NO_ITEMS_HERE below.
                    list = new ArrayList<>();
                }
                // Trims without build-and-buy are dropped before any fields are set on them.
                for (NewChromeTrim trim : list) {
                    if (!trim.hasBuildAndBuy()){
                        continue;
                    }
                    trim.setMakeName(newChromeModel.getMakeName());
                    trim.setMakeId(newChromeModel.getMakeId());
                    trim.setModelName(newChromeModel.getName());
                    // The model id is cast to int because setModelId takes an int.
                    trim.setModelId((int)newChromeModel.getId());
                    trim.setModelYearId(newChromeModel.getModelYearId());
                    trim.setModelYear(newChromeModel.getModelYear());
                    responseEntity.getBody().add(trim);
                }
                // An empty result, including one where every trim was filtered out, is reported as
                // NO_ITEMS_HERE.
                if (responseEntity.getBody().isEmpty()){
                    responseEntity.setCode(ResponseEntity.HttpStatus.NO_ITEMS_HERE);
                }
                else {
                    Collections.sort(responseEntity.getBody());
                }
                return responseEntity;
            }

            @Override
            protected CarHttpRequest<ResponseEntity<List<NewChromeTrim>>> buildRequest() {
                return this;
            }
        }.buildRequest();
    }

    /**
     * Drops the status and returns only the parsed body, so callers see null for cancel-free
     * failures, parse errors and empty replies alike.
     */
    private static <T> T requestData(Type type, Call call){
        ResponseEntity<T> response = requestResponseData(type, call);
        return response.getBody();
    }

    /**
     * Executes the given Call synchronously and maps the outcome: a null Call or an IOException
     * gives EXCEPTION, a non-2xx reply or unparseable JSON gives ERROR, and a 2xx reply gives its
     * parsed body.
     */
    private static <T> ResponseEntity<T> requestResponseData(Type type, Call call){
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // A missing Call, as left by getModelYearByIdResponseRequest for a non-positive id,
        // becomes EXCEPTION without touching the network.
        if (call == null){
            return new ResponseEntity<>(null, ResponseEntity.HttpStatus.EXCEPTION);
        }

        Response response;
        Reader bodyStream;
        T body = null;
        response = null;
        try {
            response = call.execute();
            // isSuccessful accepts any 2xx code, so the body is parsed for codes like 204 too.
            if (response != null && response.isSuccessful()){
                if ((bodyStream = response.body().charStream()) != null){
                    try{
                        // Gson reads straight from the character stream; an empty stream yields a
                        // null body rather than an exception.
                        body = getGson().fromJson(bodyStream, type);
                    } catch (JsonSyntaxException e) {
                        return new ResponseEntity<>(null, ResponseEntity.HttpStatus.ERROR);
                    }
                }
                stopWatch.stop();
                CarLog.d(TAG, "Total request and json parsing time(ms) - " + stopWatch.getTime());
                // Only code 200 counts as OK; another 2xx code, such as 201, keeps the parsed body
                // but is marked ERROR.
                return new ResponseEntity<>(body, (response.code() == 200 ? ResponseEntity.HttpStatus.OK : ResponseEntity.HttpStatus.ERROR));
            }
            else{
                // Error replies never have their body parsed, so callers get ERROR with a null
                // body.
                return new ResponseEntity<>(null, ResponseEntity.HttpStatus.ERROR);
            }
        } catch (IOException e) {
            // Network failures are logged with their stack trace and reported as EXCEPTION.
            CarLog.e(TAG, e.getMessage(), e);
            return new ResponseEntity<>(null, ResponseEntity.HttpStatus.EXCEPTION);
        }
        finally {
            // Runs on every path, including the early JSON error return, and closes the response
            // body so the connection is released.
            call.cancel();
            if (response != null && response.body() != null){
                try {
                    response.body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the body type list; unlike the other factories it always sends an explicit
     * Cache-Control value, either no-cache or the one-day max-stale.
     */
    public static CarHttpRequest<ResponseEntity<List<BodyType>>> getAllTypesRequest(final boolean ignoreCache) {
        return new CarHttpRequest<ResponseEntity<List<BodyType>>>() {
            @Override
            public ResponseEntity<List<BodyType>> executeRequest() {
                Type type = new TypeToken<TempTypesResponse>() {
                }.getType();
                ResponseEntity<TempTypesResponse> response = requestResponseData(type, getCall());
                ResponseEntity<List<BodyType>> responseEntity;
                // A null body of any cause is reported as ERROR, overriding the original status
                // such as EXCEPTION.
                if (response != null && !response.isNullBody()) {
                    responseEntity = new ResponseEntity<>(response.getBody().response, response.getCode());
                } else {
                    responseEntity = new ResponseEntity<>(null, ResponseEntity.HttpStatus.ERROR);
                }
                CarLog.d(TAG, "Total bodys - " + (responseEntity.getBody() != null ? responseEntity.getBody().size() : "null"));
                // Sorting happens only when a list exists, after the count is logged.
                if (responseEntity.getBody() != null){
                    Collections.sort(responseEntity.getBody());
                }
                return responseEntity;
            }

            @Override
            protected CarHttpRequest<ResponseEntity<List<BodyType>>> buildRequest() {
                HashMap<String, String> headersMap = getDefaultHeadersMap();
                headersMap.put(HEADER_NAME_CACHE_CONTROL, (ignoreCache ? HEADER_VALUE_NO_CACHE : HEADER_VALUE_DEFAULT_CACHE_BEHAVIOR));
                setCall(getCallForRequest(CarConstants.getInstance().getNewAPITypesRequestLink(), headersMap));
                return this;
            }
        }.buildRequest();
    }

    /**
     * Builds the Request and wraps it in a Call from the application's shared HTTP client; nothing
     * is sent until the Call is executed.
     */
    private static Call getCallForRequest(String url, HashMap<String, String> headers) {
        Request request = buildRequest(url, headers);
        CarLog.d(TAG, "Making call for request - " + request.urlString());
        return CarBuyerApplication.getHttpClient().newCall(request);
    }

    private static Call getCallForRequest(String url, HashMap<String, String> headers, boolean useNewHttpClient) {
        if (!useNewHttpClient) {
            return getCallForRequest(url, headers);
        }
        Request request = buildRequest(url, headers);
        CarLog.d(TAG, "Making call for request - " + request.urlString());
        OkHttpClient client = CarBuyerApplication.getNewHttpClient();
        CertificateTrustModifier.ignoreCertificatesInList(client);
        return client.newCall(request);
    }

    /**
     * Applies every entry of the header map to the request builder; a null or empty map yields a
     * request without extra headers.
     */
    private static Request buildRequest(String url, HashMap<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        return builder.build();
    }


    /**
     * Returns a new map on every call, so callers can change the Cache-Control entry without
     * affecting other requests.
     */
    private static HashMap<String, String> getDefaultHeadersMap(){
        HashMap<String, String> map = new HashMap<>();
        map.put(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_DEFAULT_CACHE_BEHAVIOR);
        // The API key header is added only when CarConstants has an instance; the cache header is
        // always present.
        if (CarConstants.getInstance() != null) {
            map.put(HEADER_X_API_KEY, CarConstants.getInstance().getApiType().getApiKey(CarConstants.getInstance()));
        }
        return map;
    }

    /**
     * Adds the video policy header on top of the defaults, including the API key and the one-day
     * cache setting.
     */
    private static HashMap<String, String> getDefaultVideosHeadersMap(){
        HashMap<String, String> map = getDefaultHeadersMap();
        map.put(HEADER_BCOV_POLICY, CarConstants.getInstance().getBrightcovePolicyKey());
        return map;
    }

    /**
     * A new Gson instance with default settings is built for each parse.
     */
    private static Gson getGson(){
        return new GsonBuilder().create();
    }

    /**
     * Envelope matching a reply whose list sits under a field named response; the same layout is
     * used by the other Temp classes below.
     */
    private class TempTypesResponse{
        private List<BodyType> response;
    }

    private class TempCarsByTypeResponse{
        private List<CarByType> response;
    }

    // Model is the object used to store extra information for CarByType
    private class TempModelResponse{
        private List<ModelItem> response;
    }

    /**
     * Adds page fetching and the end-of-pages test shared by the two Chrome list requests; every
     * page fetch replaces this request's Call.
     */
    abstract static class ChromeCarHttpRequest<T> extends CarHttpRequest<T>{
        boolean thereAreMorePagesLeft(ResponseEntity<TempChromeCarsResponse> pageResponse, int carCount) {
            if (!pageResponse.isOk() || pageResponse.isNullBody()) {
                return false;
            }
            // More pages remain while the current page reports results or the total carCount
            // exceeds the cars counted so far; for example a total of 250 after 100 counted means
            // keep going even if responseCount is zero.
            return pageResponse.getBody().responseSummary.responseCount > 0 || pageResponse.getBody().responseSummary.carCount > carCount;
        }

        /**
         * Formats the page number into the Chrome cars URL with no make filter.
         */
        ResponseEntity<TempChromeCarsResponse> executeRequest(int page, boolean ignoreCache){
            String url = String.format(Locale.US, CarConstants.getInstance().getNewAPIChromeCarsScheme(), page);
            return execute(url, ignoreCache);
        }

        ResponseEntity<TempChromeCarsResponse> executeRequest(int page, int makeId, boolean ignoreCache){
            // Appends the make filter to the formatted page URL, so the scheme must already
            // contain a query string for the ampersand to be valid.
            String url = String.format(Locale.US, CarConstants.getInstance().getNewAPIChromeCarsScheme(), page) +
                    String.format(Locale.US, "&makeId=%d", makeId);
            return execute(url, ignoreCache);
        }

        /**
         * Each page gets fresh default headers, with no-cache replacing max-stale when the cache
         * is ignored, and its Call is stored before being executed.
         */
        private ResponseEntity<TempChromeCarsResponse> execute(String url, boolean ignoreCache){
            HashMap<String, String> headerMap = getDefaultHeadersMap();
            if (ignoreCache) {
                headerMap.put(HEADER_NAME_CACHE_CONTROL, HEADER_VALUE_NO_CACHE);
            }
            setCall(getCallForRequest(url, headerMap));
            Type type = new TypeToken<TempChromeCarsResponse>() {
            }.getType();
            return requestResponseData(type, getCall());
        }
    }

    /**
     * Trims arrive nested as response then styles, so two wrapper classes mirror that layout for
     * Gson.
     */
    private class TempChromeTrimsBody {
        private TempChromeTrimResponse response;
    }

    private class TempChromeTrimResponse {
        private List<NewChromeTrim> styles;
    }

    /**
     * Each Chrome page carries its model list plus a summary used by thereAreMorePagesLeft.
     */
    private class TempChromeCarsResponse {
        private List<NewChromeModel> response;
        private TempChromeCarsResponseSummary responseSummary;
    }

    /**
     * carCount is the total reported across all pages and responseCount the number of results on
     * this page.
     */
    private class TempChromeCarsResponseSummary {
        private int carCount;
        private int responseCount;
    }
}
