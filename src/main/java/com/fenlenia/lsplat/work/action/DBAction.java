/*
 * Keeps the app's local SQLite records behind one shared instance: the login history and saved
 * accounts, the devices last played in each play mode, local photos and recordings, AI face
 * captures, and one row of mobile-data use per day. Each method asks the platform's SQLite helper
 * for the writable database again, then writes ContentValues or bound arguments. Queries map
 * cursor columns onto model objects by position. The play cache stores each device as
 * Java-serialized bytes under its list position. The flow row keeps baseline counters so that the
 * day's usage survives a counter reset.
 */
package com.fenlenia.lsplat.work.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.Flow;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.fenlenia.lsplat.work.mode.LoginAccountInfo;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.utils.TrafficLimitValue;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the app's local tables (see SQLiteHelper). Values always go in as parameters.
 */
public class DBAction {
    /**
     * Created eagerly and holds no state of its own, so every caller shares the same database
     * access through it.
     */
    private static final DBAction INSTANCE = new DBAction();

    public static DBAction getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched on every call rather than cached, so each method works on the helper's current
     * writable database.
     */
    private SQLiteDatabase db() {
        return BitdogInterface.getInstance().getSQLiteHelper().getWritableDatabase();
    }

    // ---- login records: the login history and the accounts saved on this phone ----

    /** Saves (or refreshes) the record of a successful login; the newest comes first later. */
    public void saveLoginRecord(String account, String password, String userId) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("user_id", userId);
        // Epoch milliseconds. Both history queries sort on this column newest first, so a fresh
        // login moves its account to the top.
        values.put("login_time", System.currentTimeMillis());
        // CONFLICT_REPLACE removes any row that clashes on a unique or primary key and inserts
        // this one. A repeat login therefore refreshes the row instead of failing when the table
        // keys on account.
        db().insertWithOnConflict("login_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteLoginRecord(String account) {
        db().delete("login_record", "account = ?", new String[]{account});
    }

    /** Forgets the saved password of an account, keeping it in the history. */
    public void clearLoginPassword(String account) {
        ContentValues values = new ContentValues();
        // The empty string is the marker that queryLoginAccounts filters out. queryLoginRecords
        // still lists the row, with an empty password.
        values.put("password", "");
        db().update("login_record", values, "account = ?", new String[]{account});
    }

    public List<LoginRecord> queryLoginRecords() {
        List<LoginRecord> list = new ArrayList<>();
        // Columns are read by index in SELECT order: 0 is account and 1 is password. user_id is
        // not read here.
        try (Cursor c = db().rawQuery("SELECT account, password FROM login_record ORDER BY login_time DESC", null)) {
            while (c.moveToNext()) {
                LoginRecord record = new LoginRecord();
                record.setAccount(c.getString(0));
                record.setPassword(c.getString(1));
                list.add(record);
            }
        }
        return list;
    }

    /** Accounts that signed in on this phone with their password kept, so they can be switched to. */
    public List<LoginAccountInfo> queryLoginAccounts() {
        List<LoginAccountInfo> list = new ArrayList<>();
        // The bound empty string drops accounts whose password was cleared. A NULL password also
        // fails the SQL <> test, so such rows are left out too.
        try (Cursor c = db().rawQuery("SELECT account, password, user_id FROM login_record WHERE password <> ?"
                + " ORDER BY login_time DESC", new String[]{""})) {
            while (c.moveToNext()) {
                LoginAccountInfo info = new LoginAccountInfo();
                info.setAccount(c.getString(0));
                info.setPassword(c.getString(1));
                info.setUserId(c.getString(2));
                list.add(info);
            }
        }
        return list;
    }

    // ---- play cache: the devices last played in each play mode ----

    public void insertPlayCache(List<EqupInfo> devices) {
        // An empty or null list returns before the transaction starts, so the stored devices of
        // every mode stay as they were.
        if (devices == null || devices.isEmpty())
            return;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The first device's play mode decides which mode's rows are replaced. Every device in
            // the list is stored under that mode, whatever its own value.
            int playMode = devices.get(0).getPlayMode();
            // Delete and inserts share one transaction. If serializing any device throws, the
            // catch logs it and setTransactionSuccessful is skipped. endTransaction then rolls
            // back, and the old cache of that mode survives whole.
            db.delete("play_cache", "play_mode = ?", new String[]{String.valueOf(playMode)});
            for (int i = 0; i < devices.size(); i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    // Java serialization needs EqupInfo and every object it references to be
                    // Serializable. Otherwise NotSerializableException aborts the whole batch
                    // through the catch below.
                    out.writeObject(devices.get(i));
                }
                ContentValues values = new ContentValues();
                values.put("play_mode", playMode);
                // The list index is stored so queryPlayCache can sort on it. Three devices are
                // saved as 0, 1 and 2 and come back in that order.
                values.put("position", i);
                values.put("device", bytes.toByteArray());
                db.insert("play_cache", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            KLog.getInstance().e("insertPlayCache failed %s", e).print();
        } finally {
            db.endTransaction();
        }
    }

    public List<EqupInfo> queryPlayCache(int playMode) {
        List<EqupInfo> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT device FROM play_cache WHERE play_mode = ? ORDER BY position",
                new String[]{String.valueOf(playMode)})) {
            while (c.moveToNext()) {
                // A blob that fails to deserialize is logged and skipped. The returned list can
                // then be shorter than what was stored, while the remaining devices keep their
                // order.
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)))) {
                    list.add((EqupInfo) in.readObject());
                } catch (Exception e) {
                    KLog.getInstance().e("queryPlayCache bad row %s", e).print();
                }
            }
        }
        return list;
    }

    // ---- device media: local photos (tag 1) and recordings (tag 2) ----

    public void insertDeviceMedia(ImageInfo info) {
        ContentValues values = new ContentValues();
        values.put("path", info.getPath());
        values.put("file_name", info.getFileName());
        values.put("tag", info.getTag());
        values.put("d_id", info.getdId());
        values.put("d_name", info.getdName());
        values.put("channel", info.getChannel());
        values.put("play_mode", info.getPlayMode());
        values.put("player_id", info.getPlayerId());
        // A time of 0 counts as unset and becomes the current epoch milliseconds. Every row then
        // has a real value for queryDeviceMedia's newest-first sort.
        values.put("time", info.getTime() != 0 ? info.getTime() : System.currentTimeMillis());
        values.put("curr_user", info.getCurrUser());
        db().insert("device_media", null, values);
    }

    public void deleteDeviceMedia(String path, String fileName) {
        // Both path and file name must match. Every row with that pair is removed, duplicates
        // included.
        db().delete("device_media", "path = ? AND file_name = ?", new String[]{path, fileName});
    }

    public List<ImageInfo> queryDeviceMedia() {
        List<ImageInfo> list = new ArrayList<>();
        // The getters below read columns by index in this SELECT order (0 path through 9
        // curr_user). A column added here shifts every later index.
        try (Cursor c = db().rawQuery("SELECT path, file_name, tag, d_id, d_name, channel, play_mode, player_id, time,"
                + " curr_user FROM device_media ORDER BY time DESC", null)) {
            while (c.moveToNext()) {
                ImageInfo info = new ImageInfo();
                info.setPath(c.getString(0));
                info.setFileName(c.getString(1));
                info.setTag(c.getInt(2));
                info.setdId(c.getString(3));
                info.setdName(c.getString(4));
                info.setChannel(c.getString(5));
                info.setPlayMode(c.getInt(6));
                info.setPlayerId(c.getInt(7));
                info.setTime(c.getLong(8));
                info.setCurrUser(c.getString(9));
                list.add(info);
            }
        }
        return list;
    }

    // ---- AI face captures ----

    public void insertFaceAttr(FaceAttrInfo info) {
        // A null capture is ignored instead of inserting an empty row.
        if (info == null)
            return;
        ContentValues values = new ContentValues();
        values.put("type", info.getType());
        values.put("name", info.getName());
        values.put("age", info.getAge());
        values.put("sex", info.getSex());
        values.put("eyeocc", info.getEyeocc());
        values.put("headwear", info.getHeadwear());
        values.put("similarity", info.getSimilarity());
        values.put("time", info.getTime());
        values.put("capture_pic", info.getCapturePicName());
        values.put("compare_cap_pic", info.getCompareCapPicName());
        values.put("compare_lib_pic", info.getCompareLibPicName());
        db().insert("face_attr", null, values);
    }

    /** The oldest capture first (as a one-item list), so the caller can free its pictures. */
    public List<FaceAttrInfo> queryMinIdFaceInfo() {
        // Sorting by ascending id with LIMIT 1 picks the row with the smallest id. An empty table
        // gives an empty list, not null.
        return queryFaceAttr("ORDER BY id LIMIT 1");
    }

    public void deleteFaceAttrInfo(FaceAttrInfo info) {
        // Rows are matched by time plus both picture names, since the objects read back carry no
        // id. IFNULL on the columns and nonNull on the arguments both turn null into the empty
        // string, so a missing name still matches.
        db().delete("face_attr", "time = ? AND IFNULL(capture_pic, '') = ? AND IFNULL(compare_cap_pic, '') = ?",
                new String[]{String.valueOf(info.getTime()), nonNull(info.getCapturePicName()),
                        nonNull(info.getCompareCapPicName())});
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // ---- mobile-data flow of the day ----

    /**
     * Counts today's mobile bytes from the phone's counters (kept from the first call of the day)
     * and answers them with the reminder limit. While on mobile data (bit 2 of netType) with the
     * reminder switched on, each time the day's bytes pass the limit counts one more reminder. The
     * answer carries the reminders counted before this call: the caller reminds while fewer than
     * three were.
     */
    public Flow updateFlowData(int netType) {
        // The local date as an eight-digit yyyyMMdd key gives one flow row per calendar day. The
        // first call of a new day finds no row and starts fresh.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // TrafficStats returns UNSUPPORTED (-1) when mobile counters are unavailable. Clamping it
        // to 0 keeps the baselines and differences from going negative.
        long rxNow = Math.max(0, TrafficStats.getMobileRxBytes());
        long txNow = Math.max(0, TrafficStats.getMobileTxBytes());
        SQLiteDatabase db = db();
        // With no row for today, the baselines are the current counters and usage is zero. The
        // first call of a day therefore reports 0 bytes.
        long baseRx = rxNow, baseTx = txNow, rx = 0, tx = 0;
        int tips = 0;
        try (Cursor c = db.rawQuery("SELECT base_rx, base_tx, rx, tx, tips_size FROM flow WHERE day = ?", new String[]{day})) {
            if (c.moveToFirst()) {
                baseRx = c.getLong(0);
                baseTx = c.getLong(1);
                rx = c.getLong(2);
                tx = c.getLong(3);
                tips = c.getInt(4);
            }
        }
        // Counters restart with the phone: count on from the old totals.
        if (rxNow < baseRx || txNow < baseTx) {
            // Example: the stored baseRx is 5000 and rx is 3000, and after a reboot rxNow reads
            // 200. baseRx becomes 200 − 3000 = −2800, so rx below is 200 + 2800 = 3000. The day's
            // total carries on from there.
            baseRx = rxNow - rx;
            baseTx = txNow - tx;
        }
        // This is the day's total as of the previous call. It lets the check below count a
        // reminder only on the call where the total crosses the limit.
        long before = rx + tx;
        rx = rxNow - baseRx;
        tx = txNow - baseTx;
        long max = TrafficLimitValue.getMaxBytes(BitdogInterface.getInstance().getApplicationContext());
        Flow flow = new Flow();
        flow.setMobile_RxBytes(rx);
        flow.setMobile_TxBytes(tx);
        flow.setMax_Bytes(max);
        flow.setTips_size(tips);
        // Example: the limit is 100 MB, the previous total was 95 MB and the total is now 102 MB,
        // with netType 2 or 3. The total crossed the limit on this call, so tips goes from 0 to 1.
        // The next call has before above the limit and adds nothing. Any cached flag other than
        // close_flow_tips keeps counting on, the default open_flow_tips included.
        if ((netType & 2) != 0 && rx + tx > max && before <= max
                && !"close_flow_tips".equals(StringCache.getInstance().queryCache("flow_tips_key", "open_flow_tips")))
            tips++;
        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("base_rx", baseRx);
        values.put("base_tx", baseTx);
        values.put("rx", rx);
        values.put("tx", tx);
        values.put("tips_size", tips);
        // The row is written back on every call, so the baselines, the byte counts and any
        // incremented tips carry over to the next call.
        db.insertWithOnConflict("flow", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return flow;
    }

    /** Every kept AI face capture, newest first (the AI-face tab of ImageActivity). */
    public List<FaceAttrInfo> queryFaceAttrInfos() {
        // Descending id puts the captures with the highest ids first.
        return queryFaceAttr("ORDER BY id DESC");
    }

    /** The face captures in the given order (a fixed clause of this class, no values). */
    private List<FaceAttrInfo> queryFaceAttr(String order) {
        List<FaceAttrInfo> list = new ArrayList<>();
        // The eleven columns map by index onto the FaceAttrInfo setters below, 0 type through 10
        // compare_lib_pic. The order clause is appended straight after the table name.
        try (Cursor c = db().rawQuery("SELECT type, name, age, sex, eyeocc, headwear, similarity, time, capture_pic,"
                + " compare_cap_pic, compare_lib_pic FROM face_attr " + order, null)) {
            while (c.moveToNext()) {
                FaceAttrInfo info = new FaceAttrInfo();
                info.setType(c.getString(0));
                info.setName(c.getString(1));
                info.setAge(c.getInt(2));
                info.setSex(c.getInt(3));
                info.setEyeocc(c.getInt(4));
                info.setHeadwear(c.getInt(5));
                info.setSimilarity(c.getInt(6));
                info.setTime(c.getLong(7));
                info.setCapturePicName(c.getString(8));
                info.setCompareCapPicName(c.getString(9));
                info.setCompareLibPicName(c.getString(10));
                list.add(info);
            }
        }
        return list;
    }
}
