/*
 * Handles the code-entry step of an SMS login. The continue button checks the typed code with
 * ManagerData, or accepts any code when a resource flag allows it. It then stores the pending user
 * held by ResourceCuponStar, marks the app as registered and opens MainActivity. The forward
 * button re-sends the SMS for that pending user, at most three times a day per document number,
 * using a date and a counter stored in ResourceCuponStar. The reply arrives in
 * handlerResponseData, which closes the shared progress dialog.
 */
package co.solvalor.yelinformatica.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.solvalor.yelinformatica.MainActivity;
import co.solvalor.yelinformatica.MyApplication;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;

import java.util.Calendar;

public class SMSLoginFragment extends CouponStarBaseFragment {

	/**
	 * Inflated once and reused, so the child views are looked up only on the first inflation.
	 */
	private View view;
	private TextView tvContinue;
	private TextView tvForward;
	private EditText codeEditText;

	private static final String TAG = "SMSLoginFragment";
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (view == null) {
			view = inflater.inflate(R.layout.sms_login_fragment, null);
			tvContinue = (TextView) view.findViewById(R.id.tv_continue_login);
			tvForward = (TextView) view.findViewById(R.id.tv_forward_sms_login);
			codeEditText = (EditText) view.findViewById(R.id.et_insert_code_login);
		}

		// Runs on each onCreateView, so the listeners are bound again to the cached views every
		// time the view is created.
		initFragment();
		return view;
    }

    private void initFragment()
    {
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty or whitespace-only code stops here with an incomplete-data message;
                // nothing is checked or saved.
                if (codeEditText.getText().toString().trim().equalsIgnoreCase(""))
                {
                    showDialog(R.string.data_incomplete, getActivity());
                    return;
                }

                Context context = MyApplication.getAppContext();
                // When allow_any_code is true, the ManagerData check is skipped and any non-empty
                // code takes the success branch.
                boolean allowAnySMSCode = context.getResources().getBoolean(R.bool.allow_any_code);
                if (!allowAnySMSCode && !ManagerData.getInstance(getActivity()).isCorrectKey(codeEditText.getText().toString().trim()))
                {
                    showDialog(R.string.wrong_code, getActivity());

                    // Si el codigo no es correcto el cliente no esta auténticado
                    ManagerData.getInstance(getActivity()).setRegistered(false);

                }
                else
                {
                    // save User
                    ManagerData.getInstance(getActivity()).saveUserData(ResourceCuponStar.getInstance(getActivity()).getUser());
                    // Once saveUserData has stored the pending user, it is cleared so
                    // ResourceCuponStar no longer holds it.
                    ResourceCuponStar.getInstance(getActivity()).setUser(null);
                    // save information registered
                    ManagerData.getInstance(getActivity()).setRegistered(true);
                    // go to main screen
                    Activity activity = getActivity();
                    // getActivity returns null once the fragment is detached. In that case the
                    // user is still saved and registered, but the screen does not change.
                    if (activity != null) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes this login activity, so pressing back from
                        // MainActivity does not return here.
                        activity.finish();
                    }
                }
            }
        });

        tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is created on the first press and reused afterwards.
                // ProgressDialog.show already displays a new dialog; a reused one is shown again
                // just before the send.
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));


                User user;
                // With no pending user, a fresh User is used, and its document number keys the
                // daily date and counter.
                if (ResourceCuponStar.getInstance(getActivity()).getUser() == null)
                    user = new User();
                else
                    user = ResourceCuponStar.getInstance(getActivity()).getUser();


                // today() and the stored date are compared as strings, so a match means the last
                // recorded send was on the same calendar day.
                String nowUser = today();
                String dateAcces = ResourceCuponStar.getInstance(getActivity()).getDate(user.getDoc());

                if (nowUser.equals(dateAcces)) {
                    int counter = ResourceCuponStar.getInstance(getActivity()).getTodayCounter(user.getDoc());
                    // Trace: the first send of a day stores the date and counter 1, and the next
                    // two presses raise it to 2 and 3. The fourth press finds 3 and is refused,
                    // which allows three sends per day.
                    if (counter == 3) {
                        // The dialog is already showing from the start of the press, so it is
                        // closed before the limit message appears.
                        progressDialog.dismiss();
                        showDialog(R.string.limit_msj, getActivity());
                        return;
                    } else {
                        ResourceCuponStar.getInstance(getActivity()).saveTodayCounter(user.getDoc(), counter + 1);
                    }
                } else {
                    ResourceCuponStar.getInstance(getActivity()).saveDate(user.getDoc(), nowUser);
                    ResourceCuponStar.getInstance(getActivity()).saveTodayCounter(user.getDoc(), 1);
                    Log.i(TAG, "today: " + nowUser);
                }

				// Needed for a reused dialog, which an earlier response has dismissed.
				progressDialog.show();
				ManagerData.getInstance(getActivity()).sendSms(user.getNumberPhone(), user.getAreaCode(), user.getOperator(),
						handlerResponseData);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "DestroyView");
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();

			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	/**
	 * A success only closes the dialog. An error also closes it and then passes the error type to
	 * handlerErrorType along with the activity.
	 */
	HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onErrorResponse(TypeError typeError) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			handlerErrorType(typeError, getActivity());
		}
	};

	/**
	 * Builds day/month/year from Calendar. MONTH is zero-based, so January gives 0. This causes no
	 * mismatch, because the string is only compared with dates this method produced.
	 */
	private String today () {
		Calendar date = Calendar.getInstance();
		return date.get(Calendar.DAY_OF_MONTH) + "/" + date.get(Calendar.MONTH) + "/" + date.get(Calendar.YEAR);
	}
}
