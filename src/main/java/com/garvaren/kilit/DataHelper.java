/*
 * Keeps the protected-app list in a SQLite table, one row per app with a label and a package name,
 * behind one shared instance. The constructor opens a writable database through OpenHelper, which
 * creates the table the first time it is used. getAppList returns every row, and the insert and
 * delete methods change rows. AppProtect reads package names from index 1 of each returned row.
 * Only getDataHelper and getAppList are synchronized.
 */
package com.garvaren.kilit;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {

    SQLiteDatabase database;
    Context context;

    /**
     * Created on the first getDataHelper call with that caller's context; later calls ignore their
     * argument.
     */
    static DataHelper dataHelper;

    static final String DATABASE_NAME = "appprotect.db";
    static final int DATABASE_VERSION = 1;
    static final String TABLE_NAME = "protecttable";

	public DataHelper(Context context){
        this.context = context;

		OpenHelper openHelper = new OpenHelper(context);

		// Opens or creates the database file; on first creation OpenHelper.onCreate builds the
		// table.
		this.database = openHelper.getWritableDatabase();

	}


    public synchronized static DataHelper getDataHelper(Context cont){

        if(dataHelper==null){
            dataHelper = new DataHelper(cont);
        }

        return dataHelper;
    }


	public synchronized List<String[]> getAppList(){

		// The fixed column order makes entry[0] the name and entry[1] the package. With no
		// selection or ordering, all rows come back.
		Cursor cursor = database.query(TABLE_NAME, new String[]{"AppName","AppPackage"},null, null, null, null, null);
		
		List<String[]> list = new ArrayList<String[]>();
		
		// moveToFirst is false on an empty table, so an empty list is returned.
		if(cursor.moveToFirst()){
			
			do{
				
				
				String[] entry = {cursor.getString(0),cursor.getString(1)};
				
				list.add(entry);
				
			
			}while(cursor.moveToNext());
			
		}

        cursor.close();

		return list;
	}



    public void insert(String AppName,String AppPackage){

        ContentValues contentValues = new ContentValues();
        contentValues.put("AppName", AppName);
        contentValues.put("AppPackage", AppPackage);
        database.insert(TABLE_NAME, null, contentValues);

    }


    /**
     * One delete per package. Each delete removes every row with that package, duplicates
     * included.
     */
    public void delete(List<String> deleteList){

        for (int i=0;i<deleteList.size();i++){
            database.delete(TABLE_NAME, "AppPackage=?", new String[]{deleteList.get(i)});
        }
    }

    public void delete(String packname){


            database.delete(TABLE_NAME, "AppPackage=?", new String[]{packname});

    }

	public void insert(List<ResolveInfo> selectedApps){
		
		// Reused across the loop, but both keys are overwritten each time, so each insert gets the
		// current app's values.
		ContentValues contentValues = new ContentValues();
		
		for(int i=0;i<selectedApps.size();i++){
			
			ResolveInfo rInfo = selectedApps.get(i);
			
			String AppName = rInfo.activityInfo.loadLabel(context.getPackageManager()).toString();
			String AppPackage = rInfo.activityInfo.packageName;
			
			contentValues.put("AppName", AppName);
			contentValues.put("AppPackage", AppPackage);

			database.insert(TABLE_NAME, null, contentValues);
		}
		
		
	}







    public static class OpenHelper extends SQLiteOpenHelper{

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            String query;

           // AppId numbers rows automatically, and AppPackage has no unique constraint, so
           // inserting a package twice makes two rows.
           query = "CREATE TABLE protecttable(AppId INTEGER PRIMARY KEY AUTOINCREMENT, AppName TEXT, AppPackage TEXT )";

            db.execSQL(query);




        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			db.execSQL("DROP TABLE IF EXIST protecttable");
			
			onCreate(db);
			
		}



    }

}
