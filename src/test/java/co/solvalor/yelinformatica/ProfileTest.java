/*
 * Checks the Perfil section of the main screen: the member data shown, saving a new name,
 * confirming a new phone with an SMS code, and setting or removing the photo. setUp opens Perfil
 * (menu row 7) on a fresh server and device. headerButton presses the header option, which
 * switches between Editar and Guardar, then idles so the result is on screen. The nested Gallery
 * provider answers the media queries that the gallery and camera results lead to, mapping a
 * content URI's last segment to a /sdcard/DCIM file.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import webservice.WebServiceStandIn;

/** Job 16: the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private WebServiceStandIn server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		Host.newDevice();
		main = Host.openMain();
		Host.chooseInMenu(main, 7);
	}

	/**
	 * Profile rows reuse the same child ids, so the row container is found first and the field is
	 * searched inside it.
	 */
	private EditText field(int row, int id) {
		return (EditText) main.findViewById(row).findViewById(id);
	}

	private User stored() {
		return ManagerData.getInstance(main).getUserData();
	}

	private void headerButton() {
		main.findViewById(R.id.tv_option_header_main).performClick();
		Host.idle();
	}

	@Test
	public void theProfileShowsTheMemberAndSavesANewName() {
		assertEquals("Ana", ((EditText) main.findViewById(R.id.tv_user_name_profile_fragment)).getText().toString());
		assertEquals("Yel Informática", field(R.id.container_company_profile_item, R.id.tv_value_profile_item).getText().toString());
		assertEquals("Femenino", field(R.id.container_sex_profile_item, R.id.tv_value_profile_item).getText().toString());
		assertEquals("5550100", field(R.id.container_number_phone_profile_item, R.id.tv_value_profile_item).getText().toString());
		assertEquals("221", field(R.id.container_number_phone_profile_item, R.id.tv_value_code_profile_item).getText().toString());

		// Saving only a new name must send no SMS, so the outbox count for the stored phone stays
		// as it was.
		int sent = server.getOutbox("2215550100").size();
		headerButton();
		assertEquals("Guardar", ((TextView) main.findViewById(R.id.tv_option_header_main)).getText().toString());
		((EditText) main.findViewById(R.id.tv_user_name_profile_fragment)).setText("Ana María");
		headerButton();

		assertEquals("Ana María", stored().getName());
		assertEquals(sent, server.getOutbox("2215550100").size());
	}

	@Test
	public void aNewPhoneIsSavedOnceItsSmsCodeIsEnteredAndHolds() throws Exception {
		headerButton();
		((EditText) main.findViewById(R.id.tv_user_name_profile_fragment)).setText("Ana María");
		field(R.id.container_number_phone_profile_item, R.id.tv_value_profile_item).setText("5550177");
		// A changed phone opens a code dialog and is not stored yet; the old number 5550100 stays
		// until the code is entered.
		headerButton();
		Host.waitUntil(() -> Host.dialogView(R.id.et_insert_code_dialog) != null);
		assertEquals("5550100", stored().getNumberPhone());

		// The first message to the new number ends with the four-character code the dialog
		// expects.
		String sms = server.getOutbox("2215550177").get(0);
		((EditText) Host.dialogView(R.id.et_insert_code_dialog)).setText(sms.substring(sms.length() - 4));
		Host.dialogView(R.id.tv_continue_dialog).performClick();

		// Entering the code stores the new phone together with the new name and leaves the
		// document untouched.
		assertEquals("5550177", stored().getNumberPhone());
		assertEquals("Ana María", stored().getName());
		assertEquals("30111222", stored().getDoc());

		// Leaving Perfil and coming back shows the new phone; a later name save keeps it, with no SMS.
		Host.chooseInMenu(main, 8);
		Host.chooseInMenu(main, 7);
		assertEquals("5550177", field(R.id.container_number_phone_profile_item, R.id.tv_value_profile_item).getText().toString());
		headerButton();
		((EditText) main.findViewById(R.id.tv_user_name_profile_fragment)).setText("Ana");
		headerButton();
		assertEquals("5550177", stored().getNumberPhone());
		assertEquals("Ana", stored().getName());
		// Still one message to the new number, so the later name-only save didn't ask for a code
		// again.
		assertEquals(1, server.getOutbox("2215550177").size());

		// A benefit requested now is sent to the new phone.
		Intent intent = new Intent(main, DetailCouponActivity.class).putExtra("coupon", DetailTest.coupon(103));
		DetailCouponActivity detail = Robolectric.buildActivity(DetailCouponActivity.class, intent).setup().get();
		detail.findViewById(R.id.tv_get_benefits_activity_detail_coupon).performClick();
		Host.dialogView(R.id.container_button_confirm_confirm_dialog).performClick();
		Host.waitUntil(() -> server.getOutbox("2215550177").size() == 2);
		assertTrue(server.getOutbox("2215550177").get(1).startsWith("Su código de Óptica Gamma es "));
	}

	@Test
	public void thePhotoComesFromTheCameraOrTheGalleryAndCanBeRemoved() {
		Robolectric.setupContentProvider(Gallery.class, "media");
		main.findViewById(R.id.iv_photo_button_profile_fragment).performClick();
		Host.dialogView(R.id.tv_take_picture_photo_dialog).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data; the stored path must be a file URI named IMG_
		// followed by eight digits, an underscore, six digits and .jpg.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(stored().getPathImage(), stored().getPathImage().matches("file://.*/IMG_\\d{8}_\\d{6}\\.jpg"));

		main.findViewById(R.id.iv_photo_button_profile_fragment).performClick();
		Host.dialogView(R.id.tv_gallery_photo_dialog).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		// The picked URI ends in 7, which Gallery.query turns into /sdcard/DCIM/7.jpg; the stored
		// path is that file as a file URI.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("file:///sdcard/DCIM/7.jpg", stored().getPathImage());

		main.findViewById(R.id.iv_photo_button_profile_fragment).performClick();
		Host.dialogView(R.id.tv_remove_photo_dialog).performClick();
		// Removing the photo stores an empty path, not null.
		assertEquals("", stored().getPathImage());
	}

	/** The device's media store: where each picked image is stored, and the scan of new photos. */
	public static class Gallery extends ContentProvider {
		/**
		 * Whatever method is called, answers with a bundle holding one fixed media URI under
		 * EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Returns one row whatever the selection: the DCIM path built from the URI's last
			// segment, e.g. .../media/7 gives /sdcard/DCIM/7.jpg. The row has one value, so
			// MatrixCursor throws unless exactly one column is asked for.
			MatrixCursor cursor = new MatrixCursor(columns);
			List<String> segments = uri.getPathSegments();
			cursor.addRow(new Object[] {"/sdcard/DCIM/" + segments.get(segments.size() - 1) + ".jpg"});
			return cursor;
		}

		/**
		 * Every URI is reported as a JPEG image.
		 */
		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes change nothing: insert returns null, and delete and update report 0 rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
