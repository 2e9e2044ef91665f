/*
 * Exposes SQLite storage and shared-preference writes to Weex pages, returning results through
 * CallBack and sending every database call to the DBHelper singleton built on SimboxApp. Writes
 * parse JSON objects with fastjson into string maps and copy each pair into ContentValues. Reads
 * build or take a SQL string, run it through DBHelper.querySQL and turn each cursor row into a map
 * from column name to string. Most methods do their work on the SingleThreadPool executor and
 * invoke the callback on that worker thread, while dataBaseInitWithName, deleteTable and setObject
 * run on the caller's thread. Every write method except deleteTableArray reports "1" for success
 * and "0" for failure; queries hand back a list of row maps, which is empty when input is missing
 * or nothing matches.
 */
package com.lansatra.simbox.weex.module;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.databases.DBHelper;
import com.lansatra.simbox.databases.SQL;
import com.lansatra.simbox.http.HttpUtil;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.SingleThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.util.IOUtil;

public class WXCacheModule {
    private static final String TAG = "WXCacheModule";

    public WXCacheModule(){
        Log.d(TAG,"WXCacheModule no context");
    }

    /**
     * 初始化数据库，直接回调"1"
     * @param databaseName 数据库名称
     * @param callBack 回调
     */
    public void dataBaseInitWithName(final String databaseName,
                                     CallBack callBack){
        // The name is ignored and nothing is opened here, since every other method fetches
        // DBHelper.getInstance itself; this only acknowledges with "1", synchronously.
        callBack.invoke("1");
    }

    /**
     * key-value 插入数据库,执行后执行回调
     */
    public void insertTable(final String table,
                            final Object json,
                            final CallBack callback){
        // Work is queued, so insertTable returns before the row is written and the callback fires
        // later from the worker thread.
        SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"insertTable table=" + table);
                long ret = -1;
                // A missing table, or a json that is null or an empty String, skips the insert and
                // leaves ret at -1, which reports "0"; any other json object goes on to
                // toString().
                if(table == null || table.equals("") || json == null || json.equals("")){

                }else{
                    Log.d(TAG,"insertTable table=" + table + ", json=" + json.toString());
                    // json.toString() must be a JSON object whose values bind as strings; for
                    // example {"name":"a"} becomes one ContentValues entry put as a String.
                    Map<String, String> param = JSON.parseObject(json.toString(), new TypeReference<Map<String, String>>(){});
                    ContentValues values = new ContentValues();
                    // An empty object {} or a null parse result skips DBHelper entirely, so ret
                    // stays -1 and the callback gets "0".
                    if(param!=null && param.size()>0){
                        for (Map.Entry<String, String> entry : param.entrySet()) {
                            values.put(entry.getKey(), entry.getValue());
                        }

                        ret = DBHelper.getInstance(SimboxApp.getInstance()).insertTable(table,values);
                    }
                    Log.d(TAG,"insertTable table=" + table + ", result=" + ret);
                }

                if(callback != null){
                    // Only a negative ret counts as failure, so any row id of 0 or more reports
                    // "1".
                    String result = ret < 0 ? "0" : "1";
                    callback.invoke(result);
                }

            }
        });

    }

    public void deleteTable(final String table,
                            final String where,
                            final CallBack back){

        // Unlike its neighbours this runs on the caller's thread and invokes the callback before
        // returning; where is handed to DBHelper unchanged as the selection, with no selection
        // arguments.
        Log.d(TAG,"deleteTable table=" + table);
        int ret = -1;
        if(table == null || table.equals("")){

        }else{
            ret = DBHelper.getInstance(SimboxApp.getInstance()).deleteTable(table,where,null);
            Log.d(TAG,"deleteTable table=" + table + "result=" + ret);
        }
        if(back != null){
            // The test is <= 0, so a delete that matched no rows reports "0" just like a missing
            // table: ret 0 gives "0", ret 3 gives "1".
            String result = ret <= 0 ? "0" : "1";
            back.invoke(result);
        }
    }

    /**
     * 按条件更新一条数据
     */
    public void updateTable(final String table,
                            final Object json,
                            final String where,
                            final CallBack callback){
        SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"updateTable table=" + table);
                int ret = -1;
                if(table == null || table.equals("")|| json == null || json.equals("")){

                }else{
                    Log.d(TAG,"updateTable table=" + table + ", json=" + json.toString() + ", where-->" + where);
                    // Parsing matches insertTable: the object's pairs become the new column
                    // values, and where picks the rows, with no selection arguments.
                    Map<String, String> param = JSON.parseObject(json.toString(), new TypeReference<Map<String, String>>(){});
                    ContentValues values = new ContentValues();
                    if(param!=null && param.size()>0){
                        for (Map.Entry<String, String> entry : param.entrySet()) {
                            values.put(entry.getKey(), entry.getValue());
                        }

                        ret = DBHelper.getInstance(SimboxApp.getInstance()).updateTable(table,values ,where,null);
                    }
                    Log.d(TAG,"updateTable table=" + table + ", result=" + ret);
                }

                if(callback != null){
                    // Unlike deleteTable, an update touching zero rows (ret 0) reports "1"; only
                    // the -1 left by skipped input, or a negative DBHelper result, gives "0".
                    String result = ret < 0 ? "0" : "1";
                    callback.invoke(result);
                }

            }
        });

    }

    public void updateTableArray(final String table,
                                 final List<Map<String, String>> updateValues,
                                 final List<String> wheres, final CallBack callback) {
        SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "updateTableArray table=" + table);

                // Each map becomes one ContentValues in list order, and the whole list goes to
                // DBHelper together with wheres in a single call, which returns one fail flag for
                // the batch.
                List<ContentValues> list = new ArrayList<>();

                for(Map<String,String> map :updateValues){
                    ContentValues contentValues = new ContentValues();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        contentValues.put(entry.getKey(), entry.getValue());
                    }
                    list.add(contentValues);
                }

                boolean fail = DBHelper.getInstance(SimboxApp.getInstance()).updateTableArray(table,list,wheres,null);
                Log.d(TAG, "updateTableArray table=" + table + ",fail=" + fail);

                if(callback != null){
                    // A true fail flag reports "0" and false reports "1", matching the string
                    // convention of the single-row methods.
                    String result = fail ? "0" : "1";
                    callback.invoke(result);
                }
            }
        });
    }

    public void deleteTableArray(final String table,
                                 final List<String> wheres, final CallBack callback) {
        SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "updateTable table=" + table);
                // fail starts false, so when table is missing nothing is deleted yet the callback
                // still receives false.
                boolean fail = false;
                if(table == null || table.equals("")|| wheres == null || wheres.size() < 0){

                }else{
                    Log.d(TAG, "updateTable table=" + table + ", where-->" + String.valueOf(wheres));

                    fail = DBHelper.getInstance(SimboxApp.getInstance()).deleteTableArray(table,wheres,null);
                    Log.d(TAG, "updateTable table=" + table + ", result=" + fail);
                }

                if(callback != null){
                    // The boolean itself is passed, not the "0"/"1" strings the other write
                    // methods send, so the page reads a Boolean here.
                    callback.invoke(fail);
                }
            }
        });
    }

    /**
     * 根据条件 查询表中数据，执行成功后执行回调
     */
    public void queryTable(final String table, final String param,
                           final String keyWord,final String sort,
                           final CallBack callback){
        SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    Log.d(TAG,"queryTable table=" + table + ", selection-->" + param + ", orderBy-->"+ keyWord + ", orderType-->" + sort);
                    List<Map<String,String>> datas = new ArrayList<>();
                    if(table == null || table.equals("")){

                    }else{

                        // The statement is assembled from table, an optional where clause taken
                        // from param and an optional order by clause taken from keyWord and sort.
                        String sql = "select * from " + table;
                        // A null, empty or whitespace-only param adds no where clause; any other
                        // value is inserted as written after "where".
                        if (param == null || (" " + param).trim().equals("")) {

                        } else {
                            sql += " where " + param;
                        }

                        // Null parts become empty and the joined text is trimmed: keyWord "time"
                        // with sort "desc" gives "order by time desc", "time" with a null sort
                        // gives "order by time", and both null add no order by clause.
                        String order = ((keyWord == null ? "" : keyWord) + " " + (sort == null ? "" : sort)).trim();
                        if (order.equals("")) {

                        } else {
                            sql += " order by " + order;
                        }
                        Log.d(TAG, "queryTable sql=" + sql + ";");
                        // If querySQL returns null, datas stays empty and the callback still
                        // receives an empty list.
                        Cursor cs = DBHelper.getInstance(SimboxApp.getInstance()).querySQL(sql);
                        if(cs!=null){
                            try {
                                // Each row becomes a HashMap from column name to getString value,
                                // so every column arrives as a string (null for SQL NULL), and
                                // columns that share a name collapse into one entry.
                                if (cs.moveToFirst()){
                                    do {
                                        int count=cs.getColumnCount();
                                        Map<String, String> temp = new HashMap<>();
                                        for(int i=0;i<count;i++){
                                            String keys = cs.getColumnName(i);
                                            String value=cs.getString(cs.getColumnIndex(keys));
                                            temp.put(keys, value);
                                        }
                                        datas.add(temp);
                                    }while(cs.moveToNext());
                                }
                                cs.close();
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                IOUtil.closeQuietly(cs);
                            }
                        }
                        IOUtil.closeQuietly(cs);
                     }

                    // The callback still runs after an exception inside the cursor block and gets
                    // the rows collected so far; an exception outside that block is caught by the
                    // outer handler and no callback is made.
                    if(callback != null){
                        Log.d("MAINTEST","queryTable callback.invoke datas = " + datas.toString());
                        callback.invoke(datas);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    public void queryTable(final String phone, final String imsi, final boolean isLocation,
                           final CallBack callback){
        SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    List<Map<String, String>> datas = new ArrayList<>();
                    // phone and imsi must both be non-empty; otherwise the callback receives an
                    // empty list.
                    if(phone == null || phone.equals("") || imsi == null || imsi.equals("")){

                    }else{

                        // isLocation picks checkPhones when true and checkPhone when false, both
                        // built by SQL.MESSAGE_HISTORY from phone and imsi; rows are then
                        // converted exactly as in the other queryTable.
                        String sql = isLocation ? SQL.MESSAGE_HISTORY.INSTANCE.checkPhones(phone,imsi):SQL.MESSAGE_HISTORY.INSTANCE.checkPhone(phone,imsi);

                        Cursor cs = DBHelper.getInstance(SimboxApp.getInstance()).querySQL(sql);
                        if(cs!=null){
                            try {
                                if (cs.moveToFirst()){
                                    do {
                                        int count=cs.getColumnCount();
                                        Map<String, String> temp = new HashMap<>();
                                        for(int i=0;i<count;i++){
                                            String keys = cs.getColumnName(i);
                                            String value=cs.getString(cs.getColumnIndex(keys));
                                            temp.put(keys, value);
                                        }
                                        datas.add(temp);
                                    }while(cs.moveToNext());
                                }
                                cs.close();
                             }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                IOUtil.closeQuietly(cs);
                             }
                        }
                        IOUtil.closeQuietly(cs);
                    }

                    if(callback != null){
                        Log.d("MAINTEST","queryTable callback.invoke datas = " + datas.toString());
                        callback.invoke(datas);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 批量插入数据后执行回调，fail=true时回调"0"，否则回调"1"
     */
    public void insertArrayAsync(final Object[] datas,
                                 final String table,
                                 final CallBack callback){
        Log.d(TAG,"insertArrayAsync table=" + table);
        SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // fail defaults to true, so a missing table or a null or empty datas array reports
                // "0" without touching the database.
                boolean fail = true;
                if(table == null || table.equals("") || datas == null || datas.length <= 0){

                }else{
                    Log.d(TAG,"insertArrayAsync table=" + table + ", size=" + datas.length);
                    List<ContentValues> list =new ArrayList<>();
                    for (int i = 0; i < datas.length; i++) {
                        // Each element is turned into JSON text by toString(). Elements that parse
                        // to null are dropped, so three elements with one null parse send two
                        // rows. An empty object still adds an empty ContentValues.
                        String js = datas[i].toString();
                        Log.d(TAG,"insertArrayAsync table=" + table + ", js=" + js);
                        Map<String, String> param = JSON.parseObject(js, new TypeReference<Map<String, String>>(){});
                        ContentValues values = new ContentValues();
                        if(param!=null ){
                            for (Map.Entry<String, String> entry : param.entrySet()) {
                                values.put(entry.getKey(), entry.getValue());
                            }
                            list.add(values);
                        }
                    }
                    // The whole list goes to DBHelper in one call and a single fail flag comes
                    // back, with no result for each row.
                    fail = DBHelper.getInstance(SimboxApp.getInstance()).insertArrayAsync(table,list);
                    Log.d(TAG,"insertArrayAsync table=" + table + ", fail=" + fail);
                }

                if(callback != null){
                    String result = fail ? "0" : "1";
                    callback.invoke(result);
                }
            }
        });

    }

    /**
     * 按sql语句查询，执行成功后执行回调
     */
    public void querySQL(final String param,
                         final CallBack callback){
        SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    Log.d(TAG,"querySQLq" + param);
                    List<Map<String, String>> datas = new ArrayList<>();
                    // param is run as a complete SQL statement; a null or empty param yields an
                    // empty list for the callback.
                    if(param == null || param.equals("")){

                    }else{
                        Cursor cs = DBHelper.getInstance(SimboxApp.getInstance()).querySQL(param);
                        if(cs!=null){
                            try {
                                // This log already calls moveToFirst. The next call moves back to
                                // the same first row, so the extra call skips no data.
                                Log.d(TAG,"querySQL cs!=null first=" + cs.moveToFirst() );
                                if (cs.moveToFirst()){
                                    do {
                                        int count=cs.getColumnCount();
                                        Log.d(TAG,"querySQL count=" + count );
                                        Map<String, String> temp = new HashMap<>();
                                        for(int i=0;i<count;i++){
                                            String keys = cs.getColumnName(i);
                                            String value=cs.getString(cs.getColumnIndex(keys));
                                            temp.put(keys, value);
                                            Log.d(TAG,"querySQL key=" + keys + ", value=" + value);
                                        }
                                        datas.add(temp);
                                    }while(cs.moveToNext());
                                }
                                cs.close();
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                IOUtil.closeQuietly(cs);
                            }
                        }

                        IOUtil.closeQuietly(cs);

                    }

                    if(callback != null){
                        callback.invoke(datas);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores value under key in shared preferences on the caller's thread; the parameter order is
     * value first, then key. The key kenv_data also triggers HttpUtil.resetApi once the value is
     * stored.
     */
    public void setObject(final String value, final String key) {
        Log.d(TAG, "setObject key=" + key + ", value="+value);
        SharedPreferencesUtils.putString(SimboxApp.getInstance().getApplicationContext(), key,value);
        if("kenv_data".equals(key)){
            HttpUtil.INSTANCE.resetApi();
        }
    }
}
