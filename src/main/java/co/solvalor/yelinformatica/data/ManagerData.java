/*
 * Acts as a single process-wide entry point between screens and three data sources: the
 * web-service client, the local favorites database, and a private SharedPreferences file that
 * holds the registration flag, the SMS verification key, and the user and company profiles. Most
 * network methods follow the same flow. They check connectivity first and report NO_INTERNET
 * straight away. Otherwise they pass an anonymous callback to the web-service client, which maps
 * an empty body or a JSON parse failure to NO_DATA and a transport error to
 * NO_RESPONSE_WEB_SERVICE, and hands any parsed result to onSuccessResponse. Verification depends
 * on call order: sendSms stores the key before the message goes out, and isCorrectKey later
 * compares user input against that stored value.
 */
package co.solvalor.yelinformatica.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.db.ConnectionsDBCuponStar;
import co.solvalor.yelinformatica.entities.Category;
import co.solvalor.yelinformatica.entities.CompanyMain;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.entities.Filter;
import co.solvalor.yelinformatica.entities.OfficeCoupon;
import co.solvalor.yelinformatica.entities.Question;
import co.solvalor.yelinformatica.entities.User;
import co.solvalor.yelinformatica.entities.parser.JsonParser;
import co.solvalor.yelinformatica.net.ConnectionsWSCuponStart;
import co.solvalor.yelinformatica.utilities.SessionIdentifierGenerator;

import com.google.android.gms.maps.model.LatLng;
import com.draletra.net.ManagerConnection;
import com.draletra.net.ManagerConnection.ConnectionHandlerResponseBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers obtain the single shared instance through getInstance. Every result, synchronous or
 * asynchronous, is reported through a HandlerResponseData callback rather than returned, except
 * for the plain getters and URL builders.
 */
public class ManagerData {
    private static final String TAG = "ManagerData";
    /**
     * SharedPreferences keys for the user profile, written by saveUserData and read back by
     * getUserData.
     */
    private static final String IMAGE_USER = "imageUser";
    private static final String COMPANY_USER = "companyUser";
    private static final String OPERATOR_USER = "operatorUser";
    private static final String SEX_USER = "sexUser";
    private static final String NAME_USER = "nameUser";
    private static final String NUMBER_USER = "numberUser";
    private static final String AREA_CODE_USER = "areaCodeUser";
    private static final String CITY_USER = "cityUser";
    private static final String USER_CODE = "codeUser";
    private static final String DOC_USER = "docUser";
    /**
     * Key for the boolean registration flag, which isRegistered reads with a default of false.
     */
    private static final String REGISTERED = "registered";

    /**
     * SharedPreferences keys for the company profile, written by saveCompanyData (after login and
     * on unregister) and read by getCompanyMainData.
     */
    private static final String ID_COMPANY = "id";
    private static final String ACCESSTYPE_ID_COMPANY = "accesstype_id";
    private static final String EMAIL_COMPANY = "email";
    private static final String IMAGE_COMPANY = "image";
    private static final String COLOR_COMPANY = "color";
    private static final String COLOR_2_COMPANY = "color2";
    private static final String MICROSITE_COMPANY = "microsite";
    private static final String NAME_COMPANY = "name";
    /**
     * Key under which sendSms stores the verification key in upper case, for isCorrectKey to
     * compare against later.
     */
    private static final String KEY_SMS = "key_sms";

    /**
     * Created lazily by getInstance and kept for the rest of the process.
     */
    private static ManagerData INSTANCE;

    /**
     * Web-service client shared by every network method below. Each call takes an anonymous
     * ConnectionHandlerResponseBody that receives the raw response body.
     */
    private ConnectionsWSCuponStart conWsCuponStart;
    /**
     * Local database that holds favorite coupons. It is used by the favorite methods and cleared
     * by setRegistered(false).
     */
    private ConnectionsDBCuponStar conDbCuponStar;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Verification key reused across sendSms calls on this instance. It starts empty, so the first
     * sendSms generates it. After that it is never regenerated, so a resend carries the same key.
     */
    private String key = new String();

    /**
     * Only forwards to the web-service client's initValues. It touches none of this class's own
     * state.
     */
    public void initValueCall(){
        conWsCuponStart.initValues();
    }

    /**
     * Called at most once, from getInstance. The context from that first call is kept for the life
     * of the instance. The preferences file is named after the fully qualified class name and
     * opened in private mode, so every key below lives in that one file.
     */
    private ManagerData(Context context) {
        this.context = context;
        conWsCuponStart = ConnectionsWSCuponStart.getInstance(context);
        conDbCuponStar = new ConnectionsDBCuponStar(context);
        preferences = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * Uses double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads from each building one. The
     * context argument matters only on the very first call and is ignored afterwards.
     */
    public static ManagerData getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ManagerData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ManagerData(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Check is already registered
     *
     * @return true if registered otherwise retrun false
     */
    public boolean isRegistered() {
        // Returns false until setRegistered(true) has been committed at least once.
        return preferences.getBoolean(REGISTERED, false);
    }

    /**
     * Store is or not registered in app
     *
     * @param registered
     */
    public void setRegistered(boolean registered) {
        // Unregistering overwrites the stored company and user profiles with freshly constructed
        // objects and empties the favorites table before the flag is cleared. saveCompanyData
        // writes every field, but saveUserData skips several fields when they are blank. Which
        // user fields end up reset therefore depends on the defaults of a new User.
        if (!registered) {
            saveCompanyData(new CompanyMain());
            saveUserData(new User());
            conDbCuponStar.deleteAllFavorite();
        }

        // commit writes synchronously, so the flag is on disk before this method returns.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(REGISTERED, registered);
        editor.commit();
    }

    /**
     * Get URL to Google Maps from Ubication (latitude)(Longitude)
     *
     * @param latitude
     * @param longitude
     */
    public String getUrlGoogleMapStatic(double latitude, double longitude) {
        // Fills the "*ADRESS*" placeholder in the template URL from the web-service client with
        // "lat,lng". For example, latitude 4.6 and longitude -74.08 become "4.6,-74.08", using
        // Java's default double-to-string formatting.
        return conWsCuponStart.getUrlGoogleMapsStatics().replace("*ADRESS*", latitude + "," + longitude);
    }

    /**
     * Get URL to Google Maps from an address
     *
     * @param address
     */
    public String getUrlGoogleMapStatic(String address) {
        // Inserts the address text exactly as given, with no URL encoding in this method. Every
        // occurrence of the placeholder is replaced.
        return conWsCuponStart.getUrlGoogleMapsStatics().replace("*ADRESS*", address);
    }

    /*
     * Get the text to order_array
     */
    public List<String> getFilterOrderBy() {
        // Arrays.asList returns a fixed-size list backed by the resource array, so callers that
        // try to add or remove items get UnsupportedOperationException.
        return Arrays.asList(context.getResources().getStringArray(R.array.order_array));
    }

    /**
     * Get the access types that apply to company
     *
     * @param handlerResponseData
     */
    public void getAccessType(final HandlerResponseData handlerResponseData) {
        // The offline check reports through the callback synchronously, before any request is
        // made. The caller must therefore be ready for the callback to fire during this call.
        if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getAccessType(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                // An empty or whitespace-only body counts as "no data", not as a service error.
                // NO_RESPONSE_WEB_SERVICE is kept for the transport-level onError path.
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The parsed list of access types is delivered as-is, including when it is
                    // empty.
                    List<String> filter = JsonParser.parserAccessType(jsonObject);
                    handlerResponseData.onSuccessResponse(filter);
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });

    }

    /**
     * Get filter that ones applied to Coupon
     *
     * @param handlerResponseData
     */
    public void getFilters(final HandlerResponseData handlerResponseData) {

        // Same flow as the category overload, except that no category is sent to the service.
        if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getFilter(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The parser also receives the context, and the resulting Filter object is
                    // delivered without an emptiness check.
                    Filter filter = JsonParser.parserFilter(jsonObject, context);
                    handlerResponseData.onSuccessResponse(filter);
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });

    }

    /**
     * Get filter that ones applied to Coupon
     * This deppend of category
     *
     * @param handlerResponseData
     * @param category            of {@link Category}
     */
    public void getFilters(final HandlerResponseData handlerResponseData, int category) {

        // Same request as getFilters without a category, except that the category id is appended
        // as the last argument of the service call.
        if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getFilter(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Filter filter = JsonParser.parserFilter(jsonObject, context);
                    handlerResponseData.onSuccessResponse(filter);
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        }, category);

    }

    /**
     * Checking if key correct
     *
     * @param key obtains in msg
     * @return true if correct otherwise return False
     */
    public boolean isCorrectKey(String key) {

        // Returns an empty string when no key has been stored. The comparison ignores case, so
        // input in lower case matches the upper-case stored key. A null argument makes
        // equalsIgnoreCase return false.
        String keyStored = preferences.getString(KEY_SMS, "");
        return keyStored.equalsIgnoreCase(key);
    }

    /**
     * Send SMS to number
     *
     * @param number              phone number to send
     * @param code                of phone number
     * @param operator            of phone number
     * @param handlerResponseData is used to send the data
     */
    public void sendSms(String number, String code,
                        String operator, final HandlerResponseData handlerResponseData) {

        // The connectivity check comes first, so when offline no key is generated or stored and
        // the previously stored key stays in place.
        if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        // The key is generated only once per instance and cut to its first four characters when
        // longer. For example, a generated id beginning "k3x9ab" yields "k3x9". An id of four
        // characters or fewer is kept whole.
        if (key == null || key.isEmpty()) {
            key = SessionIdentifierGenerator.nextSessionId();
            if (key.length() > 4) {
                key = key.substring(0, 4);
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Stored in upper case while the SMS carries the key in its original case. The
        // case-insensitive check in isCorrectKey is what makes the two match.
        editor.putString(KEY_SMS, key.toUpperCase());
        editor.commit();

        // The message body is the localized text from send_sms_msg, one space, then the key.
        String msg = context.getString(R.string.send_sms_msg) + " " + key;

        // Logs the area code and number joined without a separator, together with the operator.
        Log.i(TAG, "Number: " + code + number + " Operator: " + operator);

        conWsCuponStart.postSendSMS(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                Log.i(TAG, "Send SMS " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success requires a non-empty "success" field in the JSON. A missing or empty
                    // field is reported as NO_DATA. Success carries no payload, so the handler
                    // receives null.
                    if (jsonObject.optString("success", "").equalsIgnoreCase("")) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    } else {
                        handlerResponseData.onSuccessResponse(null);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        }, msg, code.trim(), number.trim(), operator.trim());
    }

    /**
     * Storage  coupon like favorite
     *
     * @param coupon
     */
    public void saveFavoriteCoupon(Coupon coupon, HandlerResponseData handlerResponseData) {
        // The database insert's boolean result decides the outcome. Any false result is reported
        // as DATA_ALREADY_STORED. Either outcome is delivered before this method returns, with no
        // connectivity check.
        if (conDbCuponStar.insertFavorite(coupon)) {
            handlerResponseData.onSuccessResponse(null);
        } else {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.DATA_ALREADY_STORED);
        }

    }

    /**
     * Remove Coupon like favorite
     *
     * @param coupon to remove
     */
    public void removeFavoriteCoupon(Coupon coupon, HandlerResponseData handlerResponseData) {
        // A null coupon is rejected as ERROR_INPUT before the database is touched. Otherwise the
        // numeric id is turned into a string by concatenation, and a false delete result, such as
        // an id not in the table, is reported as NO_DATA.
        if (coupon == null) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.ERROR_INPUT);
        } else if (conDbCuponStar.deleteFavorite(coupon.getId() + "")) {
            handlerResponseData.onSuccessResponse(null);
        } else {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
        }
    }

    /**
     * Post Login
     *
     * @param responseData is used to send the data
     * @param phone        of User
     * @param code         of phone of User
     * @param token        of User
     * @param gender       of User
     */
    public void postLogin(final HandlerResponseData responseData, String phone, String code,
                          String token, String gender) {

        // Offline is reported before the gender mapping, so gender is not inspected when there is
        // no connection.
        if (!ManagerConnection.checkInternetConnection(context)) {
            responseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        String sexSend;
        // Only "femenino" (trimmed, any case) maps to "female". Every other value, including
        // "Masculino", an empty string or any other spelling, is sent as "male".
        if (gender.trim().equalsIgnoreCase("femenino")) {
            sexSend = "female";
        } else {
            sexSend = "male";
        }

        // The microsite id from resources is sent with every login. getCompanyMainData falls back
        // to the same resource when no microsite has been stored.
        String idMicrositio = context.getString(R.string.micrositio_id);

        conWsCuponStart.postLogin(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    responseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The "response" field equal to 2 means the user was rejected. Any other
                    // value, including a missing field (read as -1), is treated as success and the
                    // company data is parsed from the same object.
                    int userData = jsonObject.optInt("response", -1);
                    if (userData == 2) {
                        responseData.onErrorResponse(HandlerResponseData.TypeError.USER_WRONG);
                    } else {
                        CompanyMain companyMain = JsonParser.parserCompanyMain(context, jsonObject);
                        // The company profile is committed before onSuccessResponse runs, so a
                        // handler can call getCompanyMainData right away and see the new values.
                        // This method does not set the registration flag.
                        saveCompanyData(companyMain);
                        responseData.onSuccessResponse(null);
                    }
                } catch (JSONException e) {
                    responseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                responseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        }, phone, code, token, sexSend, idMicrositio);

    }

    /**
     * Fetches the FAQ list. Unlike the coupon methods, an empty list of questions is still
     * delivered as success rather than NO_DATA.
     */
    public void getQuestions(final HandlerResponseData responseData) {

        if (!ManagerConnection.checkInternetConnection(context)) {
            responseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }
        conWsCuponStart.getFAQ(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    responseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The FAQ body must be a JSON object. A body that does not parse as one ends
                    // in the catch below and becomes NO_DATA.
                    List<Question> questions = JsonParser.parserQuestions(jsonObject);
                    responseData.onSuccessResponse(questions);
                } catch (JSONException e) {
                    responseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                responseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });
    }

    /**
     * Fetches categories, whose body is a top-level JSON array rather than an object. An empty
     * array is delivered as an empty list on the success path.
     */
    public void getCategories(final HandlerResponseData responseData) {
        if (!ManagerConnection.checkInternetConnection(context)) {
            responseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getCategories(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    responseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }
                try {
                    // A body that is a JSON object rather than an array throws JSONException and
                    // is reported as NO_DATA.
                    JSONArray jsonArray = new JSONArray(response);
                    List<Category> categories = JsonParser.parserCategories(jsonArray);
                    responseData.onSuccessResponse(categories);
                } catch (JSONException e) {
                    responseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                responseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });

    }

    /**
     * Get Latitude and longitude of locationInfo
     *
     * @param locationInfo of Name of location like a String value
     * @param response     if is Correct
     */
    public void getLatLngGoogleMaps(String locationInfo, final HandlerResponseData response) {
        // Input is validated before connectivity, so a null or blank location gives ERROR_INPUT
        // even when offline.
        if (locationInfo == null || locationInfo.trim().isEmpty()) {
            response.onErrorResponse(HandlerResponseData.TypeError.ERROR_INPUT);
            return;
        }

        if (!ManagerConnection.checkInternetConnection(context)) {
            response.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getLocationInfo(locationInfo, new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String stringResponse) {

                if (stringResponse.trim().isEmpty()) {
                    response.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(stringResponse);
                    // Whatever the parser returns is delivered directly, with no null check before
                    // onSuccessResponse.
                    LatLng latLng = JsonParser.parserLatLong(jsonObject);
                    response.onSuccessResponse(latLng);
                } catch (JSONException e) {
                    response.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String body) {
                response.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });
    }

    /**
     * Get the important coupons
     *
     * @param handlerResponseData is used to send the data
     * @param numberPage
     */
    public void getCouponsImportant(final HandlerResponseData handlerResponseData, int numberPage) {
        // Page numbers start at 1. Zero or a negative page is rejected as ERROR_INPUT before the
        // connectivity check, so no request is made.
        if (numberPage < 1) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.ERROR_INPUT);
            return;
        } else if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getCouponsImportant(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);
                    // An empty page is reported as NO_DATA rather than as an empty success, so
                    // onSuccessResponse only ever receives a non-empty list.
                    if (coupons.isEmpty()) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    } else {
                        handlerResponseData.onSuccessResponse(coupons);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        }, numberPage);

    }

    /**
     * Get the exclusive coupons
     *
     * @param handlerResponseData is used to send the data
     * @param numberPage          of page to bring
     */
    public void getCouponsExclusive(final HandlerResponseData handlerResponseData, int numberPage) {
        // Same validation order as getCouponsImportant: a page below 1 gives ERROR_INPUT, then
        // offline gives NO_INTERNET.
        if (numberPage < 1) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.ERROR_INPUT);
            return;
        } else if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getCouponsExclusive(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);
                    // As with important coupons, a page with no coupons is reported as NO_DATA.
                    if (coupons.isEmpty()) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    } else {
                        handlerResponseData.onSuccessResponse(coupons);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        }, numberPage);
    }

    /**
     * Get the Office of Coupon
     *
     * @param handlerResponseData is used to send the data
     */
    public void getOfficeCoupon(final HandlerResponseData handlerResponseData, int coupon_id) {
        // Coupon ids start at 1. An id of 0 or below is rejected without a request.
        if (coupon_id < 1) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.ERROR_INPUT);
            return;
        } else if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getOfficeCoupons(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    // Offices arrive as a top-level JSON array. An empty array is reported as
                    // NO_DATA.
                    JSONArray jsonArray = new JSONArray(response);
                    List<OfficeCoupon> offices = JsonParser.parserOfficeCoupons(jsonArray);
                    if (offices.isEmpty()) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    } else {
                        handlerResponseData.onSuccessResponse(offices);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        }, coupon_id);
    }

    /**
     * Get the coupons according to filters in the query
     *
     * @param category            to apply on filter
     * @param numberPage          of page to bring
     * @param province            to apply on filter
     * @param district            to apply on filter
     * @param locality            to apply on filter
     * @param discount            to apply on filter, its "%" is sent encoded
     * @param handlerResponseData is used to send the data
     */
    public void getCouponsByFilters(int category, int numberPage, String province, String district,
                                    String locality, String discount, final HandlerResponseData handlerResponseData) {
        // None of the filter values is validated here. Null strings other than discount are passed
        // on as they are.
        if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        // Only the percent sign is escaped, as "%25". For example, "20%" becomes "20%25". A null
        // discount is passed through unchanged.
        if (discount != null) {
            discount = discount.replaceAll("%", "%25");
        }

        conWsCuponStart.getCouponByFilter(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);
                    if (coupons.isEmpty()) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    } else {
                        handlerResponseData.onSuccessResponse(coupons);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        }, category, numberPage, province, locality, district, discount);
    }

    /**
     * Get the coupons Used By user
     *
     * @param handlerResponseData is used to send the data
     */
    public void getCouponsUsed(final HandlerResponseData handlerResponseData) {
        if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        // Requests the service's received-coupons list. No user identifier is passed from this
        // class, and an empty result is reported as NO_DATA.
        conWsCuponStart.getCouponsReceived(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);
                    if (coupons.isEmpty()) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    } else {
                        handlerResponseData.onSuccessResponse(coupons);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });
    }

    /**
     * Request a Coupon to be received
     *
     * @param id                  of Coupon to request
     * @param coupon_dr           code sent with the request
     * @param handlerResponseData is used to send the data
     */
    public void requestCoupon(String id, String coupon_dr, String phone, String operator, final HandlerResponseData handlerResponseData) {
        // Logging happens before the connectivity check, so the request data is logged even when
        // the device is offline.
        Log.i(TAG, "Request Coupon Datos: ID= " + id + " code= " + coupon_dr + " Phone= " + phone + " Operador=" + operator);

        if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.postRequestCoupon(new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "Response: " + response);

                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-empty "success" field means success. Otherwise an "error" value equal
                    // to "Usuario no autentificado" (any case) is reported as USER_WRONG, and
                    // every other failure, including a missing error field, as
                    // NO_RESPONSE_WEB_SERVICE.
                    if (jsonObject.optString("success", "").equalsIgnoreCase("")) {
                        if (jsonObject.optString("error", "").equalsIgnoreCase("Usuario no autentificado")) {
                            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.USER_WRONG);
                        } else {
                            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
                        }
                    } else {
                        handlerResponseData.onSuccessResponse(null);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        }, id, coupon_dr, phone, operator);

    }

    /**
     * Reads favorite ids from the local database and then fetches current coupon data for those
     * ids from the service. This method does no connectivity check. If the database returns null,
     * NO_DATA is reported without a request.
     */
    public void getCouponsFavorite(final HandlerResponseData handlerResponseData) {

        List<Coupon> coupons = conDbCuponStar.getFavorites();
        if (coupons != null) {
            // Only the ids of the stored coupons are sent. An empty favorites list still produces
            // a request with an empty id list.
            List<String> idCoupons = new ArrayList<>();
            for (Coupon coupon : coupons) {
                idCoupons.add(coupon.getId() + "");
            }

            conWsCuponStart.getCouponsByIds(idCoupons, new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {
                    if (response.trim().isEmpty()) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                        return;
                    }

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // This response is a JSON array, unlike the object used by the paged
                        // coupon lists. The local list above is shadowed here, and only the
                        // freshly parsed coupons are delivered.
                        List<Coupon> coupons = JsonParser.parserCoupons(jsonArray);
                        if (coupons.isEmpty()) {
                            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                        } else {
                            handlerResponseData.onSuccessResponse(coupons);
                        }
                    } catch (JSONException e) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String response) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            });
        } else {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
        }


    }

    /**
     * Get a coupon by its id
     *
     * @param handlerResponseData is used to send the data
     */
    public void getCouponsById(int couponId, final HandlerResponseData handlerResponseData) {
        // Fetches a single coupon by id. Unlike getOfficeCoupon, the id is not range-checked
        // before the request.
        if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getCouponsById(couponId, new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Coupon coupon = JsonParser.parserCoupon(jsonObject);
                    // A null result from parserCoupon is reported as NO_DATA, so onSuccessResponse
                    // only ever receives a coupon object.
                    if (coupon == null) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    } else {
                        handlerResponseData.onSuccessResponse(coupon);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });

    }

    /**
     * Get the coupons according to category
     *
     * @param category            to apply on filter is an obligate
     * @param page                number
     * @param handlerResponseData is used to send the data
     */
    public void getCouponsByCategory(int category, int page, final HandlerResponseData handlerResponseData) {
        // Only the category is validated, where values below 1 give ERROR_INPUT. The page is
        // passed through unchecked, unlike in getCouponsImportant and getCouponsExclusive.
        if (category < 1) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.ERROR_INPUT);
            return;
        } else if (!ManagerConnection.checkInternetConnection(context)) {
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            return;
        }

        conWsCuponStart.getCouponsByCategory(category, page, new ConnectionHandlerResponseBody() {
            @Override
            public void onSuccess(String response) {
                if (response.trim().isEmpty()) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);
                    // An empty category page is reported as NO_DATA, matching the other paged
                    // coupon methods.
                    if (coupons.isEmpty()) {
                        handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    } else {
                        handlerResponseData.onSuccessResponse(coupons);
                    }
                } catch (JSONException e) {
                    handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String response) {
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }
        });
    }

    /**
     * Builds a User from stored preferences. Missing keys fall back to empty strings, except
     * operator and sex, which have fixed non-empty defaults, so a profile that was never saved
     * still reports those two values.
     */
    public User getUserData() {
        User user = new User();
        user.setName(preferences.getString(NAME_USER, ""));
        user.setCompany(preferences.getString(COMPANY_USER, ""));
        user.setNumberPhone(preferences.getString(NUMBER_USER, ""));
        user.setAreaCode(preferences.getString(AREA_CODE_USER, ""));
        user.setOperator(preferences.getString(OPERATOR_USER, "Movistar"));
        user.setSex(preferences.getString(SEX_USER, "Masculino"));
        user.setPathImage(preferences.getString(IMAGE_USER, ""));
        user.setUserCode(preferences.getString(USER_CODE, ""));
        user.setDoc(preferences.getString(DOC_USER, ""));
        user.setCity(preferences.getString(CITY_USER, ""));
        return user;
    }

    /**
     * The id and access-type id default to -1 when never stored. The microsite defaults to the
     * micrositio_id resource, and every other field to an empty string.
     */
    public CompanyMain getCompanyMainData() {
        CompanyMain companyMain = new CompanyMain();
        companyMain.setName(preferences.getString(NAME_COMPANY, ""));
        companyMain.setId(preferences.getInt(ID_COMPANY, -1));
        companyMain.setAccesstype_id(preferences.getInt(ACCESSTYPE_ID_COMPANY, -1));
        companyMain.setEmail(preferences.getString(EMAIL_COMPANY, ""));
        companyMain.setImage(preferences.getString(IMAGE_COMPANY, ""));
        companyMain.setColor(preferences.getString(COLOR_COMPANY, ""));
        companyMain.setMicrosite(preferences.getString(MICROSITE_COMPANY, context.getString(R.string.micrositio_id)));
        companyMain.setColor2(preferences.getString(COLOR_2_COMPANY, ""));
        return companyMain;
    }

    /**
     * Writes all eight company fields unconditionally, so blank values from a new CompanyMain
     * replace what was stored. This is how setRegistered(false) clears the company profile.
     */
    public void saveCompanyData(CompanyMain companyMain) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ID_COMPANY, companyMain.getId());
        editor.putInt(ACCESSTYPE_ID_COMPANY, companyMain.getAccesstype_id());
        editor.putString(EMAIL_COMPANY, companyMain.getEmail());
        editor.putString(IMAGE_COMPANY, companyMain.getImage());
        editor.putString(COLOR_COMPANY, companyMain.getColor());
        editor.putString(MICROSITE_COMPANY, companyMain.getMicrosite());
        editor.putString(COLOR_2_COMPANY, companyMain.getColor2());
        editor.putString(NAME_COMPANY, companyMain.getName());
        editor.commit();
    }

    /**
     * Delivers the stored profile through the handler synchronously, with no network access.
     */
    public void getUserData(HandlerResponseData handlerResponseData) {
        handlerResponseData.onSuccessResponse(getUserData());
    }

    /**
     * Image, document and phone number are always overwritten. Operator, sex, name, company, area
     * code, user code and city are written only when non-blank. For example, saving a User whose
     * name is "" keeps the previously stored name.
     */
    public void saveUserData(User user) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(IMAGE_USER, user.getPathImage());
        if (!user.getOperator().trim().equalsIgnoreCase("")) {
            editor.putString(OPERATOR_USER, user.getOperator());
        }

        if (!user.getSex().trim().equalsIgnoreCase("")) {
            editor.putString(SEX_USER, user.getSex());
        }

        if (!user.getName().trim().equalsIgnoreCase("")) {
            editor.putString(NAME_USER, user.getName());
        }

        if (!user.getCompany().trim().equalsIgnoreCase("")) {
            editor.putString(COMPANY_USER, user.getCompany());
        }

        editor.putString(DOC_USER, user.getDoc());
        editor.putString(NUMBER_USER, user.getNumberPhone());

        if (!user.getAreaCode().trim().equalsIgnoreCase("")) {
            editor.putString(AREA_CODE_USER, user.getAreaCode());
        }

        if (!user.getUserCode().trim().equalsIgnoreCase("")) {
            editor.putString(USER_CODE, user.getUserCode());
        }

        if (!user.getCity().trim().equalsIgnoreCase("")) {
            editor.putString(CITY_USER, user.getCity());
        }

        // A single commit writes every change from this call at once, synchronously, before
        // returning.
        editor.commit();
    }

    /**
     * Returns the URL held by the web-service client unchanged. No connectivity check or request
     * happens here.
     */
    public String getRafflesURL() {
        return conWsCuponStart.getRafflesURL();
    }

    /**
     * Also a direct pass-through to the web-service client, with no local state involved.
     */
    public String getSuggestionsURL() {
        return conWsCuponStart.getSuggestionsURL();
    }
}
