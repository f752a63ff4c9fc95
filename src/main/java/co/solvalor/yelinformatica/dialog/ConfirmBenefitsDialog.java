/*
 * Asks the user to confirm obtaining one coupon and, on confirm, requests it for the stored user.
 * The request sends the coupon id with the user's area code, phone number and operator. The reply
 * arrives on a HandlerResponseData callback. Success shows a CongratulationsDialog that closes
 * itself, and logs an analytics event labeled with name. Failure turns the TypeError into a
 * message shown in an alert.
 */
package co.solvalor.yelinformatica.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.Analytics;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.HandlerResponseData.TypeError;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class ConfirmBenefitsDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Must be set through setIdCoupon before the confirm button is pressed, since it is sent as is
	 * in the coupon request.
	 */
	private String idCoupon;
	private Context context;
	/**
	 * Used as the analytics event label. It defaults to empty so the label is never null when
	 * setName was not called.
	 */
	private String name="";
	public ConfirmBenefitsDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		this.context = context;
		initDialoag();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	private void initDialoag(){
		setContentView(R.layout.confirm_benefits_dialog);
		View btnConfirm = findViewById(R.id.container_button_confirm_confirm_dialog);
		View btnCancel = findViewById(R.id.container_button_cancel_confirm_dialog);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.container_button_cancel_confirm_dialog:
			dismiss();
			break;
		case R.id.container_button_confirm_confirm_dialog:
			// This dialog closes before the request starts, so only the progress dialog stays on
			// screen while waiting. pd is final so both callbacks can close it.
			dismiss();
			final ProgressDialog pd = ProgressDialog.show(context,"", context.getString(R.string.loading));
			pd.show();
			User user = ManagerData.getInstance(context).getUserData();
			ManagerData.getInstance(context).requestCoupon(idCoupon,user.getAreaCode(),user.getNumberPhone(),user.getOperator(), new HandlerResponseData() {

				@Override	
				public void onSuccessResponse(Object result) {
					pd.dismiss();
					CongratulationsDialog congratulationsDialog = new CongratulationsDialog(context);
					congratulationsDialog.show();
					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder
							.createEvent(Analytics.CATEGORIA_OBTENCION ,     // Event category (required)
									Analytics.ACTION_VISITA_CUPON,  // Event action (required)
									name,   // Event label
									null)            // Event value
									.build());
					// 5000 ms means the congratulations dialog closes itself five seconds after it
					// appears.
					congratulationsDialog.timeDismiss(5000);
				}

				@Override
				public void onErrorResponse(TypeError typeEror) {
					pd.dismiss();
					handlerErrorType(typeEror, context);
				}

			});
			break;

		default:
			break;
		}
	}

	public String getIdCoupon() {
		return idCoupon;
	}

	public void setIdCoupon(String idCoupon) {
		this.idCoupon = idCoupon;
	}



	/**
	 * Each handled type maps to one string resource. Any type without a case falls to default and
	 * shows nothing, so the user only sees the progress dialog close.
	 */
	protected void handlerErrorType(TypeError typeEror, Context context) {

		switch (typeEror) {

		case NO_INTERNET:
			showDialog(R.string.no_internet, context);
			break;

		case NO_RESPONSE_WEB_SERVICE:
			showDialog(R.string.no_response_web_service, context);
			break;

		case ERROR_INPUT:
			showDialog(R.string.error_input, context);
			break;

		case  NO_DATA:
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
	 * Does nothing when context is null. The alert is not cancelable, so only its neutral button
	 * closes it.
	 */
	protected void showDialog(int stringMessage, Context context){
		if(context != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(stringMessage)
			.setTitle(R.string.app_name)
			.setCancelable(false)
			.setNeutralButton(R.string.acept,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();		
		}
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	

}
