/*
 * Checks the coupon detail screen and the screens it leads to. It covers texts, logo and analytics
 * logs, adding and removing a favourite, getting a benefit and the SMS code the server records,
 * the unknown-member and offline cases, the office list's dial and map actions, and a map marker
 * found from an address. Coupons are fetched through ManagerData.getCouponsById, as the app
 * fetches them. They are then passed to DetailCouponActivity in the "coupon" extra, with
 * "favorite" or "used" flags.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.entities.User;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import webservice.WebServiceStandIn;

/** Jobs 11 to 13: coupon detail and favourite, getting the benefit, offices and map. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private Application app;
	/**
	 * Kept to read the messages the server records for each phone number.
	 */
	private WebServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		Host.newDevice();
		app = RuntimeEnvironment.getApplication();
		Host.signIn("30111222", "221", "5550100");
	}

	/** The coupon as the app gets it from the web service. */
	static Coupon coupon(int id) throws Exception {
		// A one-slot array because the anonymous handler cannot assign a local; it ends up holding
		// either the coupon or the error.
		final Object[] result = {null};
		ManagerData.getInstance(RuntimeEnvironment.getApplication()).getCouponsById(id, new HandlerResponseData() {
			public void onSuccessResponse(Object data) {
				result[0] = data;
			}

			public void onErrorResponse(TypeError error) {
				result[0] = error;
			}
		});
		// Blocks until either callback has run. On an error the cast below throws
		// ClassCastException, so a failed fetch surfaces there.
		Host.waitUntil(() -> result[0] != null);
		return (Coupon) result[0];
	}

	private DetailCouponActivity detail(int id, boolean favorite) throws Exception {
		// favorite true tells the screen the coupon is already saved, which turns the header
		// button into a remove button.
		Intent intent = new Intent(app, DetailCouponActivity.class).putExtra("coupon", coupon(id))
				.putExtra("favorite", favorite);
		return Robolectric.buildActivity(DetailCouponActivity.class, intent).setup().get();
	}

	private String text(DetailCouponActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailShowsTheCouponWithItsImages() throws Exception {
		DetailCouponActivity detail = detail(101, false);
		assertEquals("Librería Alfa", text(detail, R.id.tv_title_header_main));
		assertEquals("20%", text(detail, R.id.tv_percentage_activity_detail_coupon));
		assertEquals("Librería Alfa", text(detail, R.id.tv_description_short_activity_detail_coupon));
		assertTrue(text(detail, R.id.tv_description_activity_detail_coupon).startsWith("Descuento en libros"));

		ImageView photo = (ImageView) detail.findViewById(R.id.iv_benefit_logo_landscape_activity_detail_coupon);
		// Polls until the image view's bitmap is no longer 320 wide, so the test passes only once
		// that first bitmap has been replaced; a drawable that is not a BitmapDrawable would throw
		// ClassCastException.
		Host.waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != 320);
		// Log entry 0 is the first EasyTracker event, which must carry action Cupon with the
		// company as label.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(0).msg.contains("action=Cupon label=Librería Alfa"));
	}

	@Test
	public void theHeaderButtonAddsAndRemovesTheFavourite() throws Exception {
		DetailCouponActivity detail = detail(101, false);
		assertEquals("+ Favorito", text(detail, R.id.tv_option_header_main));
		detail.findViewById(R.id.tv_option_header_main).performClick();
		// A second add reports the coupon was already saved rather than saving it twice.
		assertEquals("Guardado en favoritos\n", Host.dialogTexts());
		detail.findViewById(R.id.tv_option_header_main).performClick();
		assertEquals("Ya estaba en favoritos\n", Host.dialogTexts());
		// Advances the main looper's clock three seconds before the second screen is built.
		Host.idleFor(3000);

		detail = detail(101, true);
		// With favorite true the button reads "- Favorito"; removing twice reports on the second
		// press that the coupon was no longer saved.
		assertEquals("- Favorito", text(detail, R.id.tv_option_header_main));
		detail.findViewById(R.id.tv_option_header_main).performClick();
		assertEquals("Quitado de favoritos\n", Host.dialogTexts());
		detail.findViewById(R.id.tv_option_header_main).performClick();
		assertEquals("Ya no estaba en favoritos\n", Host.dialogTexts());
	}

	@Test
	public void gettingTheBenefitSendsItsCodeAndCongratulates() throws Exception {
		DetailCouponActivity detail = detail(103, false);
		// The benefit button opens a confirm dialog. Its confirm area sends the request, and the
		// congratulations dialog appears once the server answers.
		detail.findViewById(R.id.tv_get_benefits_activity_detail_coupon).performClick();
		Host.dialogView(R.id.container_button_confirm_confirm_dialog).performClick();
		Host.waitUntil(() -> Host.dialogTexts() != null && Host.dialogTexts().contains("Felicitaciones"));

		// The outbox key is area code plus number, "221" + "5550100". The newest message must
		// carry the code for Óptica Gamma, the company of coupon 103.
		List<String> outbox = server.getOutbox("2215550100");
		assertTrue(outbox.get(outbox.size() - 1).startsWith("Su código de Óptica Gamma es "));
		// Entry 1 follows the screen-view event at entry 0 and records the benefit request.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(1).msg
				.contains("category=Obtencion de beneficios action=Cupon label=Óptica Gamma"));
	}

	@Test
	public void aMemberTheServiceDoesNotKnowGetsNoBenefit() throws Exception {
		User user = ManagerData.getInstance(app).getUserData();
		// Only the stored number changes, so the request names 2215559999, which the server does
		// not know. The app must show user_wrong, and no message is recorded for that number.
		user.setNumberPhone("5559999");
		ManagerData.getInstance(app).saveUserData(user);
		DetailCouponActivity detail = detail(103, false);
		detail.findViewById(R.id.tv_get_benefits_activity_detail_coupon).performClick();
		Host.dialogView(R.id.container_button_confirm_confirm_dialog).performClick();
		Host.waitUntil(() -> Host.alertMessage() != null);

		assertEquals(Host.string(R.string.user_wrong), Host.alertMessage());
		assertTrue(server.getOutbox("2215559999").isEmpty());
	}

	@Test
	public void aCouponWithoutCompanyIsRequestedAndKeptAsFavourite() throws Exception {
		Coupon coupon = coupon(109);
		// With the company cleared, the screen must still complete the benefit. The header click
		// must then store coupon 109 as the first favourite.
		coupon.setCompany(null);
		Intent intent = new Intent(app, DetailCouponActivity.class).putExtra("coupon", coupon);
		DetailCouponActivity detail = Robolectric.buildActivity(DetailCouponActivity.class, intent).setup().get();
		detail.findViewById(R.id.tv_get_benefits_activity_detail_coupon).performClick();
		Host.dialogView(R.id.container_button_confirm_confirm_dialog).performClick();
		Host.waitUntil(() -> Host.dialogTexts() != null && Host.dialogTexts().contains("Felicitaciones"));

		detail.findViewById(R.id.tv_option_header_main).performClick();
		PublicCallsTest.Answer favourites = new PublicCallsTest.Answer();
		ManagerData.getInstance(app).getCouponsFavorite(favourites);
		assertEquals(109, ((Coupon) ((List<?>) favourites.await()).get(0)).getId());
	}

	@Test
	public void aUsedCouponOpenedOfflineLeavesNoProgressDialog() throws Exception {
		// A used coupon opened with no active network must end with the no_internet alert and no
		// progress dialog left showing.
		Intent intent = new Intent(app, DetailCouponActivity.class).putExtra("coupon", coupon(102)).putExtra("used", true);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(DetailCouponActivity.class, intent).setup();
		Host.idle();

		assertEquals(Host.string(R.string.no_internet), Host.alertMessage());
		assertFalse(Host.progressShowing());
	}

	@Test
	public void theOfficesDialTheirNumbersAndShowTheirPlaceOnTheMap() throws Exception {
		DetailCouponActivity detail = detail(101, false);
		detail.findViewById(R.id.container_button_sucursal_activity_detail_coupon).performClick();
		// Robolectric only records the start, so the office list is built by hand from the
		// recorded intent.
		Intent offices = shadowOf(detail).getNextStartedActivity();
		LocationOfficeListActivity activity = Robolectric.buildActivity(LocationOfficeListActivity.class, offices)
				.setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_coupons_by_category_activity))
				.getRefreshableView();
		Host.waitUntil(() -> BenefitsTest.rows(list) == 2);
		// Row 1 shows the office name, its address and both phone numbers on one line, separated
		// by two spaces.
		assertEquals("Alfa Centro\nCalle 7 1234\n(0221) 421-1234  0800-555-0101\n",
				Host.visibleTexts(list.getAdapter().getView(1, null, list)));

		// Row 2's office has one number and dials it at once. Row 1 has two, so a picker with two
		// items opens and item 1 calls the second number.
		list.getAdapter().getView(2, null, list).findViewById(R.id.container_data_location_coupon_item).performClick();
		assertEquals("tel:03414556677", shadowOf(activity).getNextStartedActivity().getDataString());
		list.getAdapter().getView(1, null, list).findViewById(R.id.container_data_location_coupon_item).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(1);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial string keeps digits only: "0800-555-0101" becomes "tel:08005550101".
		assertEquals("tel:08005550101", call.getDataString());

		// The map icon starts MapOfficeActivity for row 1's office; the marker must sit at that
		// office's point.
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_map_location_coupon_item).performClick();
		MapOfficeActivity map = Robolectric.buildActivity(MapOfficeActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertMarkerAt(map, -34.9205, -57.9536);
	}

	@Test
	public void anOfficeWithoutPointIsFoundByItsAddress() throws Exception {
		// Only an address is passed, so the screen must resolve it to a point; the wait covers
		// that lookup until one marker exists.
		Intent intent = new Intent(app, MapOfficeActivity.class).putExtra(MapOfficeActivity.ADDRESS, "Güemes 2900");
		MapOfficeActivity map = Robolectric.buildActivity(MapOfficeActivity.class, intent).setup().get();
		Host.waitUntil(() -> ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap().getMarkers().size() == 1);
		assertMarkerAt(map, -38.01, -57.541);
	}

	/**
	 * Checks for exactly one marker with both coordinates within 1e-9. The camera target must
	 * exist, but only its latitude is compared.
	 */
	private static void assertMarkerAt(MapOfficeActivity map, double latitude, double longitude) {
		// Advances the main looper 600 ms so pending map and camera updates run before the checks.
		Host.idleFor(600);
		SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		assertEquals(1, fragment.getMap().getMarkers().size());
		LatLng marker = fragment.getMap().getMarkers().get(0).getPosition();
		assertEquals(latitude, marker.latitude, 1e-9);
		assertEquals(longitude, marker.longitude, 1e-9);
		assertNotEquals(null, fragment.getMap().getCameraTarget());
		assertEquals(latitude, fragment.getMap().getCameraTarget().latitude, 1e-9);
	}
}
