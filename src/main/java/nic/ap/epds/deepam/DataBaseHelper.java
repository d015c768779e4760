/*
 * Gives the app read access to a prebuilt SQLite file of districts, mandals and villages, shipped
 * in assets as DeepamDB.db. createDataBase copies that asset into the app's databases directory
 * when checkDataBase cannot open a file there. checkDataBase also sets the static DB_PATH that
 * copyDataBase and openDataBase read, so it has to run before them. Each lookup takes a handle
 * from the helper, runs one parameterised query and closes the handle in finally. When nothing
 * matches or the query throws, a lookup falls back to 0, null or the rows gathered so far.
 */
package nic.ap.epds.deepam;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/nic.ap.epds/databases/";

    /**
     * Serves both as the file name under DB_PATH and as the asset name that copyDataBase opens, so
     * the asset and the installed file share this name.
     */
    private static String DATABASE_NAME = "DeepamDB.db";

    private static final String DISTRICT_MASTER= "DistrictCode";
    private static final String MANDAL_MASTER= "MandalCode";
    private static final String VILLAGE_MASTER= "VillageCode";
    private static final String NEWVILL_MASTER= "VillageMaster";
    private static final String NEWTESHILBLOCK = "NewTownMaster";

    /**
     * Some constants share a value: DIST_CODE and KEY_ID2 are both dist_no, VILL_NAME and
     * NEW_VILL_NAME are both village_name_en, and VILLAGE_NAME and NEW_VILLAGE_NAME are both
     * village_name, so either name of a pair reaches the same column.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CODE = "dist_code";
    private static final String DIST_CODE = "dist_no";
    private static final String KEY_ID2 = "dist_no";
    private static final String VILL_NAME = "village_name_en";
    private static final String NEW_VILL_NAME = "village_name_en";
    private static final String MANDAL_NAME = "mandal_name";
    private static final String NEW_VILLAGE_NAME = "village_name";
    private static final String VILLAGE_NAME = "village_name";
    private static final String KEY_MANDAL_NO = "mandal_no";
    private static final String KEY_CODE2 = "village_no";
    private static final String KEY_VILL_NAME = "vill_name";
    private static final String VILLAGE_CODE = "village_code";
    private static final String MANDAL_CODE = "tehsil_id";
    private static final String NEW_MANDAL_CODE= "mandal_code";
    private static final String TEHSIL_CODE = "tehsil_code";
    private static final String NEW_VILLAGE_CODE = "village_id";

    /**
     * These schemas are used only by onCreate, while the lookups query whatever tables and columns
     * the copied asset holds.
     */
    String CREATE_DISTRICT_MASTER = "CREATE TABLE " + DISTRICT_MASTER + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CODE + " INTEGER,"
            + KEY_NAME + " TEXT" + ")";

    String CREATE_MANDAL_MASTER = "CREATE TABLE " + MANDAL_MASTER + "("
            + KEY_ID2 + " INTEGER," + NEW_MANDAL_CODE + " INTEGER,"
            + MANDAL_NAME + " TEXT" + ")";


    String CREATE_VILLAGE_MASTER = "CREATE TABLE " + VILLAGE_MASTER + "("
            + KEY_ID2 + " INTEGER," + KEY_CODE2 + " INTEGER," + KEY_MANDAL_NO + " INTEGER,"
            + KEY_VILL_NAME+ " TEXT" + ")";

    /**
     * VillageMaster keeps its codes as TEXT; getNewVillCode and getNewVillageNames filter it on
     * the TEXT tehsil_id column.
     */
    String CREATE_NEWVILL_MASTER = "CREATE TABLE " + NEWVILL_MASTER + "("
            + VILLAGE_CODE + " TEXT,"
            + VILLAGE_NAME + " TEXT," + NEW_VILL_NAME + " TEXT,"+ MANDAL_CODE + " TEXT" + ")";

    String CREATE_NEW_TEHSIL_MASTER = "CREATE TABLE " + NEWTESHILBLOCK + "("
            + NEW_VILLAGE_CODE + " TEXT,"
            + NEW_VILLAGE_NAME + " TEXT," + NEW_VILL_NAME + " TEXT,"+ TEHSIL_CODE +  " TEXT" + ")";

    /**
     * Opened by openDataBase and closed by close; the lookups never touch it and take their own
     * handles from the helper.
     */
    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) {
        // With version 3, SQLiteOpenHelper calls onCreate on a file whose stored version is 0 and
        // onUpgrade on one whose stored version is lower than 3.
        super(context, DATABASE_NAME, null, 3);
        this.myContext = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{

        // True only when a SQLite file already opens at the install path, so the asset is copied
        // once per install.
        boolean dbExist = checkDataBase();
        if(dbExist){
            //do nothing - database already exist
        }else{
            //By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase().close();
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            String myPath;
            // Both branches build the same path from the app's data directory, replacing the
            // default in DB_PATH before any copy or open uses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH =  myContext.getApplicationInfo().dataDir + "/databases/";
            }
            else {
                DB_PATH =  myContext.getApplicationInfo().dataDir + "/databases/";
            }
            myPath=DB_PATH + DATABASE_NAME;

            File file = new File(myPath);

            // A missing file, or a directory at that path, skips the open and leaves checkDB null,
            // so the method reports false.
            if(file.exists() && !file.isDirectory()) {

                String path = DB_PATH + DATABASE_NAME;
                // If this throws SQLiteException, the catch swallows it and the method also
                // returns false.
                checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            }
            System.out.println("opened database");
        }catch(SQLiteException e){
            //database does't exist yet.
        }

        if(checkDB != null){
            checkDB.close();
        }

        return checkDB != null;
    }


    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);


        // Path to the just created empty db
        String outFileName= DB_PATH + DATABASE_NAME;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which stops the loop; a 2,500-byte asset is written as
        // chunks of 1024, 1024 and 452 bytes.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Opens read-only at DB_PATH as it stands, so it reaches the installed file only after
     * checkDataBase has set the path; a failure propagates as SQLException.
     */
    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = DB_PATH + DATABASE_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Closes the handle from openDataBase, if any, and then the helper's own handle.
     */
    @Override
    public synchronized void close() {
        if(myDataBase != null)
            myDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DISTRICT_MASTER);
        db.execSQL(CREATE_MANDAL_MASTER);
        db.execSQL(CREATE_VILLAGE_MASTER);
        db.execSQL(CREATE_NEWVILL_MASTER);
        db.execSQL(CREATE_NEW_TEHSIL_MASTER);
    }

    /**
     * Drops each table if present, then rebuilds all five through onCreate, so an upgrade leaves
     * them empty. IF EXISTS keeps a drop from failing on a file that lacks a table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + DISTRICT_MASTER);
        db.execSQL("DROP TABLE IF EXISTS " + MANDAL_MASTER);
        db.execSQL("DROP TABLE IF EXISTS " + VILLAGE_MASTER);
        db.execSQL("DROP TABLE IF EXISTS " + NEWVILL_MASTER);
        db.execSQL("DROP TABLE IF EXISTS " + NEWTESHILBLOCK);

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns the village_no of the first VillageCode row matching the district, mandal number and
     * exact village name, or 0. Arguments are bound as text and SQLite converts numeric text for
     * the INTEGER columns, so "12" matches 12.
     */
    public int getVillageCode(String dist_no,String mand,String name) {

        int id = 0;
        Cursor cursor = null;
        SQLiteDatabase db= this.getReadableDatabase();
        try {
            String selectQuery = "SELECT "+ KEY_CODE2+ " FROM " + VILLAGE_MASTER + " where "+ DIST_CODE+" = ?  and "
                    +KEY_MANDAL_NO+" = ? and "+KEY_VILL_NAME+" = ?";
            cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dist_no), String.valueOf(mand),
                    String.valueOf(name) });

            if (cursor != null &&cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex(KEY_CODE2));
            } else {
                id = 0;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Closing the helper's handle after every lookup makes the next getReadableDatabase or
            // getWritableDatabase call reopen the file.
            db.close();
        }
        return id;
    }

    /**
     * Returns, as a String, the village_code for a village name within a tehsil_id, or null when
     * nothing matches or the query throws.
     */
    public String getNewVillCode(String mandalcode,String name) {
        System.out.println(mandalcode+",,,,"+name);
        String id = null;
        Cursor cursor = null;
        SQLiteDatabase db= this.getReadableDatabase();
        try {
            // The cast is aliased back to village_code so that getColumnIndex(VILLAGE_CODE) below
            // finds it.
            String selectQuery = "SELECT cast("+ VILLAGE_CODE+ " as varchar) as "+ VILLAGE_CODE+ " FROM "
                    + NEWVILL_MASTER + " WHERE "+ VILLAGE_NAME +" = ? and "+MANDAL_CODE+" = ?";
            System.out.println(selectQuery);
            // Bound in placeholder order, name first and mandalcode second, the reverse of the
            // parameter order.
            cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(name), String.valueOf(mandalcode) });

            if (cursor != null &&cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getString(cursor.getColumnIndex(VILLAGE_CODE));
            }
            else {
                id =null;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }
        return id;
    }


    /**
     * Builds one Village bean per distinct vill_name in the district and mandal, sorted by name
     * and with only the name set; the leading true makes the query SELECT DISTINCT.
     */
    public List<nic.ap.epds.nic.ap.beans.Village> getSpinnerVillages(int dist, int mandal) {
        nic.ap.epds.nic.ap.beans.Village d;
        List<nic.ap.epds.nic.ap.beans.Village> list=new ArrayList<nic.ap.epds.nic.ap.beans.Village>();
        Cursor cursor = null;
        SQLiteDatabase db=this.getWritableDatabase();
        try
        {
            cursor = db.query(true, VILLAGE_MASTER, new String[] { KEY_VILL_NAME
                    }, DIST_CODE + "=? and "+ KEY_MANDAL_NO+"=?",
                    new String[] { String.valueOf(dist),String.valueOf(mandal)}, null, null,KEY_VILL_NAME, null);
            // moveToFirst is false on an empty result, so the list stays empty.
            if (cursor.moveToFirst()){
                do {
                    d= new nic.ap.epds.nic.ap.beans.Village();
                    d.setVill_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_VILL_NAME)));
                    list.add(d);
                } while (cursor.moveToNext());
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return list;
    }
    /**
     * Lists one district's distinct mandal names in alphabetical order; moveToNext from the start
     * position also handles an empty result.
     */
    public List<String> getMandals(String distcode) {
        List<String> list=new ArrayList<String>();
        Cursor cursor = null;
        SQLiteDatabase db=this.getWritableDatabase();
        System.out.println("--getMandals---"+distcode);
        try
        {
            String selectQuery = "SELECT distinct "+MANDAL_NAME+" FROM "
                    + MANDAL_MASTER + " WHERE "+ DIST_CODE +" = ? order by "+MANDAL_NAME;
            System.out.println(selectQuery);
            cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(distcode) });
            while(cursor.moveToNext())
            {
                list.add(cursor.getString(cursor.getColumnIndexOrThrow(MANDAL_NAME)));
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return list;
    }

    /**
     * Maps a district number and mandal name to mandal_code, or 0 when nothing matches. DISTINCT
     * collapses repeated rows that carry the same code, and only the first row is read.
     */
    public int getMandalCode(String dist_no,String mandalname) {

        int id = 0;
        Cursor cursor = null;
        SQLiteDatabase db= this.getReadableDatabase();
        try {
            String selectQuery = "SELECT distinct "+NEW_MANDAL_CODE+" FROM "
                    + MANDAL_MASTER + " where "+ DIST_CODE+" = ?  and "+MANDAL_NAME+" = ?";
            System.out.println(selectQuery);
            cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dist_no), String.valueOf(mandalname) });

            if (cursor != null &&cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex(NEW_MANDAL_CODE));
            } else {
                id = 0;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }
        return id;
    }


    /**
     * Returns the distinct, sorted village_name values whose TEXT tehsil_id equals mandal, each
     * wrapped in a VillageMaster bean. The match is exact text, so "5" does not match "05".
     */
    public List<nic.ap.epds.nic.ap.beans.VillageMaster> getNewVillageNames (String mandal) {
        nic.ap.epds.nic.ap.beans.VillageMaster d;
        List<nic.ap.epds.nic.ap.beans.VillageMaster> list=new ArrayList<nic.ap.epds.nic.ap.beans.VillageMaster>();

        Cursor cursor = null;
        SQLiteDatabase db=this.getWritableDatabase();
        System.out.println("--getNewVillageNames---"+mandal);
        try
        {
            cursor = db.query(true, NEWVILL_MASTER, new String[] { VILLAGE_NAME},
                    MANDAL_CODE + "=?",
                    new String[] { mandal}, null, null,VILLAGE_NAME, null);
            if (cursor.moveToFirst()){
                do {
                    d= new nic.ap.epds.nic.ap.beans.VillageMaster();
                    d.setVillage_name(cursor.getString(cursor.getColumnIndexOrThrow(VILLAGE_NAME)));
                    list.add(d);
                } while (cursor.moveToNext());
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return list;
    }

    /**
     * Closes both handles when the helper is garbage-collected without a call to close.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

}
