/*
 * Shows a dialog for entering the SMS code sent to the pending user, and can send that code again
 * on request. The user comes from the ResourceCuponStar singleton. A correct code saves the user
 * through ManagerData, clears it from the singleton and closes the dialog, while the forward
 * button asks ManagerData to send a new SMS. Resend errors come back through handlerResponseData,
 * which hides the progress dialog and shows a message alert.
 */
package co.solvalor.yelinformatica.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;
import co.solvalor.yelinformatica.fragments.ProfileFragment;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

public class SmsDialog extends Dialog {

	private TextView tvContinue;
	private EditText codeEditText;
	private TextView tvForward;
	private TextView tvCancel;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable dismissDialogSuccessfull = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	/**
	 * Closes the dialog after the given delay in milliseconds; if the dialog closes earlier,
	 * dismiss() drops the pending call.
	 */
	public void timeDismiss(long tiempo) {
		handler.postDelayed(dismissDialogSuccessfull, tiempo);
	}

	/**
	 * Receives the result of a resend. Both outcomes hide the progress dialog, and errors also
	 * show a message.
	 */
	HandlerResponseData handlerResponseData = new HandlerResponseData() {
		@Override
		public void onSuccessResponse(Object object) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onErrorResponse(HandlerResponseData.TypeError typeError) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			handlerErrorType(typeError, context);
		}
	};

	HandlerResponseData handlerResponseSMSData = new HandlerResponseData() {
		@Override
		public void onSuccessResponse(Object object) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onErrorResponse(HandlerResponseData.TypeError typeError) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			handlerErrorType(typeError, context);
		}
	};
	private Context context;
	private ProfileFragment profileFragment;

	@Override
	protected void onStart() {
		super.onStart();
	}

	public SmsDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		this.context = context;
		initDialoag();
	}

	/**
	 * Every dismissal, whether from cancel, a correct code or the timer, makes the linked profile
	 * fragment reload its user, if one is set; a timer still pending is dropped.
	 */
	@Override
	public void dismiss() {
		handler.removeCallbacks(dismissDialogSuccessfull);
		super.dismiss();
		if (profileFragment != null) {

			profileFragment.loadUser();
		}
	}

	private void initDialoag() {
		setContentView(R.layout.sms_dialog);
		tvContinue = (TextView) findViewById(R.id.tv_continue_dialog);
		tvForward = (TextView) findViewById(R.id.tv_forward_sms_dialog);
		codeEditText = (EditText) findViewById(R.id.et_insert_code_dialog);
		tvCancel = (TextView) findViewById(R.id.tv_cancel_dialog);

		UtilitiesViews.setColorBackGround(tvContinue, ResourceCuponStar
				.getInstance(context).getColorAppLight());
		UtilitiesViews.setColorBackGround(tvForward, ResourceCuponStar
				.getInstance(context).getColorAppLight());
		UtilitiesViews.setColorBackGround(tvCancel, ResourceCuponStar
				.getInstance(context).getColorAppLight());

		tvContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only code shows an alert and is never checked.
				if (codeEditText.getText().toString().trim()
						.equalsIgnoreCase("")) {
					showDialog(R.string.data_incomplete, context);
				} else {
					if (ManagerData
							.getInstance(context)
							.isCorrectKey(codeEditText.getText().toString()
									.trim())) {

						// The pending user is saved before it is cleared from the singleton;
						// dismiss() then makes the profile fragment reload.
						ManagerData.getInstance(context).saveUserData(
								ResourceCuponStar.getInstance(context)
										.getUser());
						ResourceCuponStar.getInstance(context).setUser(null);

						dismiss();

					} else {
						showDialog(
								R.string.wrong_code, context);
					}
				}
			}
		});

		tvForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The progress dialog is created on first use, and ProgressDialog.show already
				// displays it; later taps show the same dialog again.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(context, context
							.getString(R.string.app_name), context
							.getString(R.string.loading));
				}

				progressDialog.show();

				// The phone number, area code and operator of the pending user are sent, and the
				// result goes to handlerResponseData.
				User user = ResourceCuponStar.getInstance(context).getUser();
				ManagerData.getInstance(context).sendSms(
						user.getNumberPhone(), user.getAreaCode(),
						user.getOperator(), handlerResponseData);
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Maps each known error type to an alert message; any other type shows nothing.
	 */
	protected void handlerErrorType(HandlerResponseData.TypeError typeError, Context context) {
		switch (typeError) {
		case NO_INTERNET:
			showDialog(R.string.no_internet, context);
			break;
		case NO_RESPONSE_WEB_SERVICE:
			showDialog(R.string.no_response_web_service, context);
			break;
		case ERROR_INPUT:
			showDialog(R.string.error_input, context);
			break;
		case NO_DATA:
			showDialog(R.string.no_data, context);
			break;
		case USER_WRONG:
			showDialog(R.string.user_wrong, context);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a non-cancelable alert whose single button closes it; nothing is shown when the
	 * context is null.
	 */
	protected void showDialog(int mensage, Context contexto) {
		if (contexto != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contexto);

			alertDialogBuilder
					.setMessage(mensage)
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setNeutralButton(R.string.acept,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alert = alertDialogBuilder.create();

			alert.show();
		}
	}

	public ProfileFragment getProfileFragment() {
		return profileFragment;
	}

	public void setProfileFragment(ProfileFragment profileFragment) {
		this.profileFragment = profileFragment;
	}
}
