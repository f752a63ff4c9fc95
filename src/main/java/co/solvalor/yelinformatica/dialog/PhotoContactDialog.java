package co.solvalor.yelinformatica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.solvalor.yelinformatica.R;

/**
 * Lets the member choose the profile photo from the gallery, take it with the camera, or remove
 * it.
 */
public class PhotoContactDialog extends Dialog {

	public PhotoContactDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		// The content view must be set here, before the setters run, because they look up the
		// option views in it.
		setContentView(R.layout.photo_contact_dialog);
	}

	public void setOnGalleryListener(View.OnClickListener listener) {
		findViewById(R.id.tv_gallery_photo_dialog).setOnClickListener(listener);
	}

	public void setOnTakePictureListener(View.OnClickListener listener) {
		findViewById(R.id.tv_take_picture_photo_dialog).setOnClickListener(listener);
	}

	public void setOnRemoveListener(View.OnClickListener listener) {
		findViewById(R.id.tv_remove_photo_dialog).setOnClickListener(listener);
	}
}
