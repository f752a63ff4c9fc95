package co.solvalor.yelinformatica;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.HandlerResponseData.TypeError;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Esta actividad tiene la función de proveer metodos de uso de escencial
 * para maneja datos de todas las actividades.
 */

public class CouponStarBaseActivity extends FragmentActivity {

	private static DisplayImageOptions options = null;

	/**
	 * Static and shared across activities, so the set of images already faded in lasts as long as
	 * the process.
	 */
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Metodo que maneja el enumerador de errores
	 *
	 * @param typeError el enumerador del error
	 * @param context donde se desea desplegar el dialog
	 * @param messageId id del string para mostrar el mensaje de error
	 */
	protected void handlerErrorType(TypeError typeError, Context context,
			int messageId) {
		// Every listed error shows the same caller-supplied message; any other error type shows
		// nothing.
		switch (typeError) {
		case NO_INTERNET:
			// Error de que no hay internet
			showDialog(messageId, context);
			break;
		case NO_RESPONSE_WEB_SERVICE:
			// Error de que no hay respuesta de Servicio Web
			showDialog(messageId, context);
			break;
		case ERROR_INPUT:// Error en los datos de entrada
			showDialog(messageId, context);
			break;
		case NO_DATA:
			// Error de que no hay datos o viene nulos de
			// Servicio Web
			showDialog(messageId, context);
			break;
		case USER_WRONG:
			/// error un usuario mal intenta entrar
			showDialog(messageId, context);
			break;

		default:
			break;
		}
	}

	/**
	 * Metodo que maneja el enumerador de errores
	 *
	 * @param typeError el enumerador del error
	 * @param context donde se desea desplegar el dialog
	 */
	protected void handlerErrorType(TypeError typeError, Context context) {
		// Passing null selects the listener overload, so the message comes from the error type
		// rather than a caller string id; the dialog just closes on accept.
		handlerErrorType(typeError, context, null);
	}

	/**
	 * Metodo que maneja el enumerador de errores
	 *
	 * @param typeError el enumerador del error
	 * @param context donde se desea desplegar el dialog
	 * @param clickListener el callback si se realiza una accion en el dialog
	 */
	protected void handlerErrorType(TypeError typeError, Context context,
			final DialogInterface.OnClickListener clickListener) {
		// Each error type maps to its own string resource. Any type not listed falls to default
		// and no dialog is shown.
		switch (typeError) {
		case NO_INTERNET:
			// Error de que no hay internet
			showDialog(R.string.no_internet, context,clickListener);
			break;
		case NO_RESPONSE_WEB_SERVICE:
			// Error de que no hay respuesta de Servicio Web
			showDialog(R.string.no_response_web_service, context,clickListener);
			break;
		case ERROR_INPUT:// Error en los datos de entrada
			showDialog(R.string.error_input, context,clickListener);
			break;
		case NO_DATA:
			// Error de que no hay datos o viene nulos de
			// Servicio Web
			showDialog(R.string.no_data, context,clickListener);
			break;
		case USER_WRONG:
			/// error un usuario mal intenta entrar
			showDialog(R.string.user_wrong, context,clickListener);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Metodo para mostar alertas 
	 *
	 * @param stringMessage id del string
	 * @param context donde se desplegar el dialog
	 * @param onClickListener callback si se realiza una accion en el dialog
	 */
	protected void showDialog(int stringMessage,final Context context,final DialogInterface.OnClickListener onClickListener) {
		// With a null context no dialog is built and the listener is never called.
		if(context != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(stringMessage)
			.setTitle(R.string.app_name)
			.setCancelable(false)
			.setNeutralButton(R.string.acept,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The dialog is dismissed before the callback runs, so the callback
							// sees it already closed.
							dialog.cancel();
							if(onClickListener != null){
								onClickListener.onClick(dialog, id);
							}
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Metodo para mostar alertas
	 *
	 * @param stringMessage id del string
	 * @param context onde se desplegar el dialog
	 */
	protected void showDialog(int stringMessage,final Context context) {
		showDialog(stringMessage,context,null);
	}

	/**
	 * Metodo que setea la cabecera de la actividad<br>
	 *
	 * @param my_title titulo de la actividad
	 */
	protected void setTitleHeader(String my_title) {

		UtilitiesViews.setColorBackGround(findViewById(R.id.container_header_left_main), ResourceCuponStar.getInstance(getApplicationContext()).getColorAppBlack());

		if(my_title != null){
			TextView tvTitle = (TextView)findViewById(R.id.tv_title_header_main);
			if(tvTitle != null){
				tvTitle.setText(my_title);
			}
			// Setting a title hides the option button; a later call to setButtonHeader makes it
			// visible again.
			TextView tvBtnOption = (TextView)findViewById(R.id.tv_option_header_main);
			if(tvBtnOption != null){
				tvBtnOption.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Metodo que configura el boton de la cabecera
	 *
	 * @param idString id del string
	 */
	protected void setButtonHeader(int idString) {
		setButtonHeader(getString(idString));
	}

	/**
	 * Metodo que configura el boton de la cabecera
	 *
	 * @param idString id del string
	 * @param listener callback al pulsar el boton
	 */
	protected void setButtonHeader(int idString,View.OnClickListener listener) {
		setButtonHeader(getString(idString),listener);
	}

	/**
	 * Metodo que configura el boton de la cabecera
	 *
	 * @param my_title titulo del boton
	 */
	protected void setButtonHeader(String my_title) {
		// A null title leaves the header button exactly as it was.
		if (my_title != null) {
			setButtonHeader(my_title, null);
		}
	}

	/**
	 * Metodo que configura el boton de la cabecera
	 *
	 * @param my_title titulo del boton
	 * @param listener callback al pulsar el boton
	 */
	protected void setButtonHeader(String my_title, View.OnClickListener listener) {
		if(my_title != null){
			TextView tvBtnOption = (TextView)findViewById(R.id.tv_option_header_main);
			if(tvBtnOption != null){
				tvBtnOption.setVisibility(View.VISIBLE);
				tvBtnOption.setText(my_title);
				if(listener != null){
					tvBtnOption.setOnClickListener(listener);
				}else{
					tvBtnOption.setOnClickListener(null);
				}
			}

		}

	}

	/**
	 * Metodo que inicializa los widgets de la cabecera
	 */
	protected void initWidgetBaseFragment() {

		View view = findViewById(R.id.iv_menu_actionbar);

		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}

		// The options are static and built only once, then shared by every activity derived from
		// this class.
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().build();
		}

		// The return value is ignored; the call is made only for its side effect before the header
		// is styled.
		ManagerData.getInstance(getApplicationContext()).getCompanyMainData();

		UtilitiesViews.setColorBackGround(findViewById(R.id.container_header_left_main), ResourceCuponStar.getInstance(getBaseContext()).getColorAppBlack());
		
		UtilitiesViews.cargar_imagen_actionbar_cms(this,animateFirstListener);
		
		UtilitiesViews.setear_color_actionbar_beneficios_cms(this);
		
		UtilitiesViews.setear_color_actionbar_menu_icon_customized(this);
		
		UtilitiesViews.setear_color_actionbar_menu_icon_cms(this);


	}


	/**
	 * Anima con un fundido cada imagen la primera vez que se muestra.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because load callbacks may arrive from more than one activity; the list
		 * only grows and is never cleared.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed or empty load is not recorded, so the next successful load of that URI
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of each URI fades in over 500 ms; later loads of
				// the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
