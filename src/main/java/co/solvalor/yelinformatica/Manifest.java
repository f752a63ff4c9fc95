/*
 * Holds the app's custom permission names as string constants, one for cloud messaging and one for
 * maps.
 */
package co.solvalor.yelinformatica;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "co.solvalor.yelinformatica.gcm.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "co.solvalor.yelinformatica.permission.MAPS_RECEIVE";
    }
}
