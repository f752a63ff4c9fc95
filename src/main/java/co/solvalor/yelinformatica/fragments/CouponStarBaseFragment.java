/*
 * Base for fragments that drive the host activity: header title, header button, message area and
 * back-press listener are all forwarded to MainActivity. Each of these calls does nothing when the
 * fragment is not attached to a MainActivity. The handlerErrorType overloads turn a
 * HandlerResponseData.TypeError into a modal alert showing either a fixed string per error or a
 * caller-given one. The showDialog overloads build those non-cancelable dialogs with a single
 * neutral button.
 */
package co.solvalor.yelinformatica.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import co.solvalor.yelinformatica.MainActivity;
import co.solvalor.yelinformatica.OnBackPressedListener;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.HandlerResponseData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CouponStarBaseFragment extends Fragment {

	
	/**
	 * Static, so one value is shared by every instance of every subclass; nothing in this class
	 * assigns it.
	 */
	protected static DisplayImageOptions options = null;
	
	/**
	 * getString resolves the id through the fragment's resources, which requires the fragment to
	 * be attached to an activity.
	 */
	protected void setTitleHeader(int nameId) {
		setTitleHeader(getString(nameId));
	}

	protected void setTitleHeader(String name) {
		// A null title is ignored and the header keeps its current text.
		if (name == null) {
			return;
		}
		Activity  activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setTitleHeader(name);
		}
	}
	
	
	protected void goneMsg(){
		Activity  activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).goneMsg();
		}
	}

	/**
	 * The int overloads resolve resource ids, and every setMsg form ends in the three-argument
	 * String version, with missing parts passed as null.
	 */
	protected void setMsg(int msgMainId) {
		setMsg(getString(msgMainId), null, null);
	}

	protected void setMsg(int msgMainId, int msgSecondId) {
		setMsg(getString(msgMainId), getString(msgSecondId), null);
	}

	protected void setMsg(String msgMain) {
		setMsg(msgMain, null, null);
	}

	protected void setMsg(String msgMain, String msgSecond) {
		setMsg(msgMain, msgSecond, null);
	}

	protected void setMsg(int msgMainId, View.OnClickListener onClickListener) {
		setMsg(getString(msgMainId), null, onClickListener);
	}

	protected void setMsg(int msgMainId, int msgSecondId,
			View.OnClickListener onClickListener) {
		setMsg(getString(msgMainId), getString(msgSecondId), onClickListener);
	}

	protected void setMsg(String msgMain, View.OnClickListener onClickListener) {
		setMsg(msgMain, null, onClickListener);
	}
	
	/**
	 * All message variants reach MainActivity.setMsg here; the subclasses pass a listener so that
	 * tapping the message retries their request.
	 */
	protected void setMsg(String msgMain, String msgSecond,
			View.OnClickListener onClickListener) {
		Activity  activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setMsg(msgMain, msgSecond, onClickListener);
		}
	}
	
	protected void setButtonHeader(int titleId) {
		setButtonHeader(getString(titleId));
	}
	
	protected void setButtonHeader(int titleId, View.OnClickListener onClickListener) {
		setButtonHeader(getString(titleId), onClickListener);
	}

	/**
	 * A null name is ignored, leaving the header button as it is.
	 */
	protected void setButtonHeader(String name) {
		if (name == null) {
			return;
		}
		Activity  activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setButton(name);
		}
	}
	
	protected void setButtonHeader(String name ,View.OnClickListener onClickListener) {
		if (name == null) {
			return;
		}
		Activity  activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setButton(name, onClickListener);
		}
	}
	
	/**
	 * Subclasses pass themselves to receive back presses and pass null to drop their listener.
	 */
	public void setBackPressedListener(OnBackPressedListener onBackPressedListener){
		Activity  activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setBackPressedListener(onBackPressedListener);
		}
	}
	
	/**
	 * Every listed error shows the same caller-supplied message; any other value falls to default
	 * and shows nothing.
	 */
	protected void handlerErrorType(HandlerResponseData.TypeError typeError, Context context, int messageId) {
		switch (typeError) {
		case NO_INTERNET:
			showDialog(messageId, context);
			break;
		case NO_RESPONSE_WEB_SERVICE:
			showDialog(messageId, context);
			break;
		case ERROR_INPUT:
			showDialog(messageId, context);
			break;
		case NO_DATA:
			showDialog(messageId, context);
			break;
		case USER_WRONG:
			showDialog(messageId, context);
			break;
		default:
			break;
		}

	}
	

	/**
	 * Each listed error gets its own fixed string, and any other value shows nothing. A null
	 * typeError throws NullPointerException at the enum switch.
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
	 * Uses the same mapping as the two-argument form, but the caller's listener runs after the
	 * button is pressed.
	 */
	protected void handlerErrorType(HandlerResponseData.TypeError typeError, Context context, DialogInterface.OnClickListener onClickListener) {
		switch (typeError) {
		case NO_INTERNET:
			showDialog(R.string.no_internet, context, onClickListener);
			break;
		case NO_RESPONSE_WEB_SERVICE:
			showDialog(R.string.no_response_web_service, context, onClickListener);
			break;
		case ERROR_INPUT:
			showDialog(R.string.error_input, context, onClickListener);
			break;
		case NO_DATA:
			showDialog(R.string.no_data, context, onClickListener);
			break;
		case USER_WRONG:
			showDialog(R.string.user_wrong, context, onClickListener);
			break;
		default:
			break;
		}

	}

	/**
	 * A null context shows nothing. The dialog cannot be cancelled, so only the button closes it,
	 * and the wrapper forwards dialog and which to the optional listener.
	 */
	protected void showDialog(int message, Context context, final DialogInterface.OnClickListener onClickListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message)
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setNeutralButton(R.string.acept,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dialog is cancelled first, so the caller's listener runs
									// after it starts closing.
									dialog.cancel();
									if(onClickListener != null){
										onClickListener.onClick(dialog, which);
									}
									
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Same dialog as above, but the button only cancels it, with no callback.
	 */
	protected void showDialog(int message, Context context) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message)
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setNeutralButton(R.string.acept,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
