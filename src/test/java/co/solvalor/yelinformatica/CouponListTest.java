/*
 * Drives the coupon list screen under Robolectric against the local web service started by Host.
 * It checks the rows a category or a place gives, a row tap opening the detail, and the filter
 * dialog's discount, province, order and category choices. Each test opens the screen with an
 * intent and waits for rows. Helpers read every row's company name and pick spinner options in the
 * dialog by tag and text. The expected names and counts come from the data that server returns.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.solvalor.yelinformatica.entities.Coupon;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: coupons by category or place, and the filter dialog. */
@RunWith(RobolectricTestRunner.class)
public class CouponListTest {

	/**
	 * Set by open for each test; list is the plain ListView inside the pull-to-refresh wrapper,
	 * and all row reads go through it.
	 */
	private CouponsByCategoryLocationActivity activity;
	private PullToRefreshListView pull;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// server starts the web service only on its first call; newDevice drops the app's
		// singletons so each test gets the current Context; signIn logs in the member with area
		// code 221 and number 5550100.
		Host.server();
		Host.newDevice();
		Host.signIn("30111222", "221", "5550100");
	}

	/**
	 * setup runs create, start and resume. Rows arrive asynchronously, so this blocks in
	 * Host.waitUntil (main looper pumped, at most 10 s) until at least one row exists.
	 */
	private void open(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(CouponsByCategoryLocationActivity.class, intent).setup().get();
		pull = (PullToRefreshListView) activity.findViewById(R.id.lv_coupons_by_category_activity);
		list = pull.getRefreshableView();
		Host.waitUntil(() -> BenefitsTest.rows(list) > 0);
	}

	private Intent byCategory(int category) {
		return new Intent(RuntimeEnvironment.getApplication(), CouponsByCategoryLocationActivity.class)
				.putExtra(CouponsByCategoryLocationActivity.ID_CATEGORY, category);
	}

	/**
	 * Each name is followed by a comma, so four rows give "A,B,A,B," with a trailing comma and no
	 * rows give an empty string.
	 */
	private String companies() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < BenefitsTest.rows(list); i++) {
			// The offset of one skips adapter position 0, which the pull-to-refresh list uses for
			// its header, so row i is read at position i + 1.
			names.append(((TextView) list.getAdapter().getView(i + 1, null, list)
					.findViewById(R.id.tv_company_coupon_item)).getText()).append(',');
		}
		return names.toString();
	}

	/** Opens the filter dialog from the header button and waits for it. */
	private Dialog openFilter() throws Exception {
		// The dialog can be built after the click returns. The wait needs the latest dialog to
		// exist, to be showing and to have inflated its apply button.
		activity.findViewById(R.id.tv_option_header_main).performClick();
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_apply) != null);
		return ShadowDialog.getLatestDialog();
	}

	private void choose(Dialog dialog, String filter, String option) {
		// Each filter row holds a spinner tagged with the filter's label. The option is matched
		// with equals against the spinner's items, so items must be the label strings themselves.
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.container_items_filter_dialog);
		for (int i = 0; i < rows.getChildCount(); i++) {
			Spinner spinner = (Spinner) rows.getChildAt(i).findViewById(R.id.sp_item_filter);
			if (filter.equals(spinner.getTag())) {
				for (int j = 0; j < spinner.getCount(); j++) {
					if (option.equals(spinner.getItemAtPosition(j))) {
						spinner.setSelection(j);
						// Lets the spinner's selection listener run on the main looper before the
						// caller presses apply.
						Host.idleFor(100);
						return;
					}
				}
			}
		}
		// Reached when no row carries that tag or its spinner lacks the option; the test fails
		// naming both.
		throw new AssertionError(filter + " has no " + option);
	}

	@Test
	public void aCategoryListsItsCouponsPageByPage() throws Exception {
		open(byCategory(4));
		// Category 4 yields four rows from two companies, in the order the server sends them.
		assertEquals("Librería Alfa,Zapatería Épsilon,Librería Alfa,Zapatería Épsilon,", companies());
		assertEquals("Beneficios", ((TextView) activity.findViewById(R.id.tv_title_header_main)).getText().toString());

		// Pulls upward from the last row. The test then waits until the list allows pulls only
		// from the start, and the row count stays at four.
		Host.pull(pull, true);
		Host.waitUntil(() -> pull.getMode() == Mode.PULL_FROM_START);
		assertEquals(4, BenefitsTest.rows(list));

		// Adapter position 2 is the second coupon row after the header; its coupon, passed in the
		// "coupon" extra, has id 105.
		Host.clickRow(list, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(105, ((Coupon) detail.getSerializableExtra("coupon")).getId());
	}

	@Test
	public void theFilterNarrowsByDiscountAndOrdersByCompany() throws Exception {
		open(byCategory(4));
		Dialog dialog = openFilter();
		String texts = Host.visibleTexts(dialog.getWindow().getDecorView());
		// The collected texts are the failure message, so a missing label shows what the dialog
		// did hold.
		assertTrue(texts, texts.contains("Descuento") && texts.contains("Provincia") && texts.contains("Ordenar por"));

		// Descending by company puts both Zapatería Épsilon rows ahead of both Librería Alfa rows.
		choose(dialog, "Ordenar por", "Empresa Z-A (desc)");
		dialog.findViewById(R.id.tv_apply).performClick();
		Host.waitUntil(() -> companies().startsWith("Zapatería"));
		assertEquals("Zapatería Épsilon,Zapatería Épsilon,Librería Alfa,Librería Alfa,", companies());

		dialog = openFilter();
		// Province Buenos Aires leaves two rows, both from Librería Alfa.
		choose(dialog, "Provincia", "Buenos Aires");
		dialog.findViewById(R.id.tv_apply).performClick();
		Host.waitUntil(() -> BenefitsTest.rows(list) == 2);
		assertEquals("Librería Alfa,Librería Alfa,", companies());
	}

	@Test
	public void aFilterWithNoResultIsResetAndSaysSo() throws Exception {
		open(byCategory(4));
		Dialog dialog = openFilter();
		choose(dialog, "Provincia", "Buenos Aires");
		// Buenos Aires together with 10% matches no coupon, so the screen shows the
		// no_data_by_filter alert instead of an empty list.
		choose(dialog, "Descuento", "10%");
		dialog.findViewById(R.id.tv_apply).performClick();
		Host.waitUntil(() -> Host.alertMessage() != null);

		assertEquals(Host.string(R.string.no_data_by_filter), Host.alertMessage());
		Host.acceptAlert();
		// Pulling from the top after the alert brings back all four unfiltered rows, which shows
		// the filter was reset.
		Host.pull(pull, false);
		Host.waitUntil(() -> BenefitsTest.rows(list) == 4);
	}

	@Test
	public void byPlaceTheFilterOffersTheCategories() throws Exception {
		// Opening by place passes the place name and its kind, LOCALITY; here the dialog offers a
		// "Rubro" spinner for the category.
		open(new Intent(RuntimeEnvironment.getApplication(), CouponsByCategoryLocationActivity.class)
				.putExtra(CouponsByCategoryLocationActivity.LOCATION, "La Plata")
				.putExtra(CouponsByCategoryLocationActivity.VALUE_LOCATION, CouponsByCategoryLocationActivity.LOCALITY));
		assertEquals("Librería Alfa,Gimnasio Delta,Librería Alfa,Gimnasio Delta,", companies());

		Dialog dialog = openFilter();
		choose(dialog, "Rubro", "Deportes");
		dialog.findViewById(R.id.tv_apply).performClick();
		Host.waitUntil(() -> BenefitsTest.rows(list) == 2);
		assertEquals("Gimnasio Delta,Gimnasio Delta,", companies());

		// "Todos" drops the category again.
		dialog = openFilter();
		choose(dialog, "Rubro", "Todos");
		dialog.findViewById(R.id.tv_apply).performClick();
		Host.waitUntil(() -> BenefitsTest.rows(list) == 4);
		assertEquals("Librería Alfa,Gimnasio Delta,Librería Alfa,Gimnasio Delta,", companies());
	}

	@Test
	public void aPauseWhileTheFirstPageLoadsAsksForItOnce() throws Exception {
		ActivityController<CouponsByCategoryLocationActivity> controller;
		// Holding the stand-in keeps the first page's answer back until the screen is on again.
		synchronized (Host.server()) {
			// Built and paused and resumed while the lock on the server object is held, so the
			// first page's request is still pending when the screen resumes.
			controller = Robolectric.buildActivity(CouponsByCategoryLocationActivity.class, byCategory(4)).setup();
			controller.pause().resume();
		}
		list = ((PullToRefreshListView) controller.get().findViewById(R.id.lv_coupons_by_category_activity))
				.getRefreshableView();
		Host.waitUntil(() -> !Host.progressShowing());
		// The sleep and idle give a second answer time to arrive; four rows rather than eight
		// means the first page was added only once.
		Thread.sleep(300);
		Host.idle();
		assertEquals(4, BenefitsTest.rows(list));
	}
}
