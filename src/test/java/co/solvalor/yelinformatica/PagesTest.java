/*
 * Checks the menu's web-page sections (Sorteos on row 6, Sugerencias on row 9) and the numbered
 * list of Preguntas frecuentes on row 8. Both page tests share checkPage, which drives the shown
 * WebView's client directly, calling its override and error methods rather than loading real
 * pages. It ends on the featured benefits section.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.fragments.MainBenefitsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 17 to 19: raffles, suggestions and FAQ. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.newDevice();
		main = Host.openMain();
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_activity_main);
	}

	/** The page loads from the setting, other hosts are refused, and a load error leads back. */
	private void checkPage(int row, int webViewId, String url) {
		Host.chooseInMenu(main, row);
		WebView web = (WebView) main.findViewById(webViewId);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// True for another host means the WebView won't load it; false for the configured URL plus
		// a page parameter lets it load inside the view.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://otro-sitio.example/"));
		assertFalse(client.shouldOverrideUrlLoading(web, url + "&pagina=2"));

		// Calls the client's error handler directly with a host-lookup failure; accepting the
		// alert must bring back the featured benefits.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "sin conexión", url);
		assertEquals(Host.string(R.string.no_response_web_service), Host.alertMessage());
		Host.acceptAlert();
		assertTrue(content() instanceof MainBenefitsFragment);
	}

	@Test
	public void theRafflePageStaysOnItsHost() {
		checkPage(6, R.id.raffle_web_view, ManagerData.getInstance(main).getRafflesURL());
		// Pinning the exact raffle URL keeps the comparison in checkPage from passing when both
		// sides are empty.
		assertEquals("http://127.0.0.1:18080/sorteos?micrositio=yel", ManagerData.getInstance(main).getRafflesURL());

		// Back from another app, the page shows again.
		Host.chooseInMenu(main, 6);
		Host.mainController.pause().resume();
		assertEquals(ManagerData.getInstance(main).getRafflesURL(),
				shadowOf((WebView) main.findViewById(R.id.raffle_web_view)).getLastLoadedUrl());
	}

	@Test
	public void theSuggestionPageStaysOnItsHost() {
		checkPage(9, R.id.suggestion_web_view, ManagerData.getInstance(main).getSuggestionsURL());
	}

	@Test
	public void theQuestionsAreNumbered() throws Exception {
		Host.chooseInMenu(main, 8);
		ViewGroup questions = (ViewGroup) main.findViewById(R.id.container_questions);
		// Four children appear once the answer is in; the joined texts begin with the title, then
		// each question numbered and followed by its answer.
		Host.waitUntil(() -> questions.getChildCount() == 4);
		String texts = Host.visibleTexts(questions);
		assertTrue(texts, texts.startsWith("Preguntas frecuentes\n1. ¿Cómo obtengo un beneficio?\nElija el beneficio"));
		assertTrue(texts, texts.contains("\n3. ¿Dónde uso el cupón?\n"));
	}
}
