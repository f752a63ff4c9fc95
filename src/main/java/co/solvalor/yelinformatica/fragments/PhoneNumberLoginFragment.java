/*
 * Collects phone number, area code, sex and operator, posts a login, and on success updates the
 * stored user, applies a daily login count kept per user document, saves the user and requests an
 * SMS. A click goes to postLogin with handlerLoginResponseData, whose success calls sendSms with
 * handlerResponseData, whose success replaces the splash frame with SMSLoginFragment. Both
 * handlers share the progress dialog and read the widgets. The inflated view is cached across view
 * recreation.
 */
package co.solvalor.yelinformatica.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;
import co.solvalor.yelinformatica.notification.GoogleCloudMessagingUtilities;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.NothingSelectedSpinnerAdapter;

import java.util.Calendar;

public class PhoneNumberLoginFragment extends CouponStarBaseFragment {
	private static final String TAG = "PhoneNumberLoginFragment";
	private TextView tvContinue;
	private Spinner sexSpinner;
	private Spinner operadoraSpinner;
	private EditText phoneEditText;
	private EditText areaCodeEditText;
	/**
	 * Kept so onCreateView reuses the same widgets and typed values; onDestroyView detaches it
	 * from its old parent so it can be attached again.
	 */
	private View view;
	/**
	 * Stays visible through both the login and the SMS request; it is dismissed on every error and
	 * when the SMS answer or the limit dialog arrives.
	 */
	private ProgressDialog progressDialog;

	HandlerResponseData handlerLoginResponseData = new HandlerResponseData() {
		@Override
		public void onSuccessResponse(Object data) {
			// A new User is used when none is stored, so the form values are always written
			// somewhere before the limit check reads user.getDoc().
			User user;
			if (ResourceCuponStar.getInstance(getActivity()).getUser() == null)
				user = new User();
			else
				user = ResourceCuponStar.getInstance(getActivity()).getUser();

			user.setNumberPhone(phoneEditText.getText().toString());
			user.setSex((String) sexSpinner.getSelectedItem());
			user.setOperator((String) operadoraSpinner.getSelectedItem());
			user.setAreaCode(areaCodeEditText.getText().toString());
			ResourceCuponStar.getInstance(getActivity()).setUser(user);

			// Guardar fecha del dia actual , guardar el limite para dicha fecha
			// en el celular del usuario
			String nowUser = today();
			// Any stored value that differs from today's string, such as a date from an earlier
			// day, takes the else branch and restarts the count at 1.
			String dateAcces = ResourceCuponStar.getInstance(getActivity()).getDate(user.getDoc());
			if (nowUser.equals(dateAcces)) {
				int counter = ResourceCuponStar.getInstance(getActivity()).getTodayCounter(user.getDoc());
				// The limit is checked before incrementing, so the fourth successful login on the
				// same day is stopped here and the SMS is not requested. The counter and the date
				// are both stored per user document.
				if (counter == 3) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					showDialogContinue(R.string.limit_msj, getActivity());
					return;
				}
				// First login of the day stores 1, the second 2, the third 3.
				ResourceCuponStar.getInstance(getActivity()).saveTodayCounter(user.getDoc(), counter + 1);
			} else {
				ResourceCuponStar.getInstance(getActivity()).saveDate(user.getDoc(), nowUser);
				ResourceCuponStar.getInstance(getActivity()).saveTodayCounter(user.getDoc(), 1);
				Log.i(TAG, "today: " + nowUser);
			}

			// The user saved here holds untrimmed phone and area code from the widgets, while
			// sendSms below receives trimmed values.
			ManagerData.getInstance(getActivity()).saveUserData(ResourceCuponStar.getInstance(getActivity()).getUser());

			ManagerData.getInstance(getActivity()).initValueCall();
			ManagerData.getInstance(getActivity()).sendSms(phoneEditText.getText().toString().trim(), areaCodeEditText.getText().toString().trim(),
					(String) operadoraSpinner.getSelectedItem(), handlerResponseData);
		}

		@Override
		public void onErrorResponse(TypeError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			handlerErrorType(error, getActivity());
		}
	};

	HandlerResponseData handlerResponseData = new HandlerResponseData() {
		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// An answer that comes after the member left this screen leads nowhere.
			if (!isAdded()) {
				return;
			}
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			// commitAllowingStateLoss lets the switch happen even if the activity saved its state
			// while waiting; the back stack entry lets Back return to this form.
			fragmentTransaction.replace(R.id.frame_splash, new SMSLoginFragment()).commitAllowingStateLoss();

		}

		@Override
		public void onErrorResponse(TypeError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// NO_DATA gets the user_wrong message; every other error type gets the base class's
			// default handling.
			if (error == HandlerResponseData.TypeError.NO_DATA) {
				handlerErrorType(error, getActivity(), R.string.user_wrong);
			} else {
				handlerErrorType(error, getActivity());
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates; initFragment still runs every time, so the listener and
		// adapters are set up again on each view creation.
		if (view == null) {
			view = inflater.inflate(R.layout.phone_number_login_fragment, null);

			tvContinue = (TextView) view.findViewById(R.id.tv_continue_login);
			sexSpinner = (Spinner) view.findViewById(R.id.sp_sex_login);
			operadoraSpinner = (Spinner) view.findViewById(R.id.sp_operadora_login);
			phoneEditText = (EditText) view.findViewById(R.id.et_number_phone_login);
			areaCodeEditText = (EditText) view.findViewById(R.id.et_area_code_login);

		}

		initFragment();

		return view;
	}

	private void initFragment() {

		tvContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Fields are trimmed before the empty check, so input made only of spaces counts
				// as missing.
				if (operadoraSpinner.getSelectedItem() == null || sexSpinner.getSelectedItem() == null || phoneEditText.getText().toString().trim().equalsIgnoreCase("") || areaCodeEditText.getText().toString().trim().equalsIgnoreCase("")) {
					showDialog(R.string.data_incomplete, getActivity());
					return;
				}
				User user;
				if (ResourceCuponStar.getInstance(getActivity()).getUser() == null)
					user = new User();
				else
					user = ResourceCuponStar.getInstance(getActivity()).getUser();

				// ProgressDialog.show creates and shows the dialog once; later clicks show the
				// same instance again.
				if (progressDialog == null)
					progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));

				progressDialog.show();

				// The login number is the area code followed by the phone, e.g. "12" and "345"
				// give "12345"; the document comes from the stored user and may be unset on a new
				// User.
				ManagerData.getInstance(getActivity()).postLogin(handlerLoginResponseData, areaCodeEditText.getText().toString().trim() + phoneEditText.getText().toString().trim(),
						user.getDoc(), GoogleCloudMessagingUtilities.getRegistrationId(getActivity()), (String) sexSpinner.getSelectedItem());

			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sex_array, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(adapter);

		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.operadora_array, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Only the operator spinner gets a placeholder row through NothingSelectedSpinnerAdapter;
		// the sex spinner starts on its first array item.
		operadoraSpinner.setAdapter(new NothingSelectedSpinnerAdapter(adapter, R.layout.contact_spinner_row_nothing_selected, getActivity(), getString(R.string.select_company_type)));
		// Extra left padding on API level 10 and earlier.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			operadoraSpinner.setPadding(5, 0, 0, 0);
			sexSpinner.setPadding(5, 0, 0, 0);
		}
	}

	/**
	 * Shown when the daily limit is hit; it cannot be cancelled, so only the button closes it, and
	 * that button saves the user and opens SMSLoginFragment without a new SMS request. With a null
	 * context nothing is shown, and the progress dialog has already been dismissed.
	 */
	protected void showDialogContinue(int stringMessage, Context context) {
		if (context != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(stringMessage).setTitle(R.string.app_name).setCancelable(false).setNeutralButton(R.string.acept, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					ManagerData.getInstance(getActivity()).saveUserData(ResourceCuponStar.getInstance(getActivity()).getUser());
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					// Plain commit here, unlike the SMS handler, which uses
					// commitAllowingStateLoss.
					fragmentTransaction.replace(R.id.frame_splash, new SMSLoginFragment()).commit();

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "DestroyView");
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				// This clears every child of the old parent, not only this view, so the cached
				// view can be returned from onCreateView again.
				parentViewGroup.removeAllViews();
			}
		}
	}

	/**
	 * Not zero-padded; the string is only compared for equality with the stored date, so the
	 * format just needs to stay the same.
	 */
	private String today() {
		Calendar date = Calendar.getInstance();
		// Month from Calendar is zero-based, so 5 March 2014 gives "5/2/2014".
		return (date.get(Calendar.DAY_OF_MONTH) + "/" + date.get(Calendar.MONTH) + "/" + date.get(Calendar.YEAR));
	}
}
