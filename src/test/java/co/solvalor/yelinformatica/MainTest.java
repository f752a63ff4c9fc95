/*
 * Checks the main screen opened by Host.openMain: the rows of its side menu, the header title and
 * option button each section sets, the menu key and back handling, and the profile's colour when
 * the company has no second colour. content() and header() read the fragment in the main frame and
 * the header title, which is how each assertion tells which section is showing.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.CompanyMain;
import co.solvalor.yelinformatica.fragments.BenefitsCategoryFragment;
import co.solvalor.yelinformatica.fragments.MainBenefitsFragment;
import co.solvalor.yelinformatica.fragments.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 5: the main screen and its side menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private MainActivity main;
	private ListView menuList;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.newDevice();
		main = Host.openMain();
		menuList = (ListView) main.findViewById(android.R.id.list);
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_activity_main);
	}

	private String header() {
		return ((TextView) main.findViewById(R.id.tv_title_header_main)).getText().toString();
	}

	@Test
	public void theMenuListsTheSectionsTheSettingsTurnOn() {
		StringBuilder rows = new StringBuilder();
		// Each row is rendered through the adapter and its visible texts are joined. The expected
		// string fixes the ten sections and their order, so the row numbers used across these
		// tests depend on it: 2 rubro, 4 Favoritos, 5 Cupones utilizados, 6 Sorteos, 7 Perfil, 8
		// Preguntas frecuentes, 9 Sugerencias.
		for (int i = 0; i < menuList.getCount(); i++) {
			rows.append(Host.visibleTexts(menuList.getAdapter().getView(i, null, menuList)));
		}
		assertEquals("Beneficios destacados\nBeneficios exclusivos\nBeneficios por rubro\nBeneficios por zona\n"
				+ "Favoritos\nCupones utilizados\nSorteos\nPerfil\nPreguntas frecuentes\nSugerencias\n", rows.toString());
		assertEquals("Beneficios destacados", header());
		// The first EasyTracker log line must carry the company name as its label.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(0).msg.contains("label=Yel Informática"));
	}

	@Test
	public void aMenuRowSwitchesTheContentAndBackReturnsToTheFeaturedBenefits() throws Exception {
		// Clicking the action bar's menu container opens the menu, and choosing row 2 closes it
		// and shows Beneficios por rubro.
		main.findViewById(R.id.container_menu_actionbar).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		Host.clickRow(menuList, 2);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertTrue(content() instanceof BenefitsCategoryFragment);
		assertEquals("Beneficios por rubro", header());

		// Back from a section returns to the featured benefits; a second back from there finishes
		// the activity.
		main.onBackPressed();
		Host.idle();
		assertTrue(content() instanceof MainBenefitsFragment);
		assertEquals("Beneficios destacados", header());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theMenuKeyOpensAndClosesTheMenuAndBackClosesItFirst() {
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(main.getSlidingMenu().isMenuShowing());

		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// With the menu open, back only closes the menu and leaves the activity running.
		main.onBackPressed();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void eachSectionSetsTheHeaderTitleAndButton() {
		TextView button = (TextView) main.findViewById(R.id.tv_option_header_main);
		// The header button is invisible on the featured benefits and becomes visible, reading
		// Editar, on Perfil (row 7).
		assertEquals(View.INVISIBLE, button.getVisibility());
		Host.chooseInMenu(main, 7);
		assertTrue(content() instanceof ProfileFragment);
		assertEquals("Perfil", header());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("Editar", button.getText().toString());
	}

	@Test
	public void aCompanyWithoutSecondColourShowsTheDefaultLightColour() {
		CompanyMain company = ManagerData.getInstance(main).getCompanyMainData();
		// The empty second colour is saved before Perfil opens, so the profile name shows the
		// colour #0fa8eb instead.
		company.setColor2("");
		ManagerData.getInstance(main).saveCompanyData(company);
		Host.chooseInMenu(main, 7);
		assertEquals(Color.parseColor("#0fa8eb"),
				((TextView) main.findViewById(R.id.tv_title_name_profile_fragment)).getCurrentTextColor());
	}
}
