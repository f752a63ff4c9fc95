package co.solvalor.yelinformatica.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.Analytics;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.HandlerResponseData.TypeError;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.dialog.PhotoContactDialog;
import co.solvalor.yelinformatica.dialog.SmsDialog;
import co.solvalor.yelinformatica.entities.CompanyMain;
import co.solvalor.yelinformatica.entities.User;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileFragment extends CouponStarBaseFragment implements OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * camera capture from a gallery pick.
	 */
	private static final int ACTION_TAKE_PHOTO = 1;
	private static final int ACTION_GALLERY_PHOTO = 2;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String TAG = "ProfileFragment";
	private EditText userNameEditText;
	private TextView userNameTitleTextView;
	private TextView companyTextView;
	private EditText companyValueEditText;
	private TextView sexTextView;
	private EditText sexValueEditText;
	private TextView phoneNumberTextView;
	private EditText phoneNumberValueEditText;
	private EditText codePhoneValueEditText;
	private TextView operatorTextView;
	private Spinner operatorValueSpinner;
	private ArrayAdapter<CharSequence> spinnerAdapter;
	private ImageView iconCompanyImageView;
	private ImageView iconOperatorImageView;
	private ImageView iconSexImageView;
	private ImageView iconPhoneNumberImageView;
	private ImageView btnTakePicture;
	private ImageView userPictureImageView;
	private View view;
	private User user;
	private String mCurrentPhotoPath = "";
	private boolean changeNumber = false;
	/**
	 * True from an edit click, or a returned photo activity, until the save click; onResume checks
	 * it so that coming back to this screen does not overwrite unsaved field edits with the stored
	 * member.
	 */
	private boolean editMode = false;
	private ProgressDialog progressDialog;
	/**
	 * Turns the displayed spinner text black on every selection; any exception, such as
	 * getChildAt(0) returning null before layout, is swallowed and the default color stays.
	 */
	private OnItemSelectedListener onOperatorItemSelectedListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			try {
				((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
			} catch (Exception e) {
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnClickListener onClickEditListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Enables the editable fields and makes the header button Save, so the next press runs
			// onClickSaveListener.
			editMode = true;
			setModeEdit(true);
			setButtonHeader(R.string.save, onClickSaveListener);
		}
	};

	private OnClickListener onClickSaveListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabling runs the commit branch of setModeEdit, which is either a direct save or an
			// SMS request; the header goes back to Edit at once, before any SMS reply arrives.
			editMode = false;
			setModeEdit(false);
			setButtonHeader(R.string.edit, onClickEditListener);
		}
	};

	/**
	 * Runs after the SMS request succeeds: stores the member with the typed name, phone, area code
	 * and operator in ResourceCuponStar, then opens SmsDialog with this fragment so it can call back
	 * (for example loadUser).
	 */
	HandlerResponseData handlerResponseSMSData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Values are read from the widgets when the reply arrives, so whatever the fields hold
			// at that moment is what gets stored.
			User user = ManagerData.getInstance(getActivity()).getUserData();
			user.setName(userNameEditText.getText().toString());
			user.setNumberPhone(phoneNumberValueEditText.getText().toString());
			user.setAreaCode(codePhoneValueEditText.getText().toString());
			user.setOperator((String) operatorValueSpinner.getSelectedItem());
			ResourceCuponStar.getInstance(getActivity()).setUser(user);
			SmsDialog smsDialog = new SmsDialog(getActivity());
			smsDialog.setProfileFragment(ProfileFragment.this);
			smsDialog.show();
		}

		@Override
		public void onErrorResponse(TypeError typeError) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			handlerErrorType(typeError, getActivity());
		}
	};

	HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			// Only a User payload updates the screen; any other success payload is ignored and the
			// fields keep their content.
			if (data instanceof User) {
				user = (User) data;
				loadDataUser(user);
			}
		}

		@Override
		public void onErrorResponse(TypeError typeError) {
			handlerErrorType(typeError, getActivity());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and widget lookup run only while the cached view is null, so a recreated
		// fragment view reuses the same widgets; onDestroyView detaches the view from its old
		// parent so it can be returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.profile_fragment, null);
			userNameEditText = (EditText) view.findViewById(R.id.tv_user_name_profile_fragment);
			userNameTitleTextView = (TextView) view.findViewById(R.id.tv_title_name_profile_fragment);
			// Every row uses the same item layout with the same child ids, so each row container
			// is found first and its key, value and icon are looked up inside it; a search from
			// the root would return the first row's widgets every time.
			View viewItem = view.findViewById(R.id.container_company_profile_item);
			companyTextView = (TextView) viewItem.findViewById(R.id.tv_key_profile_item);
			companyValueEditText = (EditText) viewItem.findViewById(R.id.tv_value_profile_item);
			iconCompanyImageView = (ImageView) viewItem.findViewById(R.id.iv_icon_profile_item);

			viewItem = view.findViewById(R.id.container_sex_profile_item);
			sexTextView = (TextView) viewItem.findViewById(R.id.tv_key_profile_item);
			sexValueEditText = (EditText) viewItem.findViewById(R.id.tv_value_profile_item);
			iconSexImageView = (ImageView) viewItem.findViewById(R.id.iv_icon_profile_item);

			viewItem = view.findViewById(R.id.container_number_phone_profile_item);
			phoneNumberTextView = (TextView) viewItem.findViewById(R.id.tv_key_profile_item);
			phoneNumberValueEditText = (EditText) viewItem.findViewById(R.id.tv_value_profile_item);
			codePhoneValueEditText = (EditText) viewItem.findViewById(R.id.tv_value_code_profile_item);
			iconPhoneNumberImageView = (ImageView) viewItem.findViewById(R.id.iv_icon_profile_item);

			viewItem = view.findViewById(R.id.container_operator_profile_item);
			operatorTextView = (TextView) viewItem.findViewById(R.id.tv_key_profile_item);
			operatorValueSpinner = (Spinner) viewItem.findViewById(R.id.sp_value_profile_item);
			iconOperatorImageView = (ImageView) viewItem.findViewById(R.id.iv_icon_profile_item);

			btnTakePicture = (ImageView) view.findViewById(R.id.iv_photo_button_profile_fragment);
			userPictureImageView = (ImageView) view.findViewById(R.id.iv_photo_profile_fragment);

			// Ajustando Hint. Cambio tamaño del texto
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				try {
					SpannableString span = new SpannableString(userNameEditText.getHint().toString());
					span.setSpan(new RelativeSizeSpan(0.9f), 0, userNameEditText.getHint().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					userNameEditText.setHint(span);
				} catch (Exception ex) {
				}
			}

		}
		// Runs on every onCreateView, including reuse of the cached view, so the spinner adapter,
		// colors, labels and listeners are rebuilt each time.
		initWidget();
		return view;
	}

	private void initWidget() {
		String color = ResourceCuponStar.getInstance(getActivity()).getColorAppLight();
		UtilitiesViews.setColorText(userNameTitleTextView, color);
		UtilitiesViews.setColorText(companyTextView, color);
		UtilitiesViews.setColorText(sexTextView, color);
		UtilitiesViews.setColorText(phoneNumberTextView, color);
		UtilitiesViews.setColorText(operatorTextView, color);

		// loadDataUser maps the stored operator back with getPosition, which uses equals, so a
		// stored operator is selected only if it matches an entry of operadora_array exactly, case
		// included.
		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.operadora_array, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operatorValueSpinner.setOnItemSelectedListener(onOperatorItemSelectedListener);
		operatorValueSpinner.setAdapter(spinnerAdapter);

		companyTextView.setText(R.string.company);
		sexTextView.setText(R.string.sexo);
		phoneNumberTextView.setText(R.string.number_phone);
		// Caps the phone number at 20 characters; extra typed characters are dropped by the
		// filter.
		InputFilter[] filterArray = new InputFilter[] { new InputFilter.LengthFilter(20) };
		phoneNumberValueEditText.setFilters(filterArray);
		operatorTextView.setText(R.string.operadora);

		iconCompanyImageView.setImageResource(R.drawable.icon_company);
		iconSexImageView.setImageResource(R.drawable.icon_genre);
		iconPhoneNumberImageView.setImageResource(R.drawable.icon_phone);
		iconOperatorImageView.setImageResource(R.drawable.icon_operadora);
		btnTakePicture.setOnClickListener(this);
	}

	/**
	 * Passing true only enables the four editable widgets; company and sex stay locked. Passing
	 * false also commits: the trimmed stored area code, phone and operator are compared
	 * case-insensitively with the widget values. If all three match, only the name is copied and
	 * saved at once; otherwise an SMS is requested with the new trimmed values and a progress
	 * dialog is shown until handlerResponseSMSData answers.
	 */
	private void setModeEdit(boolean modeEdit) {
		userNameEditText.setEnabled(modeEdit);
		phoneNumberValueEditText.setEnabled(modeEdit);
		codePhoneValueEditText.setEnabled(modeEdit);
		operatorValueSpinner.setEnabled(modeEdit);
		if (!modeEdit) {
			// The stored side is trimmed but the widget text is not, so a stored phone "300123"
			// against a typed "300123 " does not match and takes the SMS path.
			if (user.getAreaCode().trim().equalsIgnoreCase(codePhoneValueEditText.getText().toString())
					&& user.getNumberPhone().trim().equalsIgnoreCase(phoneNumberValueEditText.getText().toString())
					&& user.getOperator().trim().equalsIgnoreCase((String) operatorValueSpinner.getSelectedItem())) {
				user.setName(userNameEditText.getText().toString());
				ManagerData.getInstance(getActivity()).saveUserData(user);
			} else {
				ManagerData
						.getInstance(getActivity())
						.sendSms(phoneNumberValueEditText.getText().toString().trim(), codePhoneValueEditText.getText().toString().trim(),
								(String) operatorValueSpinner.getSelectedItem(), handlerResponseSMSData);
				// The dialog is created once and reused; ProgressDialog.show already displays it,
				// and show() here displays it again on later saves after it was dismissed.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
				}
				progressDialog.show();
			}
		}
		changeNumber = false;
	}

	/**
	 * Locks every field first, so a redraw always leaves the screen in view mode. The company name
	 * comes from the company record in ManagerData, not from the member. The photo is loaded only
	 * when the stored path is not blank, so a cleared path leaves the image the view already
	 * shows.
	 */
	private void loadDataUser(User user) {
		userNameEditText.setEnabled(false);
		companyValueEditText.setEnabled(false);
		sexValueEditText.setEnabled(false);
		phoneNumberValueEditText.setEnabled(false);
		operatorValueSpinner.setEnabled(false);
		codePhoneValueEditText.setEnabled(false);

		codePhoneValueEditText.setText(user.getAreaCode());
		userNameEditText.setText(user.getName());
		CompanyMain companyMain = ManagerData.getInstance(getActivity()).getCompanyMainData();
		companyValueEditText.setText(companyMain.getName());
		sexValueEditText.setText(user.getSex());
		phoneNumberValueEditText.setText(user.getNumberPhone());
		operatorValueSpinner.setSelection(spinnerAdapter.getPosition(user.getOperator()));
		if (!user.getPathImage().trim().equalsIgnoreCase("")) {
			mCurrentPhotoPath = user.getPathImage();
			ImageLoader.getInstance().displayImage(mCurrentPhotoPath, userPictureImageView);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleHeader(R.string.profile);
		// The header starts as Edit, matching the locked fields that loadDataUser sets.
		setButtonHeader(R.string.edit, onClickEditListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		goneMsg();
		// The first visit loads the member asynchronously through handlerResponseData; later
		// resumes redraw from the cached user, and skip that while editing so typed values
		// survive.
		if (user == null) {
			ManagerData.getInstance(getActivity()).getUserData(handlerResponseData);
		} else if (!editMode) {
			loadDataUser(user);
		}
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_PROFILE, "", null).build());
	}

	/**
	 * Reloads from ManagerData's synchronous getter, e.g. after SmsDialog completes, and keeps
	 * the stored member as the one this fragment edits.
	 */
	public void loadUser() {
		user = ManagerData.getInstance(getActivity()).getUserData();
		loadDataUser(user);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "DestroyView");
		// The view is kept across onCreateView calls, and a View can have only one parent, so it
		// is detached here before it can be re-added; removeAllViews clears the whole parent, not
		// only this view.
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A new dialog is built for each tap on the photo button, the only view this listener is
		// set on; each option starts its action and then dismisses the dialog.
		final PhotoContactDialog contactDialog = new PhotoContactDialog(getActivity());
		contactDialog.setOnGalleryListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchGalleryIntent();
				contactDialog.dismiss();
			}
		});
		contactDialog.setOnTakePictureListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchTakePictureIntent();
				contactDialog.dismiss();
			}
		});
		contactDialog.setOnRemoveListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removePhoto();
				contactDialog.dismiss();
			}
		});
		contactDialog.show();
	}

	/**
	 * Clears the path both in memory and on the member, saves at once even outside edit mode, and
	 * shows the placeholder drawable.
	 */
	private void removePhoto() {
		mCurrentPhotoPath = null;
		user.setPathImage("");
		ManagerData.getInstance(getActivity()).saveUserData(user);
		userPictureImageView.setImageResource(R.drawable.profile_photo);
	}

	/**
	 * The pick returns a content Uri, which onActivityResult resolves to a file path through the
	 * MediaStore DATA column.
	 */
	private void dispatchGalleryIntent() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, ACTION_GALLERY_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTION_TAKE_PHOTO:
			// The camera writes into the file prepared in dispatchTakePictureIntent, so the result
			// depends on mCurrentPhotoPath; null means that file could not be created.
			if (resultCode == Activity.RESULT_OK && mCurrentPhotoPath != null) {
				user.setPathImage("file://" + mCurrentPhotoPath);
				ManagerData.getInstance(getActivity()).saveUserData(user);
				ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, userPictureImageView);
			}
			break;
		case ACTION_GALLERY_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				mCurrentPhotoPath = cursor.getString(columnIndex);
				cursor.close();
				user.setPathImage("file://" + mCurrentPhotoPath);
				ManagerData.getInstance(getActivity()).saveUserData(user);
				ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, userPictureImageView);
			}
			break;
		}
		// Edit mode is reopened after any result, even a cancelled pick, so the next header press
		// goes through the commit in setModeEdit.
		editMode = true;
		setModeEdit(true);
		setButtonHeader(R.string.save, onClickSaveListener);
	}

	/**
	 * If the file cannot be created, the capture still starts without EXTRA_OUTPUT and with a null
	 * path, so onActivityResult skips saving it.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f;
		try {
			f = createImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
			mCurrentPhotoPath = null;
		}
		startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;
		// The album folder is named after the app at the external storage root; when it is first
		// created a .nomedia file is added so media scanners skip it.
		String nameAlbum = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name);
		File albumF = new File(nameAlbum);
		if (!albumF.exists()) {
			albumF.mkdirs();
			File noMedia = new File(albumF, ".nomedia");
			noMedia.createNewFile();
		}
		File imageF = new File(albumF, imageFileName);
		imageF.createNewFile();
		return imageF;
	}
}
