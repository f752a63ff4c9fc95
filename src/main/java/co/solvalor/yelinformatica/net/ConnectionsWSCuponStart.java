/*
 * Builds the request addresses for the coupon service and the map service and hands each one to
 * ManagerConnection, which runs it off the main thread and calls the handler back. A single
 * instance, created on the first getInstance, keeps both base addresses, read once from string
 * resources, and the member's area code, phone and microsite. Those three stay empty until
 * initValues runs, so getCouponsReceived, getRafflesURL and getSuggestionsURL give member-specific
 * results only after it; a changed member needs another initValues. Free-text query values go
 * through encode, which turns null into an empty string.
 */
package co.solvalor.yelinformatica.net;

import android.content.Context;
import android.text.TextUtils;

import co.solvalor.yelinformatica.MyApplication;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;

import com.draletra.net.ManagerConnection;
import com.draletra.net.ManagerConnection.ConnectionHandlerResponseBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests to the coupon web service and to the map service. The addresses come from the
 * url_web_service and url_google_maps settings; every answer goes to the given handler as it came.
 */
public class ConnectionsWSCuponStart {

	/**
	 * Created once under the class lock; later getInstance calls ignore the context they pass.
	 */
	private static ConnectionsWSCuponStart INSTANCE;

	private Context context;
	private String urlWebService;
	private String urlGoogleMaps;
	private String areaCode = "";
	private String numberPhone = "";
	private String microsite = "";

	private ConnectionsWSCuponStart(Context context) {
		// Only the application context is kept, so the long-lived singleton holds no activity
		// alive.
		this.context = context.getApplicationContext();
		// Read once here; the instance is never rebuilt, so these addresses stay fixed for the
		// process.
		urlWebService = context.getString(R.string.url_web_service);
		urlGoogleMaps = context.getString(R.string.url_google_maps);
	}

	public static synchronized ConnectionsWSCuponStart getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ConnectionsWSCuponStart(context);
		}
		return INSTANCE;
	}

	/**
	 * Reloads the stored member and company that later requests speak for.
	 */
	public void initValues() {
		// Copies the values at call time; later changes to the stored member or company reach
		// requests only after another call.
		ManagerData managerData = ManagerData.getInstance(context);
		User user = managerData.getUserData();
		areaCode = user.getAreaCode();
		numberPhone = user.getNumberPhone();
		microsite = managerData.getCompanyMainData().getMicrosite();
	}

	/**
	 * Static so it works without an instance; it reads the base address through
	 * MyApplication.getAppContext, which is null until the application's onCreate has run.
	 */
	public static String getUrlImage(String image) {
		if (image == null || image.startsWith("http")) {
			return image;
		}
		// Only one leading slash is dropped: with a base B, "/img/a.png" and "img/a.png" both give
		// B + "img/a.png". Null and addresses starting with "http", "https" included, come back
		// unchanged.
		return MyApplication.getAppContext().getString(R.string.url_web_service) + image.replaceFirst("^/", "");
	}

	public String getUrlGoogleMapsStatics() {
		// *ADRESS* appears twice and is not filled in here; the caller must replace both with the
		// address before using the string.
		return urlGoogleMaps + "staticmap?center=*ADRESS*&zoom=15&size=400x200&markers=*ADRESS*";
	}

	public String getRafflesURL() {
		// Before initValues has run the microsite is empty and the address ends in micrositio=
		// with no value.
		return urlWebService + "sorteos?micrositio=" + encode(microsite);
	}

	public String getSuggestionsURL() {
		return urlWebService + "sugerencias?micrositio=" + encode(microsite);
	}

	public void getAccessType(ConnectionHandlerResponseBody handler) {
		ManagerConnection.get(urlWebService + "accesstypes", handler);
	}

	public void getFilter(ConnectionHandlerResponseBody handler) {
		ManagerConnection.get(urlWebService + "filtros", handler);
	}

	/**
	 * The category is an int, so it is appended without encoding.
	 */
	public void getFilter(ConnectionHandlerResponseBody handler, int category) {
		ManagerConnection.get(urlWebService + "filtros?categoria=" + category, handler);
	}

	public void postSendSMS(ConnectionHandlerResponseBody handler, String message, String areaCode,
			String number, String operator) {
		// A LinkedHashMap keeps insertion order, so the posted body lists the parameters in this
		// order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("mensaje", message);
		params.put("codigo_area", areaCode);
		params.put("celular", number);
		params.put("operadora", operator);
		ManagerConnection.post(urlWebService + "sms", params, handler);
	}

	/**
	 * The microsite here is the caller's argument, not the field that initValues sets.
	 */
	public void postLogin(ConnectionHandlerResponseBody handler, String phone, String document,
			String token, String sex, String microsite) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("celular", phone);
		params.put("documento", document);
		params.put("token", token);
		params.put("sexo", sex);
		params.put("micrositio", microsite);
		ManagerConnection.post(urlWebService + "login", params, handler);
	}

	public void postRegisterDevice(ConnectionHandlerResponseBody handler, String token) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", token);
		ManagerConnection.post(urlWebService + "dispositivos", params, handler);
	}

	public void getFAQ(ConnectionHandlerResponseBody handler) {
		ManagerConnection.get(urlWebService + "faq", handler);
	}

	public void getCategories(ConnectionHandlerResponseBody handler) {
		ManagerConnection.get(urlWebService + "categorias", handler);
	}

	public void getLocationInfo(String address, ConnectionHandlerResponseBody handler) {
		// The address is encoded, so spaces, commas and accents in it can't break the query.
		ManagerConnection.get(urlGoogleMaps + "geocode/json?address=" + encode(address), handler);
	}

	public void getCouponsImportant(ConnectionHandlerResponseBody handler, int page) {
		ManagerConnection.get(urlWebService + "cupones/destacados?pagina=" + page, handler);
	}

	public void getCouponsExclusive(ConnectionHandlerResponseBody handler, int page) {
		ManagerConnection.get(urlWebService + "cupones/exclusivos?pagina=" + page, handler);
	}

	public void getCouponsByCategory(int category, int page, ConnectionHandlerResponseBody handler) {
		ManagerConnection.get(urlWebService + "cupones/filtro?categoria=" + category + "&pagina=" + page, handler);
	}

	/**
	 * A null or -1 criterion is left out; the discount comes already encoded.
	 */
	public void getCouponByFilter(ConnectionHandlerResponseBody handler, int category, int page,
			String province, String locality, String district, String discount) {
		// Example: category 3, page 1, province "Santa Fe", locality, district and discount null
		// gives cupones/filtro?pagina=1&categoria=3&provincia=Santa+Fe, since URLEncoder writes a
		// space as +.
		StringBuilder url = new StringBuilder(urlWebService + "cupones/filtro?pagina=" + page);
		if (category != -1) {
			url.append("&categoria=").append(category);
		}
		if (province != null) {
			url.append("&provincia=").append(encode(province));
		}
		if (locality != null) {
			url.append("&localidad=").append(encode(locality));
		}
		if (district != null) {
			url.append("&barrio=").append(encode(district));
		}
		if (discount != null) {
			url.append("&descuento=").append(discount);
		}
		ManagerConnection.get(url.toString(), handler);
	}

	public void getOfficeCoupons(ConnectionHandlerResponseBody handler, int couponId) {
		ManagerConnection.get(urlWebService + "cupones/" + couponId + "/sucursales", handler);
	}

	public void getCouponsById(int couponId, ConnectionHandlerResponseBody handler) {
		ManagerConnection.get(urlWebService + "cupones/" + couponId, handler);
	}

	public void getCouponsByIds(List<String> ids, ConnectionHandlerResponseBody handler) {
		// The ids are joined with commas and not encoded: ["101", "102"] gives
		// cupones?ids=101,102, and an empty list gives ids= with nothing after it.
		ManagerConnection.get(urlWebService + "cupones?ids=" + TextUtils.join(",", ids), handler);
	}

	/**
	 * The coupons sent to the member that initValues loaded.
	 */
	public void getCouponsReceived(ConnectionHandlerResponseBody handler) {
		// Before initValues has run both values are empty, so the query becomes
		// codigo_area=&celular=.
		ManagerConnection.get(urlWebService + "cupones/recibidos?codigo_area=" + encode(areaCode)
				+ "&celular=" + encode(numberPhone), handler);
	}

	public void postRequestCoupon(ConnectionHandlerResponseBody handler, String couponId, String areaCode,
			String number, String operator) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("cupon_id", couponId);
		params.put("codigo_area", areaCode);
		params.put("celular", number);
		params.put("operadora", operator);
		ManagerConnection.post(urlWebService + "cupones/solicitar", params, handler);
	}

	/**
	 * Null becomes an empty string instead of throwing; UTF-8 is a charset every Java platform
	 * must support, so the catch is not expected to run.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
