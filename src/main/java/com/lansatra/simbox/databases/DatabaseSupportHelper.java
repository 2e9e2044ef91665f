/*
 * Reads and updates SIM card, device, call history and message rows through a shared DBHelper,
 * building SQL text with every caller value passed through quote(). The token methods link the two
 * sides: getImsiByCsImei turns a device IMEI into the card's IMSI, a row matching both token and
 * IMSI is looked up, and the result decides between an in-place update by token and a hand-off to
 * SipPhoneUtil. The card methods read or overwrite columns of cardInfo keyed by imsi, csImei or
 * imei. The static context and helper are set by the constructor, so getInstance must run before
 * any instance method.
 */
package com.lansatra.simbox.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.lansatra.simbox.events.FireGlobalEvent;
import com.lansatra.simbox.pojo.SimInfo;
import com.lansatra.simbox.pojo.SimStatusInfo;
import com.lansatra.simbox.pojo.SimStatusInfoStorage;
import com.lansatra.simbox.util.EventBusUtil;
import com.lansatra.simbox.util.SingleThreadPool;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.util.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseSupportHelper {
    /**
     * Static, so each construction replaces the context and helper used by every instance,
     * including the cached singleton.
     */
    private static Context mContext;
	private static DBHelper mDBHelper;
	private static DatabaseSupportHelper mInstance = null;

    public DatabaseSupportHelper(Context context) {
    	DatabaseSupportHelper.mContext = context;
    	mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Creates the instance lazily under the class lock; later calls ignore the context argument
     * until clearDBHelper resets the cache.
     */
    public synchronized static DatabaseSupportHelper getInstance(Context context) {
        if (mInstance == null) {
        	mInstance = new DatabaseSupportHelper(context);
        }
        return mInstance;
    }
    /**
     * After this the next getInstance builds a fresh instance, which re-reads DBHelper.getInstance
     * with the context it is given.
     */
    public static void clearDBHelper() {
    	mInstance = null;
    }

	/**
	 * String.valueOf turns null into the text "null" before escaping; sqlEscapeString wraps the
	 * value in single quotes and doubles inner quotes, so O'Brien becomes 'O''Brien'.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/**
	 * Returns the first matching cardName, or "" for an empty IMSI or no match.
	 */
	public String getContactName(String imsi) {
		if (!TextUtils.isEmpty(imsi)) {
			String sql = "select cardName from cardInfo where imsi = " + quote(imsi);
			Cursor cs = mDBHelper.querySQL(sql);
			if (cs.moveToFirst()) {
				String cardName = cs.getString(cs.getColumnIndex("cardName"));
				cs.close();
				return cardName;
			}

		}
		return "";
	}
	/**
	 * With a non-empty token, an existing dialHistory row for this token and card is overwritten
	 * only when its stored dialStatus equals mDialStatus; on a status mismatch or no row, the
	 * token is added to the values and the record is stored through saveMissedPhone instead.
	 */
	public void updateDialHistoryByToken(ContentValues contentValues, String destPhone, boolean mIsUp, String devImei, String token, int mDialStatus) {
		if (!TextUtils.isEmpty(token)) {
    		// An unknown devImei yields "", so the query then matches only rows whose imsi is the
    		// empty string.
    		String imsi = getImsiByCsImei(devImei);
			String sql = "select * from dialHistory where token = " + quote(token)
					+ " and imsi = " + quote(imsi) + ";";
			Cursor cs = mDBHelper.querySQL(sql);
			if (cs.getCount() > 0) {
				if (cs.moveToFirst()) {
					int dialStatus = cs.getInt(cs.getColumnIndex("dialStatus"));
					Timber.d("updateMmsByToken mDialStatus = " + dialStatus + ",dialStatus = " + mDialStatus);
					if (dialStatus == mDialStatus) {
						// The update is keyed by token alone, so it reaches every dialHistory row
						// carrying this token, not only the one for this IMSI.
						updateDialHistoryTableByToke(contentValues, token);
					} else {
						contentValues.put("token",token);
						SipPhoneUtil.saveMissedPhone(contentValues, destPhone, mIsUp,null, contentValues.getAsString("startTime"));
					}
					cs.close();
				}
			} else {
				Timber.d("updateDialHistoryByToken count = 0 ");
				contentValues.put("token",token);
				SipPhoneUtil.saveMissedPhone(contentValues, destPhone, mIsUp,null,contentValues.getAsString("startTime"));
			}
		}
	}
	/**
	 * Same flow as updateDialHistoryByToken, but the deciding test is whether the stored msgFrom
	 * equals the incoming msgFrom; an empty stored sender, a different sender or no row all go to
	 * saveMissedMms.
	 */
	public void updateMmsByToken(ContentValues contentValues, String mForm,HashMap<String, Object> msgMap, boolean mIsUp,
							   String token, String csImeiBox) {
		if (!TextUtils.isEmpty(token)) {
    		String imsi = getImsiByCsImei(csImeiBox);
			String sql = "select * from message where token = " + quote(token) + " and imsi = " + quote(imsi) + ";";
			Cursor cs = mDBHelper.querySQL(sql);
			Timber.d("updateMmsByToken count = " + cs.getCount() + ", imsi = " +
					imsi + ",token = " + token);
			if (cs.getCount() > 0) {
				if (cs.moveToFirst()) {
					String mFrom = cs.getString(cs.getColumnIndex("msgFrom"));
					Timber.d("updateMmsByToken msgFrom = " + mFrom);
					if (!TextUtils.isEmpty(mFrom)) {
						if (mFrom.equals(contentValues.getAsString("msgFrom"))) {
							updateMmsTableByToke(contentValues, token);
						} else {
							Timber.d("updateMmsByToken saveMissedMms msgFrom is not same ");
							SipPhoneUtil.saveMissedMms(contentValues, mForm,
									msgMap, token, mIsUp);
						}
					} else {
						Timber.d("updateMmsByToken saveMissedMms msgFrom is empty");
						SipPhoneUtil.saveMissedMms(contentValues, mForm,
								msgMap, token, mIsUp);
					}
					cs.close();
				}
			} else {
				Timber.d("updateMmsByToken count = 0 ");
				SipPhoneUtil.saveMissedMms(contentValues, mForm,
						msgMap, token, mIsUp);
			}
		}
    }

	/**
	 * A fresh cursor starts before the first row, so moveToNext is true exactly when at least one
	 * row matched.
	 */
	public boolean existDevice(String imei) {
		if (TextUtils.isEmpty(imei)) {
			return false;
		}
		String sql = "select * from device where imei = " + quote(imei) + ";";

		Cursor cs = mDBHelper.querySQL(sql);
		boolean exist = cs.moveToNext();
		cs.close();
		return exist;
    }
    /**
     * Matches on token only, across all cards.
     */
    public boolean existsMmsWhitToken(String token) {
    	if (TextUtils.isEmpty(token)) {
    		return false;
    	}
        String sql = "select * from message" + " where token = " + quote(token) + ";";

        Cursor cs = mDBHelper.querySQL(sql);
		boolean exist = cs.moveToNext();
		cs.close();
        return exist;
    }

    public boolean existsDialHistoryWhitToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        String sql = "select * from dialHistory" + " where token = " + quote(token) + ";";
    	Cursor cs = mDBHelper.querySQL(sql);
		boolean exist = cs.moveToNext();
		cs.close();
    	return exist;
    }
	
	/**
	 * Writes the given values into every dialHistory row whose token matches.
	 */
	public void updateDialHistoryTableByToke(ContentValues contentValues, String token) {
    	DBHelper.getInstance(mContext).updateTable("dialHistory",contentValues,"token = " + quote(token),null);
    }
    public void updateMmsTableByToke(ContentValues contentValues, String token) {
    	DBHelper.getInstance(mContext).updateTable("message",contentValues,"token = " + quote(token),null);
    }

    /**
     * A max() query returns one row even on an empty table, so the count check always passes;
     * max_token keeps 0 only when moveToFirst fails.
     */
    public int getMaxHistoryToken() {

    	int max_token = 0;
		Cursor maxTokenCursor = null;
		String sql = "select max(token) as token from dialHistory";
		maxTokenCursor = mDBHelper.querySQL(sql);
		if (maxTokenCursor.getCount() > 0) {
			if (maxTokenCursor.moveToFirst()) {
				max_token = maxTokenCursor.getInt(maxTokenCursor.getColumnIndex("token"));
			}
		}
		maxTokenCursor.close();
		Timber.d("getMaxHistoryToken token= " + max_token);
    	return max_token;
    }
    public int getMaxMmsToken() {
		int max_token = 0;
    	Cursor maxTokenCursor = null;
    	String sql = "select max(token) as token from message";
		maxTokenCursor = mDBHelper.querySQL(sql);
		if (maxTokenCursor.getCount() > 0) {
			if (maxTokenCursor.moveToFirst()) {
				max_token = maxTokenCursor.getInt(maxTokenCursor.getColumnIndex("token"));
			}
		}
		maxTokenCursor.close();
		Timber.d("getMaxMmsToken token= " + max_token);
		return max_token;
    }
	/**
	 * Returns the first matching imsi, or "" when no card has this csImei.
	 */
	public String getImsiByCsImei(String mCsImei) {
		String sql = "select imsi from cardInfo where csImei = " + quote(mCsImei);
		Cursor cs = mDBHelper.querySQL(sql);
		String imsi = "";
		if (cs.moveToFirst()){
			imsi = cs.getString(cs.getColumnIndex("imsi"));
		}
		cs.close();
		return imsi;
	}
	/**
	 * Overwrites only slotNo on cardInfo rows with this IMSI and returns DBHelper.updateTable's
	 * result.
	 */
	public long updateSimStatusInfo(String imsi,String slotNo) {
		ContentValues values = new ContentValues();

		values.put("slotNo", slotNo);

		return mDBHelper.updateTable("cardInfo", values, "imsi=" + quote(imsi), null);
	}
	public long updateSimStatusInfo(String imsi,String slotNo,String cardName){
		ContentValues values = new ContentValues();

		values.put("slotNo", slotNo);
		values.put("cardName",cardName);

		return mDBHelper.updateTable("cardInfo", values, "imsi=" + quote(imsi), null);
	}
	/**
	 * Returns 0 when no card has this IMSI, 1 when its stored slot differs from slot, and 2 when
	 * it matches; for example stored "1" with slot "1" gives 2, with slot "2" gives 1.
	 */
	public int querySimSlot(String imsi,String slot) {
		Cursor cs;
		String sql = "select slotNo from cardInfo where imsi = " + quote(imsi);
		cs = mDBHelper.querySQL(sql);
		String mSlotNo;
		if (cs != null && cs.moveToFirst()) {
			Timber.d("querySimSlot cs.getCount = " + cs.getCount() + ",slot = " + slot);
			if (cs.getCount() > 0) {
				mSlotNo = cs.getString(cs.getColumnIndex("slotNo"));
				cs.close();
				Timber.d("querySimSlot mSlotNo = " + mSlotNo + ", slot = " + slot);
				if (slot.equals(mSlotNo)) {
					return 2;
				} else {
					return 1;
				}
			}
			cs.close();
		}
		return 0;
	}
	/**
	 * Produces one map per cardInfo row in cursor order: rows whose imsi appears in simInfoList
	 * give an empty map, other rows give their imsi, cardName and slotNo. For rows A and B with
	 * only A in the list, the result is [{}, {imsi=B, …}].
	 */
	public List<HashMap<String, String>> compareSimExsit(List<SimInfo> simInfoList) {
		String mSlotNo;
		String mImsi;
		String mCardName;
		Cursor cs = null;
		boolean isExsit = false;
		List<HashMap<String, String>> simExist = new ArrayList<HashMap<String, String>>();
		String sql = "select cardName,imsi,slotNo from cardInfo";
		cs = mDBHelper.querySQL(sql);
		if (cs != null && cs.moveToFirst()) {
			Timber.d("compareSimExsit cs.getCount = " + cs.getCount());
			if (cs.getCount() > 0) {
				HashMap<String, String> simProperty;
				do {
					mCardName = cs.getString(cs.getColumnIndex("cardName"));
					mImsi = cs.getString(cs.getColumnIndex("imsi"));
					mSlotNo = cs.getString(cs.getColumnIndex("slotNo"));
					isExsit = false;
					for (SimInfo simInfo : simInfoList) {
						if (simInfo.getImsi().equals(mImsi)) {
							isExsit = true;
						}
					}
					simProperty = new HashMap<String, String>();
					if (!isExsit) {
						simProperty.put("imsi", mImsi);
						simProperty.put("cardName",mCardName);
						simProperty.put("slotNo",mSlotNo);
					}
					simExist.add(simProperty);
					Timber.d("querySimSlot cardName = " + mCardName + ", imsi = " + mImsi + ",isExist = " + isExsit);
				} while (cs.moveToNext());
			}

			cs.close();
		}
		return simExist;
	}
	/**
	 * The phase picks which cardInfo columns change; phases without a case, such as 1, write
	 * nothing and return -1.
	 */
	public long updateSimStatusInfo(SimStatusInfo simStatusInfo){
		ContentValues values = new ContentValues();

		int step = simStatusInfo.getPhase();
		String imsi = simStatusInfo.getImsi();
		long id = -1;

		// imsi is also written into the row, which leaves it unchanged because the where clause
		// matches that same IMSI.
		values.put("imsi",imsi);

		switch (step) {
			case 0:
				Timber.d("cs = " + simStatusInfo.getSimNetCsResult().getResult()
						+ ", ps = " + simStatusInfo.getSimNetPsResult().getResult()
						+ ", onLine = " + simStatusInfo.getSimNetCsResult().getResult()
				);
				values.put("cs",simStatusInfo.getSimNetCsResult().getResult());
				values.put("ps",simStatusInfo.getSimNetPsResult().getResult());
				// onLine is filled from the CS result here, which the log line above mirrors.
				values.put("onLine", simStatusInfo.getSimNetCsResult().getResult());
				values.put("corporation", simStatusInfo.getSimNetEnvResult().getOperatorName());
				values.put("csq", simStatusInfo.getSimNetEnvResult().getCsq());

				id = mDBHelper.updateTable("cardInfo", values, "imsi=" + quote(imsi), null);
				break;
			case 3:
				values.put("cs", simStatusInfo.getSimNetCsResult().getResult());
				// In this phase onLine comes from the SIM load result rather than the CS result.
				values.put("onLine", simStatusInfo.getSimLoadResult().getResult());

				id = mDBHelper.updateTable("cardInfo", values, "imsi=" + quote(imsi), null);
				break;
			case 4:
				values.put("ps", simStatusInfo.getSimNetPsResult().getResult());

				id = mDBHelper.updateTable("cardInfo", values, "imsi=" + quote(imsi), null);
				break;
			case 2:
				values.put("corporation", simStatusInfo.getSimNetEnvResult().getOperatorName());
				values.put("csq", simStatusInfo.getSimNetEnvResult().getCsq());

				id = mDBHelper.updateTable("cardInfo", values, "imsi=" + quote(imsi), null);
				break;
			default:
				break;
		}

		return id;
	}
	/**
	 * Always writes the full set that phase 0 writes in updateSimStatusInfo, with no phase check.
	 */
	public long updateSimStatusInfoStorage(SimStatusInfoStorage simStatusInfo){
		ContentValues values = new ContentValues();
		String imsi = simStatusInfo.getImsi();

		values.put("imsi",imsi);

		Timber.d("cs = " + simStatusInfo.getSimNetCsResult().getResult()
					+ ", ps = " + simStatusInfo.getSimNetPsResult().getResult()
					+ ", onLine = " + simStatusInfo.getSimNetCsResult().getResult()
			);
		values.put("cs",simStatusInfo.getSimNetCsResult().getResult());
		values.put("ps",simStatusInfo.getSimNetPsResult().getResult());
		values.put("onLine", simStatusInfo.getSimNetCsResult().getResult());
		values.put("corporation", simStatusInfo.getSimNetEnvResult().getOperatorName());
		values.put("csq", simStatusInfo.getSimNetEnvResult().getCsq());

		return mDBHelper.updateTable("cardInfo", values, "imsi=" + quote(imsi), null);
	}
	/**
	 * The three getDevSip lookups differ only in the cardInfo column matched; each returns the
	 * first sipCode found, or "".
	 */
	public String getDevSipByCsImei(String mCsImei) {
		String sql = "select sipCode from cardInfo where csImei = " + quote(mCsImei);
		Cursor cs = mDBHelper.querySQL(sql);
		Timber.d("getDevSipByCsImei imei = " + mCsImei);

		if (cs.moveToFirst()) {
			Timber.d("getDevSipByCsImei sipcode = " + cs.getString(cs.getColumnIndex("sipCode")));
			String sipCode = cs.getString(cs.getColumnIndex("sipCode"));
			cs.close();
			return sipCode;
		}
		cs.close();
		return "";
	}
	public String getDevSipByImei(String mImei) {
		String sql = "select sipCode from cardInfo where imei = " + quote(mImei);
		Cursor cs = mDBHelper.querySQL(sql);
		Timber.d("getDevSipByImei imei = " + mImei);

		if (cs.moveToFirst()) {
			Timber.d("getDevSipByImei sipcode = " + cs.getString(cs.getColumnIndex("sipCode")));
			String sipCode = cs.getString(cs.getColumnIndex("sipCode"));
			cs.close();
			return sipCode;
		}
		cs.close();
		return "";
	}
	public String getDevSipByImsi(String imsi) {
		String sql = "select sipCode from cardInfo where imsi = " + quote(imsi);
		Cursor cs = mDBHelper.querySQL(sql);
		Timber.d("getDevSipByImsi imsi = " + imsi);

		if (cs.moveToFirst()) {
			Timber.d("getDevSipByImsi sipcode = " + cs.getString(cs.getColumnIndex("sipCode")));
			String sipCode = cs.getString(cs.getColumnIndex("sipCode"));
			cs.close();
			return sipCode;
		}
		cs.close();
		return "";
	}

	/**
	 * Returns the first matching card's imei, or "" when none matches.
	 */
	public String getImeiByImsi(String imsi) {
		String sql = "select imei from cardInfo where imsi = " + quote(imsi);
		Cursor cs = mDBHelper.querySQL(sql);
		Timber.d("getImeiByImsi imsi = " + imsi);

		String mImei = "";
		if (cs.moveToFirst()) {
			Timber.d("getImeiByImsi imei = " + cs.getString(cs.getColumnIndex("imei")));
			mImei = cs.getString(cs.getColumnIndex("imei"));
		}
		cs.close();
		return mImei;
	}

	public void updateWhenNoCardName(final List<Map<String, String>> list) {
		SingleThreadPool.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	/**
	 * Fills empty or null cardName cells in table using the IMSI-to-name pairs in list, then posts
	 * a reload event for message or dialHistory. The table name is concatenated without quoting,
	 * so only fixed table names should reach it; any exception is printed and the method returns.
	 */
	private void updateWhenNoCardName(List<Map<String, String>> list, String table) {
		if (list.isEmpty()) {
			return;
		}
		try {
			String sql = "select imsi from " + table + " where cardName='' or cardName is null";
			Cursor cursor = mDBHelper.querySQL(sql);
			if (cursor != null) {
				List<String> imsiList = new ArrayList<>();
				// Collects each distinct non-empty IMSI once, even when several rows share it.
				while (cursor.moveToNext()) {
					String imsi = cursor.getString(cursor.getColumnIndex("imsi"));
					if (!TextUtils.isEmpty(imsi)) {
						if (!imsiList.contains(imsi)) {
							imsiList.add(imsi);
						}
					}
				}
				if (imsiList.isEmpty()) {
					return;
				}
				List<ContentValues> contentValuesList = new ArrayList<>();
				List<String> wheres = new ArrayList<>();
				for (String sim : imsiList) {
					String cardName = "";
					// Takes the cardName of the first list entry whose imsi matches; later entries
					// for the same IMSI are ignored.
					for (int i = 0, size = list.size(); i < size; i ++) {
						if (sim.equals(list.get(i).get("imsi"))) {
							cardName = list.get(i).get("cardName");
							break;
						}
					}
					// An IMSI with no entry or an empty name is skipped. For rows X, X, Y and list
					// [{imsi=X, cardName=Work}], one update sets cardName to Work where imsi is X,
					// and Y stays unnamed.
					if (!TextUtils.isEmpty(cardName)) {
						ContentValues contentValues = new ContentValues();
						contentValues.put("cardName", cardName);
						contentValuesList.add(contentValues);
						wheres.add("imsi=" + quote(sim));
					}
				}
				if (contentValuesList.isEmpty()) {
					return;
				}
				// contentValuesList and wheres are filled together, so index i of one pairs with
				// index i of the other.
				mDBHelper.updateTableArray(table, contentValuesList, wheres, null);
				// Listeners are notified only after the batch update, so they reload the new
				// names; other table names post nothing.
				if ("message".equals(table)) {
					EventBusUtil.post(new FireGlobalEvent("kNotifi_EditMsg"));
				} else if ("dialHistory".equals(table)) {
					EventBusUtil.post(new FireGlobalEvent("kNotifi_call_reload"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
