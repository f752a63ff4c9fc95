package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's coupon web service and for the two Google calls it makes (geocoding and
 * static maps), which can't be had here. It serves on 127.0.0.1 the JSON that the app's JsonParser
 * and ManagerData read, computed from webservice-data.json and from what the requests before it
 * changed: members that logged in, SMS sent (an outbox per number), registered devices and
 * requested coupons.
 */
public class WebServiceStandIn implements HttpHandler {

	/** Coupons per page. */
	static final int PAGE_SIZE = 4;

	private final JSONObject data;
	private final HttpServer server;
	/** Logged-in members: document -> phone (area code and number). */
	private final Map<String, String> memberPhones = new HashMap<String, String>();
	private final Map<String, String> memberTokens = new HashMap<String, String>();
	private final Map<String, List<String>> outbox = new HashMap<String, List<String>>();
	private final List<String> devices = new ArrayList<String>();
	private final List<JSONObject> shipments = new ArrayList<JSONObject>();

	public WebServiceStandIn(int port) throws IOException, JSONException {
		InputStream in = WebServiceStandIn.class.getResourceAsStream("/webservice-data.json");
		data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The SMS sent to a number (area code followed by the number), oldest first. */
	public synchronized List<String> getOutbox(String phone) {
		List<String> messages = outbox.get(phone);
		return messages == null ? new ArrayList<String>() : new ArrayList<String>(messages);
	}

	public synchronized List<String> getDevices() {
		return new ArrayList<String>(devices);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
			String path = exchange.getRequestURI().getPath();
			synchronized (this) {
				route(exchange, path, params, base);
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void route(HttpExchange exchange, String path, Map<String, String> params, String base)
			throws IOException, JSONException {
		Object answer;
		if (path.equals("/login")) {
			answer = login(params);
		} else if (path.equals("/sms")) {
			answer = sendSms(params);
		} else if (path.equals("/dispositivos")) {
			devices.add(params.get("token"));
			answer = new JSONObject().put("success", "registrado");
		} else if (path.equals("/accesstypes")) {
			JSONArray types = new JSONArray();
			JSONArray names = data.getJSONArray("accesstypes");
			for (int i = 0; i < names.length(); i++) {
				types.put(new JSONObject().put("accesstypes", new JSONObject().put("name", names.getString(i))));
			}
			answer = new JSONObject().put("response", types);
		} else if (path.equals("/faq")) {
			JSONArray faq = new JSONArray();
			JSONArray questions = data.getJSONArray("faq");
			for (int i = 0; i < questions.length(); i++) {
				faq.put(new JSONObject().put("faq", questions.getJSONObject(i)));
			}
			answer = new JSONObject().put("response", faq);
		} else if (path.equals("/categorias")) {
			answer = data.getJSONArray("categories");
		} else if (path.equals("/filtros")) {
			answer = filter(params.get("categoria"));
		} else if (path.equals("/cupones/destacados") || path.equals("/cupones/exclusivos")
				|| path.equals("/cupones/filtro")) {
			answer = page(path, params, base);
		} else if (path.equals("/cupones/recibidos")) {
			answer = received(params.get("codigo_area") + params.get("celular"), base);
		} else if (path.equals("/cupones/solicitar")) {
			answer = requestCoupon(params);
		} else if (path.equals("/cupones")) {
			JSONArray coupons = new JSONArray();
			for (String id : params.get("ids").split(",")) {
				JSONObject coupon = findCoupon(id);
				if (coupon != null) {
					coupons.put(toJson(coupon, base));
				}
			}
			answer = coupons;
		} else if (path.matches("/cupones/\\d+")) {
			JSONObject coupon = findCoupon(path.substring("/cupones/".length()));
			answer = coupon == null ? new JSONObject() : toJson(coupon, base);
		} else if (path.matches("/cupones/\\d+/sucursales")) {
			JSONObject coupon = findCoupon(path.split("/")[2]);
			answer = coupon == null ? new JSONArray() : findCompany(coupon.getInt("empresa_id")).getJSONArray("offices");
		} else if (path.equals("/maps/api/geocode/json")) {
			answer = geocode(params.get("address"));
		} else if (path.equals("/sorteos") || path.equals("/sugerencias")) {
			String title = path.equals("/sorteos") ? "Sorteos" : "Sugerencias";
			String html = "<html><body><h1>" + title + " de " + data.getJSONObject("company").getString("name")
					+ "</h1><p>Micrositio " + params.get("micrositio") + "</p>"
					+ "<a href=\"http://otro-sitio.example/\">Otro sitio</a></body></html>";
			send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return;
		} else if (path.startsWith("/img/") || path.equals("/maps/api/staticmap")) {
			send(exchange, 200, "image/png", png(path + params.get("center")));
			return;
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject login(Map<String, String> params) throws JSONException {
		String document = params.get("documento");
		JSONArray members = data.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.getJSONObject(i);
			if (member.getString("document").equals(document)) {
				memberPhones.put(document, params.get("celular"));
				memberTokens.put(document, params.get("token"));
				JSONObject answer = new JSONObject().put("company", data.getJSONObject("company"))
						.put("member", member);
				return new JSONObject().put("response", 1).put("data", answer);
			}
		}
		return new JSONObject().put("response", 2);
	}

	private JSONObject sendSms(Map<String, String> params) throws JSONException {
		String areaCode = params.get("codigo_area");
		String number = params.get("celular");
		if (areaCode == null || number == null || !(areaCode + number).matches("\\d+")) {
			return new JSONObject().put("error", "Número no válido");
		}
		addToOutbox(areaCode + number, params.get("mensaje"));
		return new JSONObject().put("success", "enviado");
	}

	private void addToOutbox(String phone, String message) {
		if (!outbox.containsKey(phone)) {
			outbox.put(phone, new ArrayList<String>());
		}
		outbox.get(phone).add(message);
	}

	private JSONObject requestCoupon(Map<String, String> params) throws JSONException {
		String phone = params.get("codigo_area") + params.get("celular");
		JSONObject coupon = findCoupon(params.get("cupon_id"));
		// A member is known by a phone that logged in, or that a code SMS was sent to (a phone
		// changed in the profile); the outbox of any other number is empty.
		if (phone.isEmpty() || !memberPhones.containsValue(phone) && !outbox.containsKey(phone)) {
			return new JSONObject().put("error", "Usuario no autentificado");
		}
		if (coupon == null) {
			return new JSONObject().put("error", "Cupón inexistente");
		}
		int code = 100000 + 7919 * (shipments.size() + 1) % 900000;
		String company = findCompany(coupon.getInt("empresa_id")).getString("nombre");
		String message = "Su código de " + company + " es " + code;
		JSONObject shipment = new JSONObject().put("cupon_id", coupon.getInt("id")).put("codigo", code)
				.put("codigo_id", shipments.size() + 1).put("sms_id", String.valueOf(shipments.size() + 1))
				.put("operadora", params.get("operadora")).put("celular", phone).put("mensaje", message)
				.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		shipments.add(shipment);
		addToOutbox(phone, message);
		return new JSONObject().put("success", message);
	}

	private JSONObject received(String phone, String base) throws JSONException {
		JSONArray results = new JSONArray();
		for (JSONObject shipment : shipments) {
			if (shipment.getString("celular").equals(phone)) {
				results.put(toJson(findCoupon(shipment.getString("cupon_id")), base).put("envio", shipment));
			}
		}
		return new JSONObject().put("results", results);
	}

	/** One page of the coupons that match the request; a page past the end is empty. */
	private JSONObject page(String path, Map<String, String> params, String base) throws JSONException {
		int page = Integer.parseInt(params.get("pagina"));
		List<JSONObject> matching = new ArrayList<JSONObject>();
		JSONArray coupons = data.getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject coupon = coupons.getJSONObject(i);
			boolean match;
			if (path.endsWith("destacados")) {
				match = coupon.getBoolean("destacado");
			} else if (path.endsWith("exclusivos")) {
				match = coupon.getBoolean("exclusivo");
			} else {
				match = (params.get("categoria") == null
						|| params.get("categoria").equals(coupon.getString("categoria_id")))
						&& (params.get("descuento") == null || params.get("descuento").equals(coupon.getString("descuento")))
						&& hasOffice(coupon, params.get("provincia"), params.get("localidad"), params.get("barrio"));
			}
			if (match) {
				matching.add(coupon);
			}
		}
		JSONArray results = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < matching.size() && i < page * PAGE_SIZE; i++) {
			results.put(toJson(matching.get(i), base));
		}
		return new JSONObject().put("results", results);
	}

	/** A coupon is in a place when an office of its company is there. */
	private boolean hasOffice(JSONObject coupon, String province, String locality, String district)
			throws JSONException {
		JSONArray offices = findCompany(coupon.getInt("empresa_id")).getJSONArray("offices");
		for (int i = 0; i < offices.length(); i++) {
			JSONObject office = offices.getJSONObject(i);
			if ((province == null || province.equalsIgnoreCase(office.getString("provincia")))
					&& (locality == null || locality.equalsIgnoreCase(office.getString("localidad")))
					&& (district == null || district.equalsIgnoreCase(office.getString("barrio")))) {
				return true;
			}
		}
		return false;
	}

	/** What the coupons (of one category, when given) can be filtered by. */
	private JSONObject filter(String category) throws JSONException {
		JSONArray importants = new JSONArray();
		TreeSet<String> categories = new TreeSet<String>();
		TreeSet<String> discounts = new TreeSet<String>();
		Map<String, Map<String, TreeSet<String>>> places = new TreeMap<String, Map<String, TreeSet<String>>>();
		JSONArray coupons = data.getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject coupon = coupons.getJSONObject(i);
			if (category != null && !category.equals(coupon.getString("categoria_id"))) {
				continue;
			}
			if (coupon.getBoolean("destacado")) {
				importants.put(coupon.getString("id"));
			}
			categories.add(findCategory(coupon.getInt("categoria_id")).getString("nombre"));
			discounts.add(coupon.getString("descuento"));
			JSONArray offices = findCompany(coupon.getInt("empresa_id")).getJSONArray("offices");
			for (int j = 0; j < offices.length(); j++) {
				JSONObject office = offices.getJSONObject(j);
				if (!places.containsKey(office.getString("provincia"))) {
					places.put(office.getString("provincia"), new TreeMap<String, TreeSet<String>>());
				}
				Map<String, TreeSet<String>> localities = places.get(office.getString("provincia"));
				if (!localities.containsKey(office.getString("localidad"))) {
					localities.put(office.getString("localidad"), new TreeSet<String>());
				}
				localities.get(office.getString("localidad")).add(office.getString("barrio"));
			}
		}
		JSONArray discountTags = new JSONArray();
		for (String discount : discounts) {
			discountTags.put(new JSONObject().put("microtag", discount));
		}
		JSONObject location = new JSONObject();
		for (Map.Entry<String, Map<String, TreeSet<String>>> province : places.entrySet()) {
			JSONObject localities = new JSONObject();
			for (Map.Entry<String, TreeSet<String>> locality : province.getValue().entrySet()) {
				localities.put(locality.getKey(), new JSONArray(locality.getValue()));
			}
			location.put(province.getKey(), localities);
		}
		return new JSONObject().put("destacado", importants).put("categoria", new JSONArray(categories))
				.put("descuento", discountTags).put("ubicacion", location);
	}

	/**
	 * Unlike the Google Geocoding API, which resolves free-form addresses, this only finds offices
	 * whose direccion equals the address ignoring case, and any other address gives ZERO_RESULTS.
	 */
	private JSONObject geocode(String address) throws JSONException {
		JSONArray results = new JSONArray();
		JSONArray companies = data.getJSONArray("companies");
		for (int i = 0; i < companies.length(); i++) {
			JSONArray offices = companies.getJSONObject(i).getJSONArray("offices");
			for (int j = 0; j < offices.length(); j++) {
				JSONObject office = offices.getJSONObject(j);
				if (office.getString("direccion").equalsIgnoreCase(address)) {
					JSONObject point = new JSONObject().put("lat", office.getDouble("latitud"))
							.put("lng", office.getDouble("longitud"));
					results.put(new JSONObject().put("geometry", new JSONObject().put("location", point)));
				}
			}
		}
		return new JSONObject().put("results", results).put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK");
	}

	/** The coupon as the web service sends it, with its company and absolute photo addresses. */
	private JSONObject toJson(JSONObject coupon, String base) throws JSONException {
		JSONObject json = new JSONObject(coupon.toString());
		JSONObject company = findCompany(coupon.getInt("empresa_id"));
		String photos = base + "img/cupon_" + coupon.getInt("id");
		json.put("micrositio_id", data.getJSONObject("company").getInt("id"));
		json.put("empresa", new JSONObject().put("id", company.getInt("id")).put("nombre", company.getString("nombre"))
				.put("logo_thumbnail", base + "img/empresa_" + company.getInt("id") + ".png"));
		json.put("foto_principal", new JSONObject().put("280x190", photos + "_principal.png"));
		json.put("foto_apaisada", new JSONObject().put("240x80", photos + "_apaisada.png"));
		json.put("foto_thumbnail", new JSONObject().put("90x90", photos + "_thumbnail.png"));
		return json;
	}

	private JSONObject findCoupon(String id) throws JSONException {
		return find(data.getJSONArray("coupons"), id);
	}

	private JSONObject findCompany(int id) throws JSONException {
		return find(data.getJSONArray("companies"), String.valueOf(id));
	}

	private JSONObject findCategory(int id) throws JSONException {
		return find(data.getJSONArray("categories"), String.valueOf(id));
	}

	private static JSONObject find(JSONArray items, String id) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	/** A small PNG of one colour, taken from the name, so that each image looks its own. */
	private static byte[] png(String name) throws IOException {
		int width = 96, height = 64, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, content.length);
		out.write(typeBytes);
		out.write(content);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(content);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toByteArray();
	}
}
