/*
 * Stores favorite coupons in the local SQLite table Favoritos through a shared DBAdapter.
 * insertFavorite writes a Coupon, and its Company if it has one, into named columns. getFavorites
 * rebuilds Coupon objects by column position, and the two delete methods remove one coupon by id
 * or the whole table. The constructor gets the adapter and creates the database before any of
 * these calls run.
 */
package co.solvalor.yelinformatica.db;

import android.content.ContentValues;
import android.content.Context;

import co.solvalor.yelinformatica.entities.Company;
import co.solvalor.yelinformatica.entities.Coupon;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsDBCuponStar {
	private static final String TAG = "ConnectionsDBCuponStar";
	private static final String DB_NAME = "CuponStarDB.sqlite";
	private static final String TABLE_FAVORITOS= "Favoritos";
	private static final String SELECT_FAVORITOS= "SELECT * FROM "+TABLE_FAVORITOS;
	private DBAdapter dataBase;
	private String directory;
	private Context context;

	public ConnectionsDBCuponStar(Context context){
		// The adapter comes from a factory keyed by the database name. createIfNeccesary runs here
		// so that every later query finds the table in place.
		this.dataBase = DBAdapter.getDBAdapterInstance(context,DB_NAME);
		dataBase.createIfNeccesary();
		this.context=context;
	}
	
	/**
	 * Returns null, not an empty list, when there are no rows or the first row has no columns.
	 * Callers must null-check the result before iterating.
	 */
	public List<Coupon> getFavorites(){
		List<Coupon> coupons = null;
		ArrayList<ArrayList<String>> response =  dataBase.selectRecordsFromDBList(SELECT_FAVORITOS, null);
		if(!response.isEmpty() && !response.get(0).isEmpty()){
			coupons = new ArrayList<Coupon>();
			for(ArrayList<String> row : response){
				Coupon coupon = new Coupon();
				// Column order must match the table layout: coupon fields in 0 to 6, company id,
				// name and logo in 7 to 9. A non-numeric id throws NumberFormatException; a coupon
				// stored without a company is read back without one.
				coupon.setId(Integer.parseInt(row.get(0)));
				coupon.setPercentage(row.get(1));
				coupon.setDescriptionShort(row.get(2));
				coupon.setDescription(row.get(3));
				coupon.setPhotoThumnail(row.get(4));
				coupon.setPhotoMain(row.get(5));
				coupon.setLegal(row.get(6));
				if (row.get(7) != null) {
					Company company = new Company();
					company.setId(Integer.parseInt(row.get(7)));
					company.setName(row.get(8));
					company.setLogoThumbnail(row.get(9));
					coupon.setCompany(company);
				}
				coupons.add(coupon);
			}			
		} 
		return coupons;
	}

	/**
	 * The id is bound as a "?" argument against id_cupon. The method returns true only if at least
	 * one row was removed, so deleting an id that is not stored gives false.
	 */
	public boolean deleteFavorite(String id_cupon){
		String [] arg = {id_cupon};
		return dataBase.deleteRecordInDB(TABLE_FAVORITOS, "id_cupon = ?",arg) > 0;
	}

	/**
	 * A null where clause removes every row. On an already empty table the count is 0 and the
	 * method returns false.
	 */
	public boolean deleteAllFavorite(){
		return dataBase.deleteRecordInDB(TABLE_FAVORITOS, null,null) > 0;
	}

	/**
	 * Column names must match the table layout that getFavorites reads by position. A returned
	 * value above zero counts as a successful insert.
	 */
	public boolean insertFavorite(Coupon coupon){
		ContentValues values = new ContentValues();
		values.put("id_cupon",coupon.getId());
		values.put("descuento",coupon.getPercentage());
		values.put("description_breve",coupon.getDescriptionShort());
		values.put("descripcion_micrositio",coupon.getDescription());
		values.put("foto_thumbnail",coupon.getPhotoThumnail());
		values.put("foto_principal",coupon.getPhotoMain());
		values.put("legales",coupon.getLegal());
		// Without a company the empresa_* columns are left unset, and a later read gives the coupon
		// no company.
		if(coupon.getCompany()!=null){
			values.put("empresa_id",coupon.getCompany().getId());
			values.put("empresa_nombre",coupon.getCompany().getName());
			values.put("empresa_logo_thumbnail",coupon.getCompany().getLogoThumbnail());
		}
		return (dataBase.insertRecordsInDB(TABLE_FAVORITOS,  null,values)  > 0);		
	}


}
