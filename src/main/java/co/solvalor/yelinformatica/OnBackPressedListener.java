/*
 * Callback an activity gives back presses to, in place of its default handling.
 */
package co.solvalor.yelinformatica;

public interface OnBackPressedListener {
	public void onBack();
}
