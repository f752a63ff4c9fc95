package co.solvalor.yelinformatica.data;

/**
 * Callback for asynchronous data requests: exactly one of the two methods reports the outcome.
 */
public interface HandlerResponseData {
	public void onSuccessResponse(Object result);
	public void onErrorResponse(TypeError typeEror);
	/**
	 * DATA_ALREADY_STORED is not mapped to a message by ConfirmBenefitsDialog.
	 */
	public enum TypeError{NO_INTERNET,NO_RESPONSE_WEB_SERVICE,ERROR_INPUT,NO_DATA,DATA_ALREADY_STORED,USER_WRONG}
}
