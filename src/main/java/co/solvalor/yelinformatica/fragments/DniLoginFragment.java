/*
 * Collects a document number and sends it to ManagerData.postLogin together with the GCM
 * registration id. On success it saves a User holding that document with type "DNI" and replaces
 * the screen with PhoneNumberLoginFragment. The root view is inflated once from one of three
 * layouts chosen by boolean resources and kept across onDestroyView. initFragment binds the
 * sign-in action each time the view is returned. Errors close the progress dialog and go to
 * handlerErrorType in the base class.
 */
package co.solvalor.yelinformatica.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.yelinformatica.MyApplication;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;
import co.solvalor.yelinformatica.notification.GoogleCloudMessagingUtilities;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;

public class DniLoginFragment extends CouponStarBaseFragment{
    private static final String TAG = "DniLoginFragment";

    private TextView loginTv;
    private View view;
    private EditText docEditText;

    /**
     * A new dialog is made on each sign-in tap; both callbacks dismiss it.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            Context context = MyApplication.getAppContext();

            // The centered flag wins when both flags are set; with neither set the default layout
            // is used.
            boolean layout_centered_vertical = context.getResources().getBoolean(R.bool.dni_login_center_vertical);
            boolean layout_having_responsive = context.getResources().getBoolean(R.bool.dni_login_responsive);

            if(layout_centered_vertical){
                view = inflater.inflate(R.layout.dni_login_fragment_centered, null);
            }else if (layout_having_responsive) {
                view = inflater.inflate(R.layout.dni_login_fragment_responsive, null);
            }else{
                view = inflater.inflate(R.layout.dni_login_fragment, null);
            }
            loginTv = (TextView) view.findViewById(R.id.tv_sign_in_login);

            docEditText = (EditText) view.findViewById(R.id.et_dni_login);

            // Runs only on first inflation, since the change persists in the kept view.
            ocultar_footer_xs();

        }
        // Outside the null check, so the listener is set on every onCreateView call, on the same
        // kept views.
        initFragment();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initFragment() {

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows a dialog and sends nothing; otherwise the
                // text goes out as typed, untrimmed.
                if (docEditText.getText().toString().trim().equalsIgnoreCase(""))
                    showDialogLogin(R.string.data_incomplete, getActivity());
                else {
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
                    progressDialog.show();
                    // The other two string arguments are sent as empty strings.
                    ManagerData.getInstance(getActivity()).postLogin(handlerLoginResponseData, "" , docEditText.getText().toString(), GoogleCloudMessagingUtilities.getRegistrationId(getActivity()), "");
                }
            }
        });

    }

    // Hides the logo on screens shorter than the xs breakpoint
    private void ocultar_footer_xs(){
        if (getResources().getBoolean(R.bool.footer_login_hidden_xs)){
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // With a breakpoint of 800 and a display 720 pixels high, the logo is hidden; at 800
            // or more it stays.
            if (metrics.heightPixels < getResources().getInteger(R.integer.breakpoint_xs)) {
                ImageView bckImage = (ImageView) view.findViewById(R.id.iv_logo_splash);
                bckImage.setVisibility(View.GONE);
            }
            Log.v("TAG_SCREEN", String.valueOf(metrics.heightPixels));
        }
    }

    HandlerResponseData handlerLoginResponseData = new HandlerResponseData() {
        public void onSuccessResponse(Object objetoRespuesta) {
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            // An answer that comes after the member left this screen leads nowhere.
            if (!isAdded()) {
                return;
            }
            User user = new User();
            // The document is read from the field when the answer arrives, not when the request
            // was sent.
            user.setDoc(docEditText.getText().toString());
            user.setTypeDoc("DNI");

            ResourceCuponStar.getInstance(getActivity()).setUser(user);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The back stack entry lets back return to this screen; commitAllowingStateLoss lets
            // the commit run even after the activity saved its state.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.frame_splash, new PhoneNumberLoginFragment()).commitAllowingStateLoss();
        }

        public void onErrorResponse(TypeError typeError) {
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            handlerErrorType(typeError, getActivity());
        }
    };

    /**
     * Does nothing when context is null; the dialog cannot be dismissed by back or an outside tap,
     * only by its button.
     */
    protected void showDialogLogin(int message, final Context context) {
        if(context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message)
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.i(TAG, "DestroyView");

        // Detaches the kept view from its container so it can be attached again on return; all of
        // that container's children are removed.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }
}
