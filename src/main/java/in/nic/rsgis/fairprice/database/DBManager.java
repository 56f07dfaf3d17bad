/*
 * Keeps the app's local SQLite store: code–name lookup tables for districts, blocks and GPs, two
 * ID–name lists (work types and network elements), and a SAMPLE table of captured records with
 * location fields and submit/sync flags. The DBManager constructor builds the inner DBHelper,
 * keeps it in the static helper field and opens a writable handle into the static db field, which
 * runs onCreate when the file is new. Callers then go through the helper's methods, most of which
 * get their own handle from the helper and close it before returning. List methods feed the name
 * pickers, and the ID/name lookups turn a picked name back into its code. SAMPLE rows are saved
 * with a submit value, then listed or counted by their IS_SUBMIT and IS_SYNC values and later
 * flagged through updateIsSync or updateIsSubmitted.
 */
package in.nic.rsgis.fairprice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.nic.rsgis.fairprice.model.APIDetails;
import in.nic.rsgis.fairprice.model.BlockDetails;
import in.nic.rsgis.fairprice.model.DistrictDetails;
import in.nic.rsgis.fairprice.model.GPDetails;
import in.nic.rsgis.fairprice.model.RouteDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DBManager {

    private String TAG = DBManager.class.getSimpleName();
    /* DATA BASE NAME */
    private static final String DATABASE_NAME = "TEST_DB_APP";
    /**
     * Raising this number makes the helper call onUpgrade on the next open, which drops every
     * table, SAMPLE rows included, and recreates them empty.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Static, so every DBManager shares one handle, and each new instance replaces it with a
     * handle from its own helper.
     */
    static SQLiteDatabase db;
    boolean status = false;
    private Context context;
    /**
     * Static and replaced by each constructor call, so code reading DBManager.helper gets the
     * helper of the most recently built instance.
     */
    public static DBHelper helper;

    /* TABLE NAME */
    public static final String TABLE_SAMPLE = "SAMPLE";
    public static final String TABLE_DISTRICT = "DISTRICT";
    public static final String TABLE_BLOCK = "BLOCK";
    public static final String TABLE_GP = "GP";
    public static final String TABLE_WORK_TYPE = "WORK_TYPE";
    public static final String TABLE_NETWORK_ELEMENT = "NETWORK_ELEMENT";
    /**
     * Route rows are matched on this column by updateRouteDetails and getUserID, while capture
     * rows are matched on FPS_ID.
     */
    private static final String KEY_ROUTE_ID = "ROUTE_ID";

    /* SAMPLE TABLE */
    private static final String KEY_ROUTE_DETAILS = "ROUTE_DETAILS";
    private static final String KEY_USER_ID = "USER_ID";
    /**
     * The three flag columns are INTEGER DEFAULT 0, so a row saved without setting them starts at
     * 0; the shown code only ever writes 1 into IS_SYNC and IS_SUBMIT through the update methods.
     */
    public static final String IS_SUBMIT = "IS_SUBMIT";
    public static final String IS_SYNC = "IS_SYNC";
    public static final String IS_DEST = "IS_DEST";
    /**
     * The same column name is reused in SAMPLE, DISTRICT and BLOCK; in BLOCK it is the link to the
     * parent district that getBlockList filters on.
     */
    public static final String KEY_DISTRICT_CODE = "DISTRICT_CODE";
    public static final String KEY_BLOCK_CODE = "BLOCK_CODE";
    public static final String KEY_GP_CODE = "GP_CODE";
    public static final String KEY_FPS_ID = "FPS_ID";
    public static final String KEY_FPS_NAME = "FPS_NAME";
    public static final String KEY_TIME_STAMP = "TIME_STAMP";
    public static final String KEY_LAT = "LAT";
    public static final String KEY_LNG = "LNG";
    public static final String KEY_ACC = "ACC";
    public static final String KEY_STATUS = "STATUS";
    public static final String KEY_MOBILE_NO = "MOBILE_NO";
    public static final String KEY_IMEI_NO = "IMEI_NO";
    public static final String KEY_REMARK = "REMARK";
    public static final String KEY_DPE = "DPE";
    public static final String KEY_CUURENT_POSITION = "CUURENT_POSITION";
    public static final String NETWORK_ELEMENT = "NETWORK_ELEMENT";
    public static final String TYPE_OF_NETWORK = "TYPE_OF_NETWORK";
    public static final String METER_VOLUME = "METER_VOLUME";

    /* DISTRICT TABLE */
    public static final String KEY_DISTRICT_NAME = "DISTRICT_NAME";

    /* BLOCK TABLE */
    public static final String KEY_BLOCK_NAME = "BLOCK_NAME";

    /* GP TABLE */
    public static final String KEY_GP_NAME = "GP_NAME";

    /* WORK TYPE TABLE */
    public static final String KEY_ID = "ID";
    public static final String KEY_NAME = "NAME";

    /**
     * Getting a writable database here makes SQLiteOpenHelper create the file and run onCreate, or
     * run onUpgrade on a version change, before any other method is used.
     */
    public DBManager(Context context) {
        this.context = context;
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Inner, non-static class, so each DBHelper is tied to the DBManager that built it; all reads
     * and writes of the store go through its methods.
     */
    public class DBHelper extends SQLiteOpenHelper {

        /**
         * Two kinds of rows share SAMPLE: the JSON variant of saveRouteDetails fills the code,
         * FPS, location and contact columns, while the RouteDetails variant fills only ROUTE_ID,
         * ROUTE_DETAILS (Gson JSON as bytes) and USER_ID, leaving the other set NULL.
         */
        public final String SAMPLE_TABLE_QUERY = "CREATE TABLE " + TABLE_SAMPLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_DISTRICT_CODE + " TEXT, "
                + KEY_BLOCK_CODE + " TEXT, "
                + KEY_GP_CODE + " TEXT, "
                + KEY_FPS_ID + " TEXT, "
                + KEY_FPS_NAME + " TEXT, "
                + KEY_LAT + " TEXT, "
                + KEY_LNG + " TEXT, "
                + KEY_ACC + " TEXT, "
                + KEY_TIME_STAMP + " TEXT, "
                + KEY_STATUS + " TEXT, "
                + KEY_MOBILE_NO + " TEXT, "
                + KEY_IMEI_NO + " TEXT, "
                + KEY_REMARK + " TEXT, "
                + KEY_DPE + " TEXT, "
                + IS_SUBMIT + " INTEGER DEFAULT 0, "
                + IS_SYNC + " INTEGER DEFAULT 0, "
                + IS_DEST + " INTEGER DEFAULT 0, "
                + KEY_ROUTE_ID + " TEXT, "
                + KEY_ROUTE_DETAILS + " BLOB, "
                + KEY_USER_ID + " TEXT );";

        /**
         * DISTRICT_CODE is the primary key, so inserting a code that is already present fails the
         * insert instead of adding a second row.
         */
        public static final String DISTRICT_TABLE_QUERY = "CREATE TABLE " + TABLE_DISTRICT + " ("
                + KEY_DISTRICT_CODE + " TEXT PRIMARY KEY,"
                + KEY_DISTRICT_NAME + " TEXT );";

        /**
         * Each block row carries its parent district code, which is how getBlockList narrows
         * blocks to one district.
         */
        public static final String BLOCK_TABLE_QUERY = "CREATE TABLE " + TABLE_BLOCK + " ("
                + KEY_BLOCK_CODE + " TEXT PRIMARY KEY, "
                + KEY_DISTRICT_CODE + " TEXT, "
                + KEY_BLOCK_NAME + " TEXT );";

        /**
         * Each GP row carries its parent block code, which getGPList filters on.
         */
        public static final String GP_TABLE_QUERY = "CREATE TABLE " + TABLE_GP + " ("
                + KEY_GP_CODE + " TEXT PRIMARY KEY,"
                + KEY_BLOCK_CODE + " TEXT,"
                + KEY_GP_NAME + " TEXT );";

        /**
         * WORK_TYPE and NETWORK_ELEMENT have the same two-column shape; only the table name
         * differs.
         */
        public static final String WORK_TYPE_TABLE_QUERY = "CREATE TABLE " + TABLE_WORK_TYPE + " ("
                + KEY_ID + " VARCHAR PRIMARY KEY,"
                + KEY_NAME + " TEXT );";

        public static final String NETWORK_ELEMENT_TABLE_QUERY = "CREATE TABLE " + TABLE_NETWORK_ELEMENT + " ("
                + KEY_ID + " VARCHAR PRIMARY KEY,"
                + KEY_NAME + " TEXT );";


        public DBHelper(Context context) {
            // The null factory argument gives the default cursor factory; name and version decide
            // which file is opened and whether onCreate or onUpgrade runs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet; all six tables are created
            // here, so a table added later must also be added to onUpgrade's drop list.
            db.execSQL(SAMPLE_TABLE_QUERY);
            db.execSQL(DISTRICT_TABLE_QUERY);
            db.execSQL(BLOCK_TABLE_QUERY);
            db.execSQL(GP_TABLE_QUERY);
            db.execSQL(WORK_TYPE_TABLE_QUERY);
            db.execSQL(NETWORK_ELEMENT_TABLE_QUERY);
        }

        /**
         * Dropping and recreating empties the table in two statements, so a following series of
         * saveDistrictDetails calls starts from no rows and cannot collide with old primary keys.
         */
        public void deleteCreateDistrictTable(){
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISTRICT);
            //Create a new one
            db.execSQL(DISTRICT_TABLE_QUERY);
            db.close();
        }

        /**
         * Same drop-and-recreate reset as the district table, for blocks.
         */
        public void deleteCreateBlockTable(){
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCK);
            //Create a new one
            db.execSQL(BLOCK_TABLE_QUERY);
            db.close();
        }

        /**
         * Same drop-and-recreate reset, for GPs.
         */
        public void deleteCreateGPTable(){
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GP);
            //Create a new one
            db.execSQL(GP_TABLE_QUERY);
            db.close();
        }

        /**
         * Same drop-and-recreate reset, for work types.
         */
        public void deleteCreateWorkTypeTable(){
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORK_TYPE);
            //Create a new one
            db.execSQL(WORK_TYPE_TABLE_QUERY);
            db.close();
        }

        /**
         * Same drop-and-recreate reset, for network elements.
         */
        public void deleteCreateNetworkElementTable(){
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NETWORK_ELEMENT);
            //Create a new one
            db.execSQL(NETWORK_ELEMENT_TABLE_QUERY);
            db.close();
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every version change discards all stored data, SAMPLE rows not yet marked by IS_SYNC
            // included, before onCreate builds the empty schema again.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAMPLE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISTRICT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCK);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GP);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORK_TYPE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NETWORK_ELEMENT);

            //Create a new one
            onCreate(db);
        }

        /*------------------------------------
         **   Save in Table DISTRICT
         ***---------------------------------*/
        public boolean saveDistrictDetails(DistrictDetails districtDetails) {
            // Returns false only when an exception is thrown, for example a null getter result
            // making toString throw; SQLiteDatabase.insert reports a failed insert such as a
            // duplicate DISTRICT_CODE by returning -1 without throwing, so true means no
            // exception, not that a row was added.
            boolean status;
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(KEY_DISTRICT_CODE, districtDetails.getDistrictID().toString());
                cv.put(KEY_DISTRICT_NAME, districtDetails.getDistrictName().toString());
                db.insert(TABLE_DISTRICT, null, cv);

                // Verbose log of each inserted pair, written only after insert returns.
                Log.v("DISTRICT_DATA_INSERT", "DISTRICT ID : " + districtDetails.getDistrictID() + "\n<=>" +
                        "DISTRICT NAME : " + districtDetails.getDistrictName());

                status = true;
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }

            return status;

        }


        /*------------------------------------
         **   Save in Table Block
         ***---------------------------------*/
        public boolean saveBlockDetails(BlockDetails blockDetails) {
            // All three getters must return non-null values, since toString on a null result
            // throws and the method returns false with no row written.
            boolean status;
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(KEY_DISTRICT_CODE, blockDetails.getDistrictID().toString());
                cv.put(KEY_BLOCK_CODE, blockDetails.getBlockID().toString());
                cv.put(KEY_BLOCK_NAME, blockDetails.getBlockName().toString());
                db.insert(TABLE_BLOCK, null, cv);

                Log.v("BLOCK_DATA_INSERT", "DISTRICT ID : " + blockDetails.getDistrictID() + "\n<=>" +
                        "BLOCK ID : " + blockDetails.getBlockID() + "\n<=>" +
                        "BLOCK NAME : " + blockDetails.getBlockName());

                status = true;
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }

            return status;

        }


        /*------------------------------------
         **   Save in Table GP
         ***---------------------------------*/
        public boolean saveGPDetails(GPDetails gpDetails) {
            // Same save pattern for GP rows: true on no exception, false if any getter result is
            // null.
            boolean status;
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(KEY_BLOCK_CODE, gpDetails.getBlockID().toString());
                cv.put(KEY_GP_CODE, gpDetails.getGpID().toString());
                cv.put(KEY_GP_NAME, gpDetails.getGpName().toString());
                db.insert(TABLE_GP, null, cv);

                status = true;
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }

            return status;

        }


        /*------------------------------------
         **   Save in Table WORK TYPE
         ***---------------------------------*/
        public boolean saveWorkTypeDetails(APIDetails apiDetails) {
            // Values are put without toString, so the ContentValues.put overload is chosen by the
            // getters' return types.
            boolean status;
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(KEY_ID, apiDetails.getID());
                cv.put(KEY_NAME, apiDetails.getName());
                db.insert(TABLE_WORK_TYPE, null, cv);

                status = true;
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }

            return status;

        }


        /*------------------------------------
         **   Save in Table NETWORK ELEMENT
         ***---------------------------------*/
        public boolean saveNetworkElementDetails(APIDetails apiDetails) {
            // Same save pattern as work types; getNetworkElementID later reads this ID back with
            // getInt.
            boolean status;
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(KEY_ID, apiDetails.getID());
                cv.put(KEY_NAME, apiDetails.getName());
                db.insert(TABLE_NETWORK_ELEMENT, null, cv);

                status = true;
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }

            return status;

        }


        /*------------------------------------
         **   Get DISTRICTCODELIST
         ***---------------------------------*/
        public List<String> getDistrictCodeList() {

            // Returns an empty list when the table has no rows and null only when an exception is
            // thrown, so callers must handle both cases.
            SQLiteDatabase db = null;

            List<String> districtCodeList = null;

            try {
                db = this.getReadableDatabase();

                String districtCodeQuery = "select " + KEY_DISTRICT_CODE + " from " + TABLE_DISTRICT;

                Cursor districtCodeCursor = db.rawQuery(districtCodeQuery, null);
                districtCodeList = new ArrayList<String>();
                // moveToFirst is false on an empty result, so the do-while runs only when there is
                // at least one row; with 3 rows it adds 3 codes.
                if (districtCodeCursor.moveToFirst()) {
                    do {
                        districtCodeList.add(districtCodeCursor.getString(0));
                    } while (districtCodeCursor.moveToNext());
                }
                districtCodeCursor.close();

                db.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
                districtCodeList = null;
            }

            return districtCodeList;

        }


        /*------------------------------------
         **   Get DISTRICT LIST
         ***---------------------------------*/
        public List<String> getDistrictList() {

            // Same pattern as getDistrictCodeList but reads DISTRICT_NAME; empty list for no rows,
            // null on an exception.
            SQLiteDatabase db = null;

            List<String> districtList = null;

            try {
                db = this.getReadableDatabase();

                String districtNameQuery = "select " + KEY_DISTRICT_NAME + " from " + TABLE_DISTRICT;

                Cursor districtNameCursor = db.rawQuery(districtNameQuery, null);
                districtList = new ArrayList<String>();
                if (districtNameCursor.moveToFirst()) {
                    do {
                        districtList.add(districtNameCursor.getString(0));
                    } while (districtNameCursor.moveToNext());
                }
                districtNameCursor.close();

                db.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
                districtList = null;
            }

            return districtList;

        }


        /*------------------------------------
         **   Get BLOCK LIST
         ***---------------------------------*/
        public List<String> getBlockList(String districtID) {

            // The district code is bound as a parameter; String.valueOf on a null argument yields
            // the text "null", so a null ID matches only rows whose code is that text.
            SQLiteDatabase db = null;

            List<String> blockList = null;

            try {
                db = this.getReadableDatabase();

                String blockNameQuery = "select " + KEY_BLOCK_NAME + " from " + TABLE_BLOCK + " where " + KEY_DISTRICT_CODE + " = ?";

                Cursor blockNameCursor = db.rawQuery(blockNameQuery, new String[]{String.valueOf(districtID)});
                blockList = new ArrayList<String>();
                if (blockNameCursor.moveToFirst()) {
                    do {
                        blockList.add(blockNameCursor.getString(0));
                    } while (blockNameCursor.moveToNext());
                }
                blockNameCursor.close();

                db.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
                blockList = null;
            }

            return blockList;

        }


        /*------------------------------------
         **   Get GP LIST
         ***---------------------------------*/
        public List<String> getGPList(String blockID) {

            // Lists GP names whose BLOCK_CODE equals the given code; empty list for no match, null
            // on an exception.
            SQLiteDatabase db = null;

            List<String> gpList = null;

            try {
                db = this.getReadableDatabase();

                String gpNameQuery = "select " + KEY_GP_NAME + " from " + TABLE_GP + " where " + KEY_BLOCK_CODE + " = ?";

                Cursor gpNameCursor = db.rawQuery(gpNameQuery, new String[]{String.valueOf(blockID)});
                gpList = new ArrayList<String>();
                if (gpNameCursor.moveToFirst()) {
                    do {
                        gpList.add(gpNameCursor.getString(0));
                    } while (gpNameCursor.moveToNext());
                }
                gpNameCursor.close();

                db.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
                gpList = null;
            }

            return gpList;

        }


        /*------------------------------------
         **   Get returns district id
         ***---------------------------------*/
        public String getDistrictID(String districtName) {

            // Starts at "", so a name with no row returns ""; moveToFirst then fails, the read
            // throws CursorIndexOutOfBoundsException and the generic catch keeps the default.
            SQLiteDatabase db = this.getReadableDatabase();

            String districtID = "";

            try {

                // Matches on the exact name text; when two districts share a name, the code of
                // whichever row comes first is returned.
                Cursor districtCursor = db.query(TABLE_DISTRICT,new String[]{KEY_DISTRICT_CODE},KEY_DISTRICT_NAME+"=?",new String[]{districtName}, null, null, null, null);

                if(districtCursor!=null){
                    districtCursor.moveToFirst();
                }
                db.close();
                districtID = districtCursor.getString(0);
                districtCursor.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }
            return districtID;
        }


        /*------------------------------------
         **   Get returns district name
         ***---------------------------------*/
        public String getDistrictName(String districtID) {

            // Starts at null and returns null when no row matches; the missing-row case is caught
            // separately and skips the stack trace, unlike the ID lookups, which return "".
            SQLiteDatabase db = this.getReadableDatabase();

            String districtName = null;

            try {

                Cursor districtCursor = db.query(TABLE_DISTRICT,new String[]{KEY_DISTRICT_NAME},KEY_DISTRICT_CODE+"=?",new String[]{districtID}, null, null, null, null);

                if(districtCursor!=null){
                    districtCursor.moveToFirst();
                }
                db.close();
                districtName = districtCursor.getString(0);

            } catch (CursorIndexOutOfBoundsException e1) {
                db.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                db.close();
            }

            return districtName;
        }


        /*------------------------------------
         **   Get returns Block id
         ***---------------------------------*/
        public String getBlockID(String blockName) {

            // Returns "" when no block has this name; the query has no district filter, so a block
            // name that appears under two districts returns the first match.
            SQLiteDatabase db = this.getReadableDatabase();

            String blockID = "";

            try {

                Cursor blockCursor = db.query(TABLE_BLOCK,new String[]{KEY_BLOCK_CODE},KEY_BLOCK_NAME+"=?",new String[]{String.valueOf(blockName)}, null, null, null, null);

                if(blockCursor!=null){
                    blockCursor.moveToFirst();
                }
                db.close();
                blockID =  blockCursor.getString(0);
                blockCursor.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }

            return blockID;

        }


        /*------------------------------------
         **   Get returns Block name
         ***---------------------------------*/
        public String getBlockName(String blockID) {

            // Reverse of getBlockID: returns the block name for a code, or null when the code is
            // absent.
            SQLiteDatabase db = this.getReadableDatabase();

            String blockName = null;

            try {

                Cursor blockCursor = db.query(TABLE_BLOCK,new String[]{KEY_BLOCK_NAME},KEY_BLOCK_CODE+"=?",new String[]{blockID}, null, null, null, null);

                if(blockCursor!=null){
                    blockCursor.moveToFirst();
                }
                db.close();
                blockName = blockCursor.getString(0);

            } catch (CursorIndexOutOfBoundsException e1) {
                db.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                db.close();
            }

            return blockName;

        }


        /*------------------------------------
         **   Get returns GP id
         ***---------------------------------*/
        public String getGPID(String gpName) {

            // getColumnIndex(KEY_GP_CODE) resolves to 0 here because only that column is selected,
            // so the read matches the getString(0) used by the sibling lookups.
            SQLiteDatabase db = this.getReadableDatabase();

            String gpID = "";

            try {

                Cursor gpCursor = db.query(TABLE_GP,new String[]{KEY_GP_CODE},KEY_GP_NAME+"=?",new String[]{gpName}, null, null, null, null);
                if(gpCursor!=null){
                    gpCursor.moveToFirst();
                }
                db.close();
                gpID =  gpCursor.getString(gpCursor.getColumnIndex(KEY_GP_CODE));
                gpCursor.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }

            return gpID;

        }


        /*------------------------------------
         **   Get returns GP name
         ***---------------------------------*/
        public String getGPName(String gpID) {

            // Returns the GP name for a code, or null when the code is absent, matching
            // getDistrictName and getBlockName.
            SQLiteDatabase db = this.getReadableDatabase();

            String gpName = null;

            try {

                Cursor gpCursor = db.query(TABLE_GP,new String[]{KEY_GP_NAME},KEY_GP_CODE+"=?",new String[]{gpID}, null, null, null, null);

                if(gpCursor!=null){
                    gpCursor.moveToFirst();
                }
                db.close();

                gpName = gpCursor.getString(0);

            } catch (CursorIndexOutOfBoundsException e1) {
                db.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                db.close();
            }

            return gpName;

        }


        /*------------------------------------
         **   Work Type Query Start
         ***---------------------------------*/

        /*------------------------------------
         **   Get All Work Type
         ***---------------------------------*/
        public List<String> getWorkTypeList() {

            // Feeds the work type picker with NAME values; empty list for no rows, null on an
            // exception.
            SQLiteDatabase db = null;

            List<String> workTypeList = null;

            try {
                db = this.getReadableDatabase();

                String query = "select " + KEY_NAME + " from " + TABLE_WORK_TYPE;

                Cursor cursor = db.rawQuery(query, null);
                workTypeList = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    do {
                        workTypeList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                db.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
                workTypeList = null;
            }

            return workTypeList;

        }


        /*------------------------------------
         **   Get Work id
         ***---------------------------------*/
        public String getWorkTypeID(String workName) {

            // Returns the ID of the first work type with this exact name, or "" when none matches.
            SQLiteDatabase db = null;

            String workID = "";

            try {

                db = this.getReadableDatabase();


                Cursor workCursor = db.query(TABLE_WORK_TYPE,new String[]{KEY_ID},KEY_NAME+"=?",new String[]{String.valueOf(workName)}, null, null, null, null);

                if(workCursor!=null){
                    workCursor.moveToFirst();
                }
                db.close();
                workID =  workCursor.getString(0);

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }

            return workID;

        }


        /*------------------------------------
         **   Get Work name
         ***---------------------------------*/
        public String getWorkTypeName(String workID) {

            // Returns the work type name for an ID, or null when no row has that ID.
            SQLiteDatabase db = null;

            String workName = null;

            try {

                db = this.getReadableDatabase();


                Cursor workCursor = db.query(TABLE_WORK_TYPE,new String[]{KEY_NAME},KEY_ID+"=?",new String[]{workID}, null, null, null, null);

                if(workCursor!=null){
                    workCursor.moveToFirst();
                }
                db.close();

                workName = workCursor.getString(0);

            } catch (CursorIndexOutOfBoundsException e1) {
                db.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                db.close();
            }

            return workName;

        }


        /*------------------------------------
         **   Work Type Query End
         ***---------------------------------*/



        /*------------------------------------
         **   Work Network Element Query Start
         ***---------------------------------*/

        /*------------------------------------
         **   Get All Network Element
         ***---------------------------------*/
        public List<String> getNetworkElementList() {

            // Same list pattern as work types, over NETWORK_ELEMENT names.
            SQLiteDatabase db = null;

            List<String> networkElementList = null;

            try {
                db = this.getReadableDatabase();

                String neElementQuery = "select " + KEY_NAME + " from " + TABLE_NETWORK_ELEMENT;

                Cursor neElementCursor = db.rawQuery(neElementQuery, null);
                networkElementList = new ArrayList<String>();
                if (neElementCursor.moveToFirst()) {
                    do {
                        networkElementList.add(neElementCursor.getString(0));
                    } while (neElementCursor.moveToNext());
                }
                neElementCursor.close();

                db.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
                networkElementList = null;
            }

            return networkElementList;

        }


        /*------------------------------------
         **   Get Network element id
         ***---------------------------------*/
        public int getNetworkElementID(String NEName) {

            // Returns 0 when the name is not found, so callers cannot tell a missing name from a
            // stored ID whose integer value is 0.
            SQLiteDatabase db = this.getReadableDatabase();

            int INTneID = 0;

            try {


                Cursor neElementCursor = db.query(TABLE_NETWORK_ELEMENT,new String[]{KEY_ID},KEY_NAME+"=?",new String[]{String.valueOf(NEName)}, null, null, null, null);

                if(neElementCursor!=null){
                    neElementCursor.moveToFirst();
                }
                db.close();
                // The ID column is VARCHAR but is read with getInt, so SQLite converts stored text
                // such as "12" to 12.
                INTneID =  neElementCursor.getInt(0);

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }

            return INTneID;

        }


        /*------------------------------------
         **   Get Network element name
         ***---------------------------------*/
        public String getNetworkElementName(int neID) {

            // The int ID is turned into text for the comparison, so 12 matches a stored "12" but
            // not "012"; returns null when nothing matches.
            SQLiteDatabase db = this.getReadableDatabase();

            String neName = null;

            try {


                Cursor neElementCursor = db.query(TABLE_NETWORK_ELEMENT,new String[]{KEY_NAME},KEY_ID+"=?",new String[]{String.valueOf(neID)}, null, null, null, null);

                if(neElementCursor!=null){
                    neElementCursor.moveToFirst();
                }
                db.close();

                neName = neElementCursor.getString(0);

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }

            return neName;

        }


        /*------------------------------------
         **   Work Network Element Query End
         ***---------------------------------*/


        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO SAVE -->|| ROUTE DETAILS ||<--
         **   SAVE ROUTE DETAILS
         ***---------------------------------*/
        public boolean saveRouteDetails(String fpsObject, int parseIsSubmit) {
            // Takes one captured record as a JSON string and writes it as a single SAMPLE row; a
            // missing key makes getString throw, so the method returns false and no row is
            // inserted.
            SQLiteDatabase db = null;

            boolean status = false;
            try {

                db = this.getWritableDatabase();

                JSONObject jsonObject = new JSONObject(fpsObject);

                ContentValues cv = new ContentValues();
                // The JSON's state_code is stored in DISTRICT_CODE, district_code in BLOCK_CODE
                // and tehsil_code in GP_CODE; getString also turns numeric values into text, so
                // 12.5 is stored as "12.5".
                cv.put(KEY_DISTRICT_CODE, jsonObject.getString("state_code"));
                cv.put(KEY_BLOCK_CODE, jsonObject.getString("district_code"));
                cv.put(KEY_GP_CODE, jsonObject.getString("tehsil_code"));
                cv.put(KEY_FPS_ID, jsonObject.getString("fps_id"));
                cv.put(KEY_FPS_NAME, jsonObject.getString("fps_name"));
                cv.put(KEY_LAT, jsonObject.getString("lattitude"));
                cv.put(KEY_LNG, jsonObject.getString("lagnitude"));
                cv.put(KEY_ACC, jsonObject.getString("accuracy"));
                cv.put(KEY_TIME_STAMP, jsonObject.getString("captured_date_time"));
                cv.put(KEY_STATUS, jsonObject.getString("active"));
                cv.put(KEY_MOBILE_NO, jsonObject.getString("authority_mobile_no"));
                cv.put(KEY_IMEI_NO, jsonObject.getString("authority_emei_no"));
                cv.put(KEY_REMARK, jsonObject.getString("remark"));
                cv.put(KEY_DPE, jsonObject.getString("digital_payment"));
                // Only IS_SUBMIT comes from the caller; IS_SYNC and IS_DEST take their default 0,
                // and the ROUTE_ID, ROUTE_DETAILS and USER_ID columns stay NULL.
                cv.put(IS_SUBMIT, parseIsSubmit);

                db.insert(TABLE_SAMPLE, null, cv);


                status = true;

            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return status;

        }

        /*------------------------------------
         **   THIS FUNCTION CAN BE USED TO SAVE -->|| ROUTE DETAILS ||<--
         *   Save Route details
         ***---------------------------------*/
        public boolean saveRouteDetails(String parseRouteID, RouteDetails routeDetails, int parseIsSubmit) {
            // Stores a whole RouteDetails object as Gson JSON bytes under the caller's route ID;
            // only the route columns, IS_SUBMIT and USER_ID are filled.
            SQLiteDatabase db = null;
            boolean status = false;
            try {

                db = this.getWritableDatabase();
                Gson gson = new Gson();
                ContentValues cv = new ContentValues();

                cv.put(KEY_ROUTE_ID, parseRouteID);
                // getBytes uses the platform default charset, and getAllRouteDetails decodes with
                // new String(byte[]), which uses the same default, so the round trip stays
                // symmetric.
                cv.put(KEY_ROUTE_DETAILS, gson.toJson(routeDetails).getBytes());
                cv.put(IS_SUBMIT, parseIsSubmit);
                // A null routeDetails still serialises to "null" above but throws here, so the
                // method returns false and nothing is inserted.
                cv.put(KEY_USER_ID, routeDetails.getUserID());

                db.insert(TABLE_SAMPLE, null, cv);

                status = true;
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return status;
        }

        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO UPDATE -->|| ROUTE DETAILS ||<--
         **   UPDATE ROUTE DETAILS
         ***---------------------------------*/
        public int updateRouteDetails(String parseRouteID, RouteDetails routeDetails, int parseIsSubmit) {
            // Returns the number of rows changed: 0 when no row has this ROUTE_ID or when an
            // exception is thrown, and more than 1 if the same route ID was saved twice.
            SQLiteDatabase db = null;
            int status = 0;
            try {

                db = this.getWritableDatabase();
                Gson gson = new Gson();
                ContentValues cv = new ContentValues();

                // Only the serialised object and IS_SUBMIT are replaced; ROUTE_ID, USER_ID and
                // IS_SYNC keep their stored values.
                cv.put(KEY_ROUTE_DETAILS, gson.toJson(routeDetails).getBytes());
                cv.put(IS_SUBMIT, parseIsSubmit);

                status = db.update(TABLE_SAMPLE, cv, KEY_ROUTE_ID + "=?", new String[]{String.valueOf(parseRouteID)});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return status;

        }


        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO GET -->|| ROUTE DETAILS ||<--
         **   GET ALL ROUTE DETAILS
         ***---------------------------------*/
        public List<RouteDetails> getAllRouteDetails(int parseSubmitStatus, int parseSyncStatus) {
            // Returns null both when no row matches the two flags and when an exception is thrown,
            // because the list is only created after moveToFirst succeeds.
            SQLiteDatabase db = null;
            List<RouteDetails> routeList = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                // Rows are chosen only by flag values, so capture rows saved from JSON match too;
                // their NULL ROUTE_DETAILS is why the null branch below exists.
                cursor = db.query(TABLE_SAMPLE, new String[]{KEY_ROUTE_DETAILS}, IS_SUBMIT + "=? and " + IS_SYNC + "=?", new String[]{String.valueOf(parseSubmitStatus), String.valueOf(parseSyncStatus)}, null, null, null, null);

                if (cursor.moveToFirst()) {
                    routeList = new ArrayList<RouteDetails>();
                    Gson gson = new Gson();
                    do {
                        byte[] byteArray = cursor.getBlob(0);
                        if (byteArray != null) {
                            String json = new String(byteArray);
                            // The anonymous TypeToken subclass supplies the target type; for a
                            // non-generic class this decodes the same as passing
                            // RouteDetails.class.
                            routeList.add(gson.fromJson(json, new TypeToken<RouteDetails>() {
                            }.getType()));
                        } else {
                            // A null entry is added rather than skipped so the list keeps one
                            // element per matching row; two route rows plus one capture row give a
                            // list of three with one null.
                            routeList.add(null);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                routeList = null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            return routeList;
        }


        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO GET -->|| ROUTE ID DETAILS ||<--
         **   GET ALL ROUTE ID
         ***---------------------------------*/
        public List<String> getAllRouteID(int parseSubmitStatus, int parseSyncStatus, String parseIMEI) {
            // Despite the name, each string in the result is a JSON object holding one row's
            // FPS_ID, FPS_NAME and TIME_STAMP under the keys "0", "1" and "2".
            SQLiteDatabase db = null;
            List<String> routeList = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                // The IMEI filter limits results to capture rows from one device; route rows have
                // NULL IMEI_NO and never match a bound value.
                cursor = db.query(TABLE_SAMPLE, new String[]{KEY_FPS_ID, KEY_FPS_NAME, KEY_TIME_STAMP}, IS_SUBMIT + "=? and " + IS_SYNC + "=? and " + KEY_IMEI_NO + "=?", new String[]{String.valueOf(parseSubmitStatus), String.valueOf(parseSyncStatus), parseIMEI}, null, null, null, null);

                routeList = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    // One JSONObject is reused for every row, and each row overwrites the same
                    // keys before toString, so each added string reflects only that row.
                    JSONObject jsonObject = new JSONObject();
                    do {
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // JSONObject.put with a null value removes the key, so a NULL column
                            // leaves its key out of both the current row and the reused object.
                            jsonObject.put("" + i, cursor.getString(i));
                        }


                        routeList.add(jsonObject.toString());
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                routeList = null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            return routeList;
        }

        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO GET COUNT -->|| ROUTE DETAILS ||<--
         **   GET ROUTE COUNT
         ***---------------------------------*/
        public int getAllRouteIDCount(int parseSubmitStatus, int parseSyncStatus) {
            // Counts rows matching only the two flags, with no IMEI filter, so the count can
            // exceed the size of getAllRouteID's result for a single device.
            SQLiteDatabase db = null;

            int routeCount = 0;
            try {
                db = this.getReadableDatabase();
                Cursor cursor = db.query(TABLE_SAMPLE, new String[]{KEY_FPS_ID}, IS_SUBMIT + "=? and " + IS_SYNC + "=?", new String[]{String.valueOf(parseSubmitStatus), String.valueOf(parseSyncStatus)}, null, null, null, null);

                // getCount gives the row total without stepping through the rows; the method
                // returns 0 if anything throws.
                routeCount = cursor.getCount();
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return routeCount;
        }


        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO GET -->|| USER ID ||<--
         **   GET CURRENT USER ID
         ***---------------------------------*/
        public String getUserID(String parseRouteID) {
            // Returns the USER_ID of the first row with this ROUTE_ID; the return inside try still
            // runs the finally block, so cursor and handle are closed on both paths.
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                cursor = db.query(TABLE_SAMPLE, new String[]{KEY_USER_ID}, KEY_ROUTE_ID + "=?", new String[]{String.valueOf(parseRouteID)}, null, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // With no matching row, moveToFirst leaves the cursor before the first row, this
                // read throws, and the method falls through to return null.
                return cursor.getString(0);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            return null;
        }


        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO GET -->|| ROUTE DETAILS ||<--
         **   GET CURRENT ROUTE FROM FPS ID
         ***---------------------------------*/
        public String getRouteDetails(String parseRouteID) {
            // Despite the parameter name, rows are matched on FPS_ID, and every column of each
            // match is copied into one JSONObject keyed by position.
            SQLiteDatabase db = null;
            String routeDetails = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                cursor = db.query(TABLE_SAMPLE, new String[]{"*"}, KEY_FPS_ID + "=?", new String[]{String.valueOf(parseRouteID)}, null, null, null, null);

                // Returns null when no row has this FPS_ID or when an exception is thrown, since
                // routeDetails is only set inside this branch.
                if (cursor != null && cursor.moveToFirst()) {

                    JSONObject jsonObject = new JSONObject();
                    do {

                        for (int i = 0; i < cursor.getColumnCount(); i++) {

                            // Keys are column positions as text, not column names. With "*" they
                            // follow the CREATE order of SAMPLE, so "0" is ID, "1" DISTRICT_CODE,
                            // "4" FPS_ID, "9" TIME_STAMP, and so on up to "17" for IS_DEST and
                            // "18" to "20" for ROUTE_ID, ROUTE_DETAILS and USER_ID. Inserting or
                            // reordering a column shifts every key a reader depends on.
                            jsonObject.put("" + i, cursor.getString(i));
                        }


                    } while (cursor.moveToNext());

                    // With several rows sharing the FPS_ID, later rows overwrite the same keys, so
                    // the string holds the last row's values plus any key only an earlier row had
                    // non-null.
                    routeDetails = jsonObject.toString();

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            return routeDetails;
        }


        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO DELETE -->|| ROUTE DETAILS ||<--
         **   DELETE CURRENT ROUTE DETAILS
         ***---------------------------------*/
        public int deleteRouteDetails(String parseRouteID) {
            // Deletes every SAMPLE row with this FPS_ID and returns how many went; 0 means no
            // match or an exception.
            SQLiteDatabase db = null;
            int deleteRecord = 0;
            try {
                db = this.getWritableDatabase();
                deleteRecord = db.delete(TABLE_SAMPLE, KEY_FPS_ID + "=?", new String[]{String.valueOf(parseRouteID)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return deleteRecord;
        }


        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO UPDATE -->|| IS_SYNC ||<--
         **   UPDATE IS_SYNC
         ***---------------------------------*/
        public int updateIsSync(String parseRouteID) {
            // Sets IS_SYNC to 1 on all rows with this FPS_ID, which moves them out of any list or
            // count queried with a sync status of 0; returns the number of rows changed.
            SQLiteDatabase db = null;
            int status = 0;
            try {

                db = this.getWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put(IS_SYNC, 1);

                status = db.update(TABLE_SAMPLE, cv, KEY_FPS_ID + "=?", new String[]{String.valueOf(parseRouteID)});


            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }


        /*------------------------------------
         ** THIS FUNCTION CAN BE USED TO UPDATE -->|| IS_SUBMITTED ||<--
         **   UPDATE IS_SUBMITTED
         ***---------------------------------*/
        public int updateIsSubmitted(String parseTimeStamp) {
            // Matches on the exact TIME_STAMP text, so every row with that stamp gets IS_SUBMIT =
            // 1; returns the number changed, 0 on no match or an exception.
            SQLiteDatabase db = null;
            int status = 0;
            try {

                db = this.getWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put(IS_SUBMIT, 1);

                status = db.update(TABLE_SAMPLE, cv, KEY_TIME_STAMP + "=?", new String[]{String.valueOf(parseTimeStamp)});


            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }


    }

}
