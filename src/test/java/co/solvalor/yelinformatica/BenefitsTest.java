/*
 * Robolectric tests of MainActivity's coupon lists: paging and reloading the featured list, the
 * offline message and its retry, exclusive coupons, categories and the province, locality and
 * district zone list. setUp calls Host.server and Host.newDevice before every test. Answers arrive
 * on worker threads, so checks on list contents first wait with Host.waitUntil for the expected
 * row count instead of asserting right after a request. The row helpers cast to
 * HeaderViewListAdapter and read its wrapped adapter, so header rows are not counted.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6 to 9: featured, exclusive, by-category and by-zone benefits. */
@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.newDevice();
	}

	/**
	 * Zero while no adapter is set, so the condition can be polled before the first answer
	 * arrives.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static String rowTexts(ListView list) {
		StringBuilder texts = new StringBuilder();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			// Passing null as the recycled view builds each row fresh; the texts of all rows are
			// joined in order.
			texts.append(Host.visibleTexts(adapter.getWrappedAdapter().getView(i, null, list)));
		}
		return texts.toString();
	}

	private ListView section(MainActivity main, int row) {
		// row is the menu position; these tests use 1 for exclusive, 2 for categories and 3 for
		// zones.
		Host.chooseInMenu(main, row);
		return ((PullToRefreshListView) main.findViewById(R.id.lv_couponstar_fragment)).getRefreshableView();
	}

	@Test
	public void featuredBenefitsPageUpToTheEndReloadAndOpenTheDetail() throws Exception {
		MainActivity main = Host.openMain();
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.lv_couponstar_fragment);
		ListView list = pull.getRefreshableView();
		Host.waitUntil(() -> rows(list) == 4);
		assertTrue(rowTexts(list).startsWith("20%\nde descuento\nLibrería Alfa\n20% en libros\n"));

		// Pulling from the end loads the next page, growing the list from four to six rows;
		// pulling again with no more rows turns the mode into start-only and leaves six.
		Host.pull(pull, true);
		Host.waitUntil(() -> rows(list) == 6);
		Host.pull(pull, true);
		Host.waitUntil(() -> pull.getMode() == Mode.PULL_FROM_START);
		assertEquals(6, rows(list));

		// Pulling from the start reloads only the first page, back to four rows, and turns pulling
		// from both ends on again.
		Host.pull(pull, false);
		Host.waitUntil(() -> rows(list) == 4);
		assertEquals(Mode.BOTH, pull.getMode());

		// Row 2 is the coupon with id 102, which the detail screen receives as the serializable
		// coupon extra.
		Host.clickRow(list, 2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailCouponActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, ((Coupon) detail.getSerializableExtra("coupon")).getId());
	}

	@Test
	public void withoutConnectionTheFeaturedBenefitsAskForATapToRetry() throws Exception {
		Host.signIn("30111222", "221", "5550100");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// The active network is removed before the activity is built, so its first load sees no
		// connection; the old network info is kept to restore it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();

		View message = main.findViewById(R.id.container_msg_activity_main);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(Host.string(R.string.lost_connection),
				((TextView) main.findViewById(R.id.tv_msg_main_activity_main)).getText().toString());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// With the network back, tapping the message retries; once four rows arrive the message is
		// INVISIBLE, not GONE.
		main.findViewById(R.id.tv_msg_main_activity_main).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_couponstar_fragment)).getRefreshableView();
		Host.waitUntil(() -> rows(list) == 4);
		assertEquals(View.INVISIBLE, message.getVisibility());
	}

	@Test
	public void exclusiveBenefitsOpenInTheExclusiveDetailWithoutFavouriteButton() throws Exception {
		MainActivity main = Host.openMain();
		ListView list = section(main, 1);
		Host.waitUntil(() -> rows(list) == 3);
		assertEquals("Exclusivos", ((TextView) main.findViewById(R.id.tv_title_header_main)).getText().toString());

		Host.clickRow(list, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(104, ((Coupon) intent.getSerializableExtra("coupon")).getId());
		DetailCouponActivity detail = Robolectric.buildActivity(DetailCouponActivity.class, intent).setup().get();
		assertTrue(Host.visibleTexts(detail.getWindow().getDecorView()).contains("Beneficio exclusivo"));
		// The exclusive detail hides the header option view, which the test expects as INVISIBLE.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_option_header_main).getVisibility());
	}

	@Test
	public void aCategoryOpensItsCoupons() throws Exception {
		MainActivity main = Host.openMain();
		ListView list = section(main, 2);
		Host.waitUntil(() -> rows(list) == 4);
		assertEquals("Gastronomía\nSalud\nDeportes\nCompras\n", rowTexts(list));

		Host.clickRow(list, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponsByCategoryLocationActivity.class.getName(), intent.getComponent().getClassName());
		// Row 2 is Salud: its id goes out as the idCategory extra and its name is stored in
		// ResourceCuponStar.
		assertEquals(2, intent.getIntExtra("idCategory", -1));
		assertEquals("Salud", ResourceCuponStar.getInstance(main).getNameCategory());
	}

	@Test
	public void zonesGoFromProvinceToLocalityToDistrictAndBackStepsUp() throws Exception {
		MainActivity main = Host.openMain();
		ListView list = section(main, 3);
		Host.waitUntil(() -> rows(list) == 3);
		assertEquals("Buenos Aires\nCórdoba\nSanta Fe\n", rowTexts(list));

		// Each click drills one level down and the same list shows the children: Buenos Aires,
		// then La Plata.
		Host.clickRow(list, 1);
		assertEquals("La Plata\nMar del Plata\n", rowTexts(list));
		Host.clickRow(list, 1);
		assertEquals("Centro\nTolosa\n", rowTexts(list));
		// Back goes up one level at a time and, at the province level, does not finish the
		// activity.
		main.onBackPressed();
		assertEquals("La Plata\nMar del Plata\n", rowTexts(list));
		main.onBackPressed();
		assertEquals("Buenos Aires\nCórdoba\nSanta Fe\n", rowTexts(list));
		assertFalse(main.isFinishing());

		// Buenos Aires, La Plata, then row 2, Tolosa: choosing a district opens the coupon screen
		// with the district's name and the DISTRICT level as extras.
		Host.clickRow(list, 1);
		Host.clickRow(list, 1);
		Host.clickRow(list, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponsByCategoryLocationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Tolosa", intent.getStringExtra(CouponsByCategoryLocationActivity.LOCATION));
		assertEquals(CouponsByCategoryLocationActivity.DISTRICT,
				intent.getIntExtra(CouponsByCategoryLocationActivity.VALUE_LOCATION, -1));
	}
}
