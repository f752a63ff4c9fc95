/*
 * Checks the Favoritos (menu row 4) and Cupones utilizados (row 5) sections of the main screen.
 * section() opens a row and returns the list inside the pull-to-refresh view, and rows are read
 * through BenefitsTest's helpers. request() asks ManagerData for a coupon on the stored phone and
 * blocks until it succeeds. The last test hands a built list straight to the fragment's private
 * handler to check the order by shipment date.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.entities.Shipment;
import co.solvalor.yelinformatica.fragments.CouponsUsedFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jobs 14 and 15: favourites and coupons used. */
@RunWith(RobolectricTestRunner.class)
public class SavedCouponsTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.newDevice();
		main = Host.openMain();
	}

	private ListView section(int row) {
		Host.chooseInMenu(main, row);
		// The inner list's adapter wraps a header (date() unwraps it), which is why clickRow uses
		// index 1 for the first coupon.
		return ((PullToRefreshListView) main.findViewById(R.id.lv_couponstar_fragment)).getRefreshableView();
	}

	private void request(int couponId) throws Exception {
		// A one-element array lets the handler set the flag that the lambda below reads, since
		// both need a final reference.
		final boolean[] done = {false};
		ManagerData.getInstance(main).requestCoupon(String.valueOf(couponId), "221", "5550100", "Movistar",
				new HandlerResponseData() {
					public void onSuccessResponse(Object result) {
						done[0] = true;
					}

					public void onErrorResponse(TypeError error) {
						// Any error answer throws an AssertionError carrying the error, so the
						// test never waits on a request that failed.
						throw new AssertionError(error);
					}
				});
		Host.waitUntil(() -> done[0]);
	}

	@Test
	public void favouritesComeFromTheStoredIdsAndOpenAsFavourites() throws Exception {
		section(4);
		Host.idle();
		// Nothing has been marked yet, so the section shows the no_favorite message.
		assertEquals(Host.string(R.string.no_favorite),
				((TextView) main.findViewById(R.id.tv_msg_main_activity_main)).getText().toString());

		Intent intent = new Intent(main, DetailCouponActivity.class).putExtra("coupon", DetailTest.coupon(109));
		// Pressing the header option on coupon 109's detail screen marks it; back, an idle and
		// reopening the section make the list load again.
		Robolectric.buildActivity(DetailCouponActivity.class, intent).setup().get()
				.findViewById(R.id.tv_option_header_main).performClick();
		main.onBackPressed();
		Host.idle();
		ListView list = section(4);
		Host.waitUntil(() -> BenefitsTest.rows(list) == 1);
		assertTrue(BenefitsTest.rowTexts(list).contains("Óptica Gamma\n10% en lentes de contacto"));

		// The favourite opens a detail with favorite set to true and coupon 109.
		Host.clickRow(list, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertTrue(detail.getBooleanExtra("favorite", false));
		assertEquals(109, ((Coupon) detail.getSerializableExtra("coupon")).getId());
	}

	@Test
	public void couponsUsedListTheNewestShipmentFirstAndReloadInTheDetail() throws Exception {
		request(102);
		// Over a second between the two requests gives them different shipment times, so the list
		// has a definite newest-first order.
		Thread.sleep(1100);
		request(105);
		ListView list;
		// Holding the stand-in keeps the answer back until the screen is on again.
		synchronized (Host.server()) {
			list = section(5);
			Host.mainController.pause().resume();
		}
		// Waits for both rows and for the progress indicator to go.
		Host.waitUntil(() -> BenefitsTest.rows(list) == 2 && !Host.progressShowing());
		String rows = BenefitsTest.rowTexts(list);
		// The first row must be the newer shipment, showing its shop, Cupón obtenido and its date.
		assertTrue(rows, rows.startsWith("Zapatería Épsilon\nCupón obtenido\n20"));
		assertTrue(rows, rows.contains("Café Beta"));

		Host.clickRow(list, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// A used coupon opens a detail marked used; that screen reloads the coupon, so the test
		// waits for its description before checking the 10% figure.
		assertTrue(intent.getBooleanExtra("used", false));
		DetailCouponActivity detail = Robolectric.buildActivity(DetailCouponActivity.class, intent).setup().get();
		Host.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_description_activity_detail_coupon))
				.getText().toString().startsWith("Toda la temporada"));
		assertEquals("10%", ((TextView) detail.findViewById(R.id.tv_percentage_activity_detail_coupon)).getText().toString());
	}

	@Test
	public void couponsUsedWithoutShipmentOrDateGoLast() throws Exception {
		// Days of January; 0 is a coupon without shipment, -1 one whose date can't be read.
		int[] days = {18, 0, 3, -1, 0, 8, 22, 26, 1, 26, -1, 28, 23, 19, 2, 5, 16, 18, 0, -1, 26, 0, -1, 0,
				10, 6, 16, 31, 29, 18, -1, 0};
		// The list below mixes 21 dated coupons, 6 with no shipment and 5 with an unreadable date,
		// 32 in all.
		List<Coupon> coupons = new ArrayList<Coupon>();
		for (int day : days) {
			Coupon coupon = new Coupon();
			if (day != 0) {
				Shipment shipment = new Shipment();
				// A negative day gets a date that can't be parsed; others are zero-padded, e.g. 3
				// gives 2014-01-03 10:00:00.
				shipment.setDate(day < 0 ? "sin fecha" : String.format("2014-01-%02d 10:00:00", day));
				coupon.setShipment(shipment);
			}
			coupons.add(coupon);
		}
		ListView list = section(5);
		Host.waitUntil(() -> !Host.progressShowing());
		// Reflection reaches the fragment's private handler so the built list skips the server;
		// the progress wait above lets the section's own load finish first.
		Field handler = CouponsUsedFragment.class.getDeclaredField("handlerResponseData");
		handler.setAccessible(true);
		((HandlerResponseData) handler.get(main.getSupportFragmentManager()
				.findFragmentById(R.id.main_frame_activity_main))).onSuccessResponse(coupons);

		// All 32 coupons are listed. Row 0 is day 31, row 20 is day 1, the only earliest date, and
		// from row 21 on come the 11 without a shipment or a readable date.
		assertEquals(days.length, BenefitsTest.rows(list));
		assertEquals("2014-01-31 10:00:00", date(list, 0));
		assertEquals("2014-01-01 10:00:00", date(list, 20));
		assertFalse(date(list, 21).startsWith("2014"));
	}

	private static String date(ListView list, int row) {
		// Unwraps the header adapter so the row index counts coupons only, and builds the row view
		// fresh to read its date text.
		return ((TextView) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list)
				.findViewById(R.id.tv_date_coupon_used_item)).getText().toString();
	}
}
