/*
 * Shows a numbered list of questions and answers fetched through ManagerData. onResume requests
 * the list only while none is held, behind a single reused progress dialog; the handler dismisses
 * the dialog and rebuilds the list from a non-empty List of Question. If a connectivity error
 * arrives while nothing has been loaded, a reload message appears, and tapping it repeats the
 * request.
 */
package co.solvalor.yelinformatica.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.Analytics;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.HandlerResponseData.TypeError;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Question;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public class QuestionFragment extends CouponStarBaseFragment {

	private static final String TAG = "QuestionFragment";
	private LinearLayout containerQuestions;
	private TextView titleQuestionTextView;
	private View view;
	private ProgressDialog progressDialog = null;
	/**
	 * Kept across view recreation; null or empty means nothing has loaded, which triggers a fetch
	 * on resume and the reload message on connection errors.
	 */
	private List<Question> questions = null;

	private HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A list is accepted only when it is non-empty and its first element is a Question;
			// the other elements are not checked. An empty result leaves questions unchanged, so
			// the next resume fetches again.
			if (data instanceof List<?>) {
				if (!((List<?>) data).isEmpty() && ((List<?>) data).get(0) instanceof Question) {
					questions = (List<Question>) data;
					loadQuestion(questions);
				}
			}
		}

		@Override
		public void onErrorResponse(TypeError typeError) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Connectivity errors show the tap-to-reload message only when no questions are held;
			// with a list already loaded, or for any other error, handlerErrorType deals with it.
			if (typeError == TypeError.NO_INTERNET || typeError == TypeError.NO_RESPONSE_WEB_SERVICE) {
				if (questions == null || questions.isEmpty()) {
					setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
					return;
				}
			}
			handlerErrorType(typeError, getActivity());
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A reload tap hides the message and repeats the fetch behind the same progress dialog
			// as onResume.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
			}
			progressDialog.show();
			goneMsg();
			ManagerData.getInstance(getActivity()).getQuestions(handlerResponseData);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and reused; onDestroyView detaches it from its parent so the same view can
		// be returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.question_fragment, null);
			titleQuestionTextView = (TextView) view.findViewById(R.id.tv_title_question_fragment);
			containerQuestions = (LinearLayout) view.findViewById(R.id.container_questions);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleHeader(R.string.questions);
		initComponents();
	}

	@Override
	public void onResume() {
		super.onResume();
		goneMsg();
		if (questions == null || questions.isEmpty()) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
			}
			progressDialog.show();
			ManagerData.getInstance(getActivity()).getQuestions(handlerResponseData);
		}
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_FAQ, "", null).build());
	}

	/**
	 * Clearing the container also removes the title, so the title is added back first to stay
	 * above the items. Items are numbered from 1, so index 0 with the text "How?" shows "1. How?".
	 */
	private void loadQuestion(List<Question> questions) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		containerQuestions.removeAllViews();
		ResourceCuponStar resourceCuponStar = ResourceCuponStar.getInstance(getActivity());
		containerQuestions.addView(titleQuestionTextView);
		for (int i = 0; i < questions.size(); i++) {
			Question question = questions.get(i);
			View questionView = inflater.inflate(R.layout.item_question, null);
			TextView tvQuestion = (TextView) questionView.findViewById(R.id.tv_question_item);
			TextView tvAnswer = (TextView) questionView.findViewById(R.id.tv_answer_item);
			tvQuestion.setText((i + 1) + ". " + question.getQuestion());
			tvAnswer.setText(question.getAnswer());
			UtilitiesViews.setColorText(tvQuestion, resourceCuponStar.getColorAppBlack());
			containerQuestions.addView(questionView);
		}
	}

	private void initComponents() {
		ResourceCuponStar resourceCuponStar = ResourceCuponStar.getInstance(getActivity());
		UtilitiesViews.setColorText(titleQuestionTextView, resourceCuponStar.getColorAppBlack());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "DestroyView");
		// Detaches the reused view from its container so the next onCreateView can attach it
		// again; this clears every child of that parent.
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}
}
