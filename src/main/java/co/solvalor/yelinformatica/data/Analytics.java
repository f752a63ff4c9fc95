/*
 * Holds string constants used as Google Analytics event category and action names, so every event
 * sender spells them the same way.
 */
package co.solvalor.yelinformatica.data;

public class Analytics {

	/**
	 * Category names. ConfirmBenefitsDialog pairs CATEGORIA_OBTENCION with ACTION_VISITA_CUPON
	 * when a coupon request succeeds.
	 */
	public static final String CATEGORIA_APERTURA = "Apertura de App por micrositio";
	public static final String CATEGORIA_OBTENCION = "Obtencion de beneficios";
	public static final String CATEGORIA_VISITA = "Visitas por beneficio";
	public static final String CATEGORIA_VISITA_SECCION = "Visitas por seccion";
	
	public static final String ACTION_APERTURA = "Microsito";
	public static final String ACTION_CUPON_OBTENIDO = "";
	public static final String ACTION_VISITA_CUPON = "Cupon";
	
	/**
	 * Section names, each passed as the action of an event.
	 */
	public static final String ACTION_VISITA_CUPONES_USADOS = "Cupones utilizados";
	public static final String ACTION_VISITA_PROFILE = "Perfil";
	public static final String ACTION_VISITA_FAQ = "FAQ";
	public static final String ACTION_VISITA_DESTACADOS = "Destacados";
	public static final String ACTION_VISITA_ZONA = "Zona";
	public static final String ACTION_VISITA_CATEGORIA = "Categoria";
	public static final String ACTION_VISITA_FAVORITO = "Favorito";
	
}
