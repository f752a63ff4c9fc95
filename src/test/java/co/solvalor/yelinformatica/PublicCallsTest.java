/*
 * Calls ManagerData methods directly, with no screen, and checks what reaches the handler: the
 * access types, coupons by category and page, and the URL of a static map for an address. Answer
 * records what a handler callback delivers, and await blocks the test until something has arrived.
 * The coupon calls also cover an empty page and an invalid category.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.entities.parser.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 21: ManagerData's calls that no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	private ManagerData data;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.newDevice();
		data = ManagerData.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Collects what a call hands back: its result or its error. */
	static class Answer implements HandlerResponseData {
		/**
		 * Holds the success result or the TypeError; null means no callback yet, which is what
		 * await waits on.
		 */
		Object value;

		public void onSuccessResponse(Object result) {
			value = result;
		}

		public void onErrorResponse(TypeError error) {
			value = error;
		}

		Object await() throws Exception {
			// Returns once either callback has set a value, so success and error are told apart by
			// the type of what comes back.
			Host.waitUntil(() -> value != null);
			return value;
		}
	}

	@Test
	public void accessTypesAndCouponsByCategoryComeFromTheWebService() throws Exception {
		Answer types = new Answer();
		data.getAccessType(types);
		// The access types print as a two-item list; parsing an empty JSON object gives an empty
		// list rather than failing.
		assertEquals("[Documento, Celular]", types.await().toString());
		assertTrue(JsonParser.parserAccessType(new JSONObject("{}")).isEmpty());

		Answer coupons = new Answer();
		// Category 2, page 1 holds two coupons, 103 then 109, in that order.
		data.getCouponsByCategory(2, 1, coupons);
		List<?> list = (List<?>) coupons.await();
		assertEquals(2, list.size());
		assertEquals(103, ((Coupon) list.get(0)).getId());
		assertEquals(109, ((Coupon) list.get(1)).getId());

		Answer noPage = new Answer();
		// A page past the end answers NO_DATA, and category 0 is rejected as ERROR_INPUT.
		data.getCouponsByCategory(2, 2, noPage);
		assertEquals(HandlerResponseData.TypeError.NO_DATA, noPage.await());
		Answer noCategory = new Answer();
		data.getCouponsByCategory(0, 1, noCategory);
		assertEquals(HandlerResponseData.TypeError.ERROR_INPUT, noCategory.await());
	}

	@Test
	public void theStaticMapOfAnAddress() {
		// The address goes into both center and markers unencoded, with zoom 15 and size 400x200.
		assertEquals("http://127.0.0.1:18080/maps/api/staticmap?center=Calle 7 1234&zoom=15&size=400x200"
				+ "&markers=Calle 7 1234", data.getUrlGoogleMapStatic("Calle 7 1234"));
	}
}
