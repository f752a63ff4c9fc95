/*
 * Shows a short favorite status message chosen by TypeFavoriteDialog. It can close itself after a
 * delay given through setTimeDismiss.
 */
package co.solvalor.yelinformatica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;

public class FavoriteDialog extends Dialog {

	/**
	 * -1 means no auto-dismiss. Any other value is a delay in milliseconds.
	 */
	private long time = -1;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable dismissDialogSuccessfull = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public FavoriteDialog(Context context,TypeFavoriteDialog type) {
		super(context, R.style.CustomDialogTheme);
		initDialoag(type);
	}

	public void setTimeDismiss(long time){
		this.time = time;
	}
	
	@Override
	public void show() {
		super.show();
		// The delay is read at show time, so setTimeDismiss must be called before show. Each show
		// posts a new dismissal.
		if(time!=-1)
		handler.postDelayed(dismissDialogSuccessfull, time);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initDialoag(TypeFavoriteDialog type){
		setContentView(R.layout.favorite_dialog);
		TextView tvFavorite = (TextView) findViewById(R.id.tv_favorite_dialog);
		// A null type throws NullPointerException at the switch. Every enum value has its own
		// string resource.
		switch (type) {
		case REMOVE:
			tvFavorite.setText(R.string.removed_favorite);
			break;
		case STORED:
			tvFavorite.setText(R.string.stored_favorite);
			break;
		case ALREADY_STORED:
			tvFavorite.setText(R.string.already_stored_favorite);
			break;
		case ALREADY_REMOVE:
			tvFavorite.setText(R.string.already_removed_favorite);
			break;
		default:
			break;
		}
	}

	public enum TypeFavoriteDialog{REMOVE,STORED,ALREADY_STORED,ALREADY_REMOVE}
}
