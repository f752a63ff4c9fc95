/*
 * Shows a success message dialog whose text and circle background are tinted with the app's light
 * color from ResourceCuponStar. timeDismiss schedules the dialog to close itself after a given
 * delay through a Handler. ConfirmBenefitsDialog uses it after a coupon is obtained.
 */
package co.solvalor.yelinformatica.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

public class CongratulationsDialog  extends Dialog{
	
	private Context context;
	private Activity activity = null;

	public CongratulationsDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		this.context = context;
		initDialoag();
	}
	
	/**
	 * Bound to the main looper, so the scheduled dismiss always runs on the UI thread whatever
	 * thread calls timeDismiss. Field initializers run before the constructor body, so the handler
	 * and runnable exist once initDialoag runs.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable dismissDialogSuccessfull = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	
	/**
	 * The time is in milliseconds. Each call posts one more dismissal, and nothing here removes a
	 * posted one.
	 */
	public void timeDismiss(long time){

		handler.postDelayed(dismissDialogSuccessfull, time);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	private void initDialoag(){
		setContentView(R.layout.congratulations_dialog);
		TextView congratulations = (TextView) findViewById(R.id.tv_congratulations_dialog);
		// Both views are null-checked, so a layout without them still loads, only untinted.
		if(congratulations != null){
			 UtilitiesViews.setColorText(congratulations, ResourceCuponStar.getInstance(context).getColorAppLight());
		}
		View circle = findViewById(R.id.circle_view_congratulations_dialog);
		if(circle != null){
			UtilitiesViews.setBackgroundShape(circle, context.getResources().getDrawable(R.drawable.circle_background), ResourceCuponStar.getInstance(context).getColorAppLight());
		}		
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
