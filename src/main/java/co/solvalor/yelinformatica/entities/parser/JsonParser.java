/*
 * Turns JSON responses into the app's entity objects and lists: access type names, a search filter
 * with a province and locality tree, coupons with their company, shipment and photos, categories,
 * FAQ entries, company data, office locations and a map coordinate. Every method is static and
 * keeps no state, so calls may happen in any order. List parsers hand each element to a
 * single-item parser and drop elements that come back null. Missing keys fall back to defaults
 * such as -1 for numbers and "" for text instead of throwing, through the opt accessors of
 * org.json.
 */
package co.solvalor.yelinformatica.entities.parser;

import android.content.Context;
import android.util.Log;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.entities.Category;
import co.solvalor.yelinformatica.entities.Company;
import co.solvalor.yelinformatica.entities.CompanyMain;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.entities.Filter;
import co.solvalor.yelinformatica.entities.Location;
import co.solvalor.yelinformatica.entities.OfficeCoupon;
import co.solvalor.yelinformatica.entities.Question;
import co.solvalor.yelinformatica.entities.Shipment;

import com.google.android.gms.maps.model.LatLng;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Log tag used when the built filter is printed.
	 */
	private static final String TAG = "JsonParser";

	/**
	 * Collects the "name" of each "accesstypes" object found inside the "response" entries.
	 * Entries that aren't objects or lack that key are skipped, and a null input gives an empty
	 * list rather than null.
	 */
	public static List<String> parserAccessType(JSONObject jsonObject) {
		List<String> accessTypes = new ArrayList<String>();
		if (jsonObject != null) {
			// A missing "response" array gives an empty list.
			JSONArray array = jsonObject.optJSONArray("response");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					JSONObject accesstypes = item.optJSONObject("accesstypes");
					if (accesstypes != null) {
						accessTypes.add(accesstypes.optString("name", ""));
					}
				}
			}
		}
		return accessTypes;
	}

	/**
	 * Builds a Filter from the "destacado", "categoria" and "descuento" arrays plus the
	 * "ubicacion" object, and returns null only when the input is null. Each list setter runs only
	 * for a non-empty list, so an absent or empty array leaves the Filter's initial value, while
	 * locations are always set, possibly to an empty list. The context supplies province and
	 * locality names from resources.
	 */
	public static Filter parserFilter(JSONObject jsonObject, Context context) {
		Filter filter = null;
		if (jsonObject != null) {
			filter = new Filter();
			JSONArray array = jsonObject.optJSONArray("destacado");
			List<String> items = new ArrayList<String>();
			int i = 0;
			while (array != null && i < array.length()) {
				items.add(array.optString(i));
				i++;
			}

			if (!items.isEmpty()) {
				filter.setImportants(items);
			}

			array = jsonObject.optJSONArray("categoria");
			items = new ArrayList<String>();
			i = 0;
			while (array != null && i < array.length()) {
				items.add(array.optString(i));
				i++;
			}

			if (!items.isEmpty()) {
				filter.setCategories(items);
			}

			// Discount entries are objects, and only their "microtag" text is kept, unlike the two
			// plain string arrays above.
			array = jsonObject.optJSONArray("descuento");
			items = new ArrayList<String>();
			i = 0;
			while (array != null && i < array.length()) {
				JSONObject item = array.optJSONObject(i);
				items.add(item.optString("microtag", ""));
				i++;
			}

			if (!items.isEmpty()) {
				filter.setDiscounts(items);
			}

			JSONObject jsonLocation = jsonObject.optJSONObject("ubicacion");
			List<Location> locations = new ArrayList<Location>();
			if (jsonLocation != null) {
				// Only provinces named in the R.array.province resource are looked up, so other
				// keys in "ubicacion" are ignored and the order follows the resource, not the
				// JSON.
				String[] provinces = context.getResources().getStringArray(
						R.array.province);
				for (String province : provinces) {
					JSONObject jsonProvince = jsonLocation
							.optJSONObject(province);
					if (jsonProvince != null) {
						Location location = new Location();
						location.setName(province);
						List<Location> sublocations = new ArrayList<Location>();
						String[] localities = null;
						// The locality array is found by resource name: the province loses its
						// accents, is lower-cased and has spaces turned into underscores, so
						// "Entre Ríos" looks for an array named entre_rios. getIdentifier returns
						// 0 when no such resource exists.
						int id = context
								.getResources()
								.getIdentifier(
										normalize(province).toLowerCase()
												.replace(" ", "_"), "array",
										context.getPackageName());
						// An id of 0 makes getStringArray throw; the exception is swallowed so
						// localities stays null and the province gets an empty sublocation list.
						try {
							localities = context.getResources()
									.getStringArray(id);
						} catch (Exception e) {
						}
						for (int j = 0; localities != null
								&& jsonProvince != null
								&& j < localities.length; j++) {
							Location sublocation = new Location();
							sublocation.setName(localities[j]);
							JSONArray jsonLocalitieArray = jsonProvince
									.optJSONArray(localities[j]);
							// A locality is added only when the province object holds an array
							// under its exact name, and that array's entries become the third
							// level of the tree.
							if (jsonLocalitieArray != null) {
								List<Location> subSublocations = new ArrayList<Location>();
								for (int k = 0; jsonLocalitieArray != null
										&& k < jsonLocalitieArray.length(); k++) {
									Location subSublocation = new Location();
									String name = jsonLocalitieArray
											.optString(k);
									// Names that trim to nothing or to dashes only, such as "-" or
									// " -- ", are skipped.
									if (!name.trim().replace("-", "")
											.equalsIgnoreCase("")) {
										subSublocation.setName(name);

										subSublocations.add(subSublocation);
									}
								}
								sublocation.setSubLocation(subSublocations);
								sublocations.add(sublocation);
							}

						}
						location.setSubLocation(sublocations);
						locations.add(location);
					}
				}
			}
			filter.setLocations(locations);

			Log.i(TAG, filter.toString());
		}
		return filter;
	}

	/**
	 * Decomposes accented letters with NFD and then drops every non-ASCII character, so "Córdoba"
	 * becomes "Cordoba"; letters with no ASCII base are removed entirely.
	 */
	private static String normalize(String string) {
		String result = Normalizer.normalize(string, Normalizer.Form.NFD);
		result = result.replaceAll("[^\\p{ASCII}]", "");
		return result;
	}

	/**
	 * Parses each object of the array into a Coupon; non-object elements are skipped and a null
	 * array gives an empty list.
	 */
	public static List<Coupon> parserCouponByCategory(JSONArray jsonArray) {
		List<Coupon> coupons = new ArrayList<Coupon>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					Coupon coupon = parserCoupon(jsonObject);
					if (coupon != null) {
						coupons.add(coupon);
					}
				}
			}
		}
		return coupons;
	}

	/**
	 * Metodo que se usa para realizar el parse de todo los datos correspondiente a la compania y devuletos al consultar por microsite.
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static CompanyMain parserCompanyMain(Context context,
			JSONObject jsonObject) {
		// Always returns a CompanyMain; when "data" is absent its fields keep their initial
		// values. Numbers default to -1 and text to "", except microsite, which falls back to the
		// R.string.micrositio_id resource.
		CompanyMain main = new CompanyMain();
		if (jsonObject != null) {
			JSONObject jsonData = jsonObject.optJSONObject("data");
			if (jsonData != null) {
				JSONObject jsonCompany = jsonData.optJSONObject("company");
				main.setId(jsonCompany.optInt("id", -1));
				main.setAccesstype_id(jsonCompany.optInt("accesstype_id", -1));
				main.setEmail(jsonCompany.optString("email", ""));
				main.setImage(jsonCompany.optString("image", ""));
				main.setColor(jsonCompany.optString("color", ""));
				main.setName(jsonCompany.optString("name", ""));
				main.setColor2(jsonCompany.optString("color2", ""));
				main.setMicrosite(jsonCompany.optString("microsite",
						context.getString(R.string.micrositio_id)));

				// The company id comes from the "member" object, separate from the "id" of
				// "company" read above.
				JSONObject jsonMember = jsonData.optJSONObject("member");
				main.setCompanyId(jsonMember.optInt("company_id", -1));
			}
		}
		return main;
	}

	/**
	 * Maps each entry of the "response" array through parserQuestion; an absent or empty array
	 * gives an empty list.
	 */
	public static List<Question> parserQuestions(JSONObject jsonObject) {
		List<Question> questions = new ArrayList<Question>();
		JSONArray jsonarray = jsonObject.optJSONArray("response");
		if (jsonarray != null && jsonarray.length() != 0) {
			for (int i = 0; i < jsonarray.length(); i++) {
				Question question = parserQuestion(jsonarray.optJSONObject(i));
				if (question != null) {
					questions.add(question);
				}
			}
		}
		return questions;
	}

	/**
	 * Always returns a Question; when the entry has no "faq" object, the question keeps its
	 * initial field values.
	 */
	private static Question parserQuestion(JSONObject jsonObject) {
		Question question = new Question();
		JSONObject jFaq = jsonObject.optJSONObject("faq");
		if (jFaq != null) {
			question.setId(jFaq.optInt("id", -1));
			question.setAnswer(jFaq.optString("answer", ""));
			question.setQuestion(jFaq.optString("question", ""));
		}
		return question;
	}

	/**
	 * Metodo para realizar el parse al JSONArray de los coupones
	 * 
	 * @param jsonarray
	 * @return
	 */
	public static List<Coupon> parserCoupons(JSONArray jsonarray) {
		// Entries that aren't objects make parserCoupon return null and are skipped; a null or
		// empty array gives an empty list.
		List<Coupon> coupons = new ArrayList<Coupon>();
		if (jsonarray != null && jsonarray.length() != 0) {
			for (int i = 0; i < jsonarray.length(); i++) {
				Coupon coupon = parserCoupon(jsonarray.optJSONObject(i));
				if (coupon != null) {
					coupons.add(coupon);
				}
			}
		}
		return coupons;
	}

	/**
	 * Reads the coupons from the "results" array, and returns null, not an empty list, when the
	 * object itself is null.
	 */
	public static List<Coupon> parserCoupons(JSONObject jsonObject) {
		List<Coupon> coupons = null;
		if (jsonObject != null) {
			coupons = parserCoupons(jsonObject.optJSONArray("results"));
		}
		return coupons;
	}

	/**
	 * Unlike the coupon lists, this returns null for a null or empty array, so callers must handle
	 * null; otherwise non-object elements are skipped.
	 */
	public static List<Category> parserCategories(JSONArray jsonarray) {
		List<Category> categories = null;
		if (jsonarray != null && jsonarray.length() != 0) {
			categories = new ArrayList<Category>();
			for (int i = 0; i < jsonarray.length(); i++) {
				Category category = parserCategory(jsonarray.optJSONObject(i));
				if (category != null) {
					categories.add(category);
				}
			}
		}
		return categories;
	}

	/**
	 * Reads "id", "nombre" and "url"; setId comes from the Data parent class, since Category
	 * declares no id of its own.
	 */
	private static Category parserCategory(JSONObject jsonObject) {
		Category category = null;
		if (jsonObject != null) {

			category = new Category();
			category.setId(jsonObject.optInt("id", -1));
			category.setNameCategory(jsonObject.optString("nombre", ""));
			category.setUrl(jsonObject.optString("url", ""));
		}
		return category;
	}

	private static Company parserCompany(JSONObject jsonObject) {
		Company company = null;
		if (jsonObject != null) {
			company = new Company();
			company.setId(jsonObject.optInt("id", -1));
			company.setName(jsonObject.optString("nombre", ""));
			company.setLogoThumbnail(jsonObject.optString("logo_thumbnail", ""));
		}
		return company;
	}

	/**
	 * Fills a Coupon from flat keys plus the nested "envio", "empresa" and photo objects, and
	 * returns null only for a null input.
	 */
	public static Coupon parserCoupon(JSONObject jsonObject) {
		Coupon coupon = null;
		if (jsonObject != null) {
			coupon = new Coupon();
			coupon.setId(jsonObject.optInt("id", -1));
			// The id may arrive under "cupon_id" instead of "id"; that key is tried only when "id"
			// yields -1, and -1 stays if both fail.
			if (coupon.getId() == -1) {
				coupon.setId(jsonObject.optInt("cupon_id", -1));
			}
			coupon.setMicroSideId(jsonObject.optInt("micrositio_id", -1));
			coupon.setCompanyId(jsonObject.optInt("empresa_id", -1));
			coupon.setSmsId(jsonObject.optInt("sms_id", -1));
			coupon.setOperator(jsonObject.optString("operadora", ""));
			coupon.setCode(jsonObject.optInt("codigo", -1));
			coupon.setPhonenumber(jsonObject.optString("celular", ""));
			coupon.setIsActive(jsonObject.optInt("esta_activo", -1));
			coupon.setMessage(jsonObject.optString("mensaje", ""));
			coupon.setCodeId(jsonObject.optInt("id_codigo",
                   -1));
			coupon.setDate(jsonObject.optString("fecha",
					""));
			// A missing "envio" object leaves the shipment null; the same holds for "empresa" and
			// the company below.
			coupon.setShipment(parserShipment(jsonObject.optJSONObject("envio")));

			coupon.setCodeJoined(jsonObject.optInt("codigo_afiliado", -1));
			coupon.setCompany(parserCompany(jsonObject.optJSONObject("empresa")));
			coupon.setPercentage(jsonObject.optString("descuento",
					""));
			coupon.setDescriptionShort(jsonObject.optString(
					"descripcion_breve", ""));
			coupon.setLegal(jsonObject.optString("legales", ""));
			// Each photo field holds a single URL chosen by parserPhoto, or "" when the photo
			// object is absent.
			coupon.setPhotoMain(parserPhoto(jsonObject.optJSONObject("foto_principal")));

			coupon.setPhotoLandscape(parserPhoto(jsonObject.optJSONObject("foto_apaisada")));
			coupon.setPhotoThumnail(parserPhoto(jsonObject.optJSONObject("foto_thumbnail")));
			coupon.setDescription(jsonObject.optString("descripcion_micrositio", ""));
			}

		return coupon;
	}

	/**
	 * optLong without a fallback yields 0 for a missing "codigo" or "codigo_id", and sms_id is
	 * kept as text here while parserCoupon reads it as an int.
	 */
	private static Shipment parserShipment(JSONObject jsonObject) {
		Shipment shipment = null;
		if (jsonObject != null) {
			shipment = new Shipment();

			shipment.setCode(jsonObject.optLong("codigo"));
			shipment.setCodeId(jsonObject.optLong("codigo_id"));
			shipment.setSmsId(jsonObject.optString("sms_id", ""));
			shipment.setOperator(jsonObject.optString("operadora", ""));
			shipment.setPhone(jsonObject.optString("celular", ""));
			shipment.setMsg(jsonObject.optString("mensaje", ""));
			shipment.setDate(jsonObject.optString("fecha", ""));
		}
		return shipment;
	}
	
	

	/**
	 * Picks the first non-empty size in the order 90x90, 280x190, 240x80; an object holding only
	 * "280x190" returns that URL. The second check trims whitespace but the first does not, so a
	 * blank 90x90 value of spaces is returned as it is.
	 */
	private static String parserPhoto(JSONObject jsonObject) {
		String photo = "";
		if (jsonObject != null) {
			photo = jsonObject.optString("90x90", "");
			if (photo.equalsIgnoreCase("")) {
				photo = jsonObject.optString("280x190", "");
				if (photo.trim().equalsIgnoreCase("")) {
					photo = jsonObject.optString("240x80");
				}
			}
		}
		return photo;
	}

	/**
	 * Reads the first result's geometry.location; a null input, a missing level or a wrong type
	 * throws inside the try and leaves the result null. A missing "lng" becomes NaN, since
	 * optDouble has no fallback there, whereas "lat" falls back to 0.
	 */
	public static LatLng parserLatLong(JSONObject jsonObject) {
		LatLng latLng = null;
		double lon = 0, lat = 0;
		try {
			lon = ((JSONArray) jsonObject.opt("results")).optJSONObject(0)
					.optJSONObject("geometry").optJSONObject("location")
					.optDouble("lng");
			lat = ((JSONArray) jsonObject.opt("results")).optJSONObject(0)
					.optJSONObject("geometry").optJSONObject("location")
					.optDouble("lat", 0);
			latLng = new LatLng(lat, lon);
		} catch (Exception e) {

		}
		return latLng;

	}

	/**
	 * Returns null for a null array, otherwise one OfficeCoupon per object element, skipping the
	 * rest.
	 */
	public static ArrayList<OfficeCoupon> parserOfficeCoupons(
			JSONArray jsonArray) {
		ArrayList<OfficeCoupon> offices = null;
		if (jsonArray != null) {
			offices = new ArrayList<OfficeCoupon>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				OfficeCoupon office = parserOfficeCoupon(jsonObject);
				if (office != null) {
					offices.add(office);
				}
			}
		}
		return offices;
	}

	/**
	 * Coordinates default to 0.0 when "latitud" or "longitud" is absent or not numeric, so a
	 * missing position reads as the point 0,0.
	 */
	private static OfficeCoupon parserOfficeCoupon(JSONObject jsonObject) {
		OfficeCoupon office = null;
		if (jsonObject != null) {
			office = new OfficeCoupon();
			office.setId(jsonObject.optInt("id", -1));
			office.setName(jsonObject.optString("nombre", ""));
			office.setAddress(jsonObject.optString("direccion", ""));
			office.setDistrict(jsonObject.optString("barrio", ""));
			office.setLocality(jsonObject.optString("localidad", ""));
			office.setProvince(jsonObject.optString("provincia", ""));

			office.setNumberPhone(jsonObject.optString("telefono", ""));

			office.setLatitude(jsonObject.optDouble("latitud", 0.0));
			office.setLongitude(jsonObject.optDouble("longitud", 0.0));
		}
		return office;
	}

}
