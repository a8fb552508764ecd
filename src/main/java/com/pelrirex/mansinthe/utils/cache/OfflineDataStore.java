/*
 * Keeps the app's local SQLite data through greenDAO: one shared DaoMaster and DaoSession, created
 * lazily, and a singleton that takes its DAOs from that session. It holds two kinds of data. Typed
 * tables (cities, scenic spots, notices, chats, counselor events and their images) are read with
 * QueryBuilder or raw SQL. OfflineObject rows act as a key-value cache, each holding a serialized
 * object under a name. getInstance must run before any instance method, because the DAO fields are
 * set there. The OfflineObject writes and deletes that end in Async run on new threads, so a read
 * straight after one may still see the old state.
 */
package com.pelrirex.mansinthe.utils.cache;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.db.Chat;
import com.pelrirex.mansinthe.db.ChatDao;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.db.CityDao;
import com.pelrirex.mansinthe.db.CounselorEvent;
import com.pelrirex.mansinthe.db.CounselorEventDao;
import com.pelrirex.mansinthe.db.CounselorEventImg;
import com.pelrirex.mansinthe.db.CounselorEventImgDao;
import com.pelrirex.mansinthe.db.DaoMaster;
import com.pelrirex.mansinthe.db.DaoSession;
import com.pelrirex.mansinthe.db.Notice;
import com.pelrirex.mansinthe.db.NoticeDao;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.db.OfflineObjectDao;
import com.pelrirex.mansinthe.db.Scenic;
import com.pelrirex.mansinthe.db.ScenicDao;
import com.pelrirex.mansinthe.model.CounselorDetail;
import com.pelrirex.mansinthe.model.mycounselor.CounselorEventSection;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.SerializationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OfflineDataStore {

    // Logging is disabled.
    private static void log(String log) {
    }

    /**
     * Static and shared across the process; built once by getDaoMaster, so every session uses the
     * same "offline_db" database.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;


    /**
     * Each DAO field is set only inside getInstance and is null until then.
     */
    private CityDao cityDao;
    private ScenicDao scenicDao;
    private NoticeDao noticeDao;
    private ChatDao chatDao;
    private OfflineObjectDao offlineObjectDao;
    private CounselorEventDao counselorEventDao;
    private CounselorEventImgDao counselorEventImgDao;

    /**
     * On the first call this opens the database through OfflineDbHelper, which seeds it from
     * assets if needed. Later calls ignore the context and return the same master.
     */
    public static DaoMaster getDaoMaster(Context context) {
        log("getDaoMaster");
        if (daoMaster == null) {
            OfflineDbHelper helper = new OfflineDbHelper(context, "offline_db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * Makes sure the master exists, then creates one session that all later callers share.
     */
    public static DaoSession getDaoSession(Context context) {
        log("getDaoSession");
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    private static OfflineDataStore instance;

    /**
     * The first call creates the singleton and copies each DAO from the shared session; later
     * calls return it without using the context. The application context is stored instead of the
     * caller's, so a short-lived context passed in is not held.
     */
    public static OfflineDataStore getInstance(Context context) {

        if (instance == null) {
            instance = new OfflineDataStore();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            DaoSession daoSession = getDaoSession(appContext);
            instance.cityDao = daoSession.getCityDao();
            instance.scenicDao = daoSession.getScenicDao();
            instance.noticeDao = daoSession.getNoticeDao();
            instance.chatDao = daoSession.getChatDao();
            instance.offlineObjectDao = daoSession.getOfflineObjectDao();
            instance.counselorEventDao = daoSession.getCounselorEventDao();
            instance.counselorEventImgDao = daoSession.getCounselorEventImgDao();
        }

        return instance;
    }

    private OfflineDataStore() {
    }

    /**
     * Set only once, from the first context passed to getInstance.
     */
    private static Context appContext;

    /**
     * Reads the list written by saveCounselorEvents. A missing entry or a failed deserialization
     * gives an empty list, never null.
     */
    public List<CounselorEventSection> getCounselorEvents(String keyword) {
        List<CounselorEventSection> counselorEventSections = new ArrayList<>();
        // The key joins a prefix, the current user's uid and the keyword: uid "42" with keyword
        // "a" gives "counselor_event_42a".
        OfflineObject offlineObject = getOfflineObject("counselor_event_" + MyApplication.getUser().getUid() + keyword);
        if (offlineObject != null) {
            try {
                counselorEventSections.addAll((List<CounselorEventSection>) SerializationUtils.deserialize(offlineObject.getValue()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return counselorEventSections;
    }

    /**
     * Uses the same key as getCounselorEvents, but the write runs on a background thread, so a
     * read right after may still return the earlier list.
     */
    public void saveCounselorEvents(List<CounselorEventSection> counselorEventSections, String keyword) {
        saveObject(counselorEventSections, "counselor_event_" + MyApplication.getUser().getUid() + keyword);
    }

    /**
     * Counts the current user's events for counselor cuid with Time >= minTime, and also Time <
     * maxTime unless maxTime is empty or "0". The filter is built the same way as in
     * loadCounselorEvents, so the two agree.
     */
    public long countCounselorEvents(String cuid, String maxTime, String minTime) {
        QueryBuilder<CounselorEvent> qb = counselorEventDao.queryBuilder();
        if (!TextUtils.isEmpty(maxTime) && !maxTime.equals("0")) {
            qb.where(CounselorEventDao.Properties.Uid.eq((Object) MyApplication.getUser().getUid()), new WhereCondition[]{CounselorEventDao.Properties.CUid.eq((Object) cuid), CounselorEventDao.Properties.Time.ge(minTime), CounselorEventDao.Properties.Time.lt(maxTime)});
        } else {
            qb.where(CounselorEventDao.Properties.Uid.eq((Object) MyApplication.getUser().getUid()), new WhereCondition[]{CounselorEventDao.Properties.CUid.eq((Object) cuid), CounselorEventDao.Properties.Time.ge(minTime)});
        }
        return qb.count();
    }

    public interface CounselorEventsCallback {
        void onCounselorEventsLoaded(int count, List<CounselorEvent> counselorEventList);
    }

    /**
     * Uses the same filter as countCounselorEvents, newest Time first, and calls the callback
     * synchronously on the calling thread before returning. count is the total number of matches,
     * not the size of the page; page is zero-based with 10 rows per page, so page 2 gets rows
     * 20–29.
     */
    public void loadCounselorEvents(String cuid, int page, String maxTime, String minTime, CounselorEventsCallback callback) {
        QueryBuilder<CounselorEvent> qb = counselorEventDao.queryBuilder();
        if (!TextUtils.isEmpty(maxTime) && !maxTime.equals("0")) {
            qb.where(CounselorEventDao.Properties.Uid.eq((Object) MyApplication.getUser().getUid()), new WhereCondition[]{CounselorEventDao.Properties.CUid.eq((Object) cuid), CounselorEventDao.Properties.Time.ge(minTime), CounselorEventDao.Properties.Time.lt(maxTime)});
        } else {
            qb.where(CounselorEventDao.Properties.Uid.eq((Object) MyApplication.getUser().getUid()), new WhereCondition[]{CounselorEventDao.Properties.CUid.eq((Object) cuid), CounselorEventDao.Properties.Time.ge(minTime)});
        }
        qb.orderDesc(CounselorEventDao.Properties.Time);
        int count = qb.list().size();
        log("getCounselorEvent total = " + count + " page = " + page + " before = " + maxTime + " since = " + minTime);
        // limit and offset change the builder itself, so they must come after the unbounded list()
        // above; otherwise the total would be capped at 10.
        qb.limit(10);
        qb.offset(page * 10);
        callback.onCounselorEventsLoaded(count, qb.list());
    }


    /**
     * Returns the Url of each image row whose Pid equals the given event id, in query order; the
     * list is empty when there are none.
     */
    public List<String> getCounselorEventImgUrls(String pid) {
        List<String> imgs = new ArrayList<>();
        QueryBuilder<CounselorEventImg> qb = counselorEventImgDao.queryBuilder();
        qb.where(CounselorEventImgDao.Properties.Pid.eq((Object) pid));
        List<CounselorEventImg> imageList = qb.list();
        int size = imageList.size();
        for (int i = 0; i < size; ++i) {
            imgs.add(imageList.get(i).getUrl());
        }
        return imgs;
    }

    /**
     * A null or empty array loads every city; otherwise a city matches if its zone id equals any
     * one of the given ids. greenDAO's or() takes two fixed conditions plus a varargs array, so
     * the ids are split that way.
     */
    public List<City> getCitiesByZoneIds(String[] zone_ids) {
        List<City> cityList;
        log("getCitiesByZoneIDs zone_ids = " + (zone_ids != null ? zone_ids.length : 0));

        QueryBuilder<City> qb = cityDao.queryBuilder();

        if (zone_ids != null) {
            int length = zone_ids.length;
            if (length == 0) {
                cityList = cityDao.loadAll();
            } else {
                if (length > 2) {
                    // With ids {a, b, c, d}, a and b become the two fixed conditions, and this
                    // array has length 2 and holds c and d.
                    WhereCondition[] conditions = new WhereCondition[length - 2];
                    for (int i = 2; i < length; ++i) {
                        conditions[i - 2] = CityDao.Properties.Zone_id.eq((Object) zone_ids[i]);
                    }

                    qb.where(qb.or(CityDao.Properties.Zone_id.eq((Object) zone_ids[0]), CityDao.Properties.Zone_id.eq((Object) zone_ids[1]), conditions));
                } else if (length == 2) {
                    qb.where(qb.or(CityDao.Properties.Zone_id.eq((Object) zone_ids[0]), CityDao.Properties.Zone_id.eq((Object) zone_ids[1]), new WhereCondition[0]));
                } else if (length == 1) {
                    qb.where(CityDao.Properties.Zone_id.eq((Object) zone_ids[0]));
                }

                cityList = qb.list();
            }
        } else {
            cityList = cityDao.loadAll();
        }

        return cityList;
    }

    public List<City> searchCitiesByName(String name) {
        // Returns null, not an empty list, when name is null or empty. Otherwise it returns exact
        // matches on Cn, in ascending zone-id order.
        List<City> cities = null;
        if (!TextUtils.isEmpty(name)) {
            QueryBuilder<City> qb = cityDao.queryBuilder();
            qb.where(CityDao.Properties.Cn.eq((Object) name));
            qb.orderAsc(CityDao.Properties.Zone_id);
            cities = qb.list();
        }
        return cities;
    }

    /**
     * First looks for cities whose name contains the keyword. Only when none match does it take up
     * to ten scenic spots whose title contains the keyword, most hits first, and map each one to
     * its city. The city name gets the scenic title appended in full-width parentheses. One entry
     * is added for each scenic spot whose derived city exists; the changed name is not written
     * back to the table.
     */
    public List<City> searchCitiesAndScenics(String keyword) {
        List<City> cities = new ArrayList();
        List<Scenic> scenics = new ArrayList<>();
        QueryBuilder qb = cityDao.queryBuilder();
        qb.where(CityDao.Properties.Cn.like("%" + keyword + "%"));
        cities.addAll(qb.list());
        if (cities.size() == 0) {
            qb = scenicDao.queryBuilder();
            qb.where(ScenicDao.Properties.Title.like("%" + keyword + "%"));
            qb.orderDesc(ScenicDao.Properties.Hits);
            qb.limit(10);
            scenics.addAll(qb.list());
            int size = scenics.size();
            log("scenics size = " + size);
            for (int i = 0; i < size; ++i) {
                log("scenics.get(i).getZone_id() =  i = " + i + "  zone_id=" + scenics.get(i).getZone_id());
                qb = cityDao.queryBuilder();
                String zone_id = scenics.get(i).getZone_id();
                // Swaps the last two characters of the scenic zone id for "00" to get the city's
                // zone id, e.g. "310105" becomes "310100".
                zone_id = zone_id.substring(0, zone_id.length() - 2) + "00";
                qb.where(CityDao.Properties.Zone_id.eq((Object) zone_id));

                List<City> tempCities = qb.list();

                if (tempCities.size() > 0) {
                    City cityWithScenic = tempCities.get(0);

                    cityWithScenic.setCn(cityWithScenic.getCn() + "（" + scenics.get(i).getTitle() + "）");
                    cities.add(cityWithScenic);
                }
            }
        }
        return cities;
    }

    /**
     * Scenic spots of one city, most visited first.
     */
    public List<Scenic> getScenics(String zoneId) {
        QueryBuilder<Scenic> qb = scenicDao.queryBuilder();
        qb.where(ScenicDao.Properties.Zone_id.eq(zoneId));
        qb.orderDesc(ScenicDao.Properties.Hits);
        return qb.list();
    }

    /**
     * Leaves out cities with an empty Letter and sorts the rest by Letter, ascending.
     */
    public List<City> getAllCitiesSortedByLetter() {
        QueryBuilder<City> qb = cityDao.queryBuilder();
        qb.where(CityDao.Properties.Letter.notEq(""));
        qb.orderAsc(CityDao.Properties.Letter);
        return qb.list();
    }

    /**
     * Builds City objects that are not saved, pairing names[i] with zoneIds[i], all with the same
     * rank. zoneIds must be at least as long as names.
     */
    public List<City> buildCities(String[] names, String[] zoneIds, int rank) {
        List<City> cities = new ArrayList<>();
        int length = names.length;
        for (int i = 0; i < length; ++i) {
            City city = new City();
            city.setCn(names[i]);
            city.setRank(rank);
            city.setZoneId(zoneIds[i]);
            cities.add(city);
        }
        return cities;
    }

    /**
     * Serializes and upserts on a new thread. Because the log method does nothing, an IOException
     * only reaches printStackTrace, and the caller gets no result.
     */
    public void insertOrReplaceObjectAsync(final Object object, final String name, final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("insertOrReplaceObjectThread db_size = " + insertOrReplaceObject(object, name, tag) + " name = " + name);
                } catch (IOException e) {
                    log("e = " + e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * An empty tag leaves any existing row's tag as it was; see insertOrReplaceObject.
     */
    public void saveObject(Object object, String objectName) {
        insertOrReplaceObjectAsync(object, objectName, "");
    }

    /**
     * Looks up the entry by name and deletes it on a new thread; does nothing when it is absent.
     */
    public void deleteObjectAsync(final String objectName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OfflineObject offlineObject = getOfflineObject(objectName);
                if (offlineObject != null) {
                    offlineObjectDao.delete(offlineObject);
                }
            }
        }).start();
    }

    /**
     * Removes every OfflineObject row on a new thread.
     */
    public void clearOfflineObjectsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                offlineObjectDao.deleteAll();
            }
        }).start();
    }

    /**
     * Upserts by name on the caller's thread. An existing row is reused so its key stays the same;
     * otherwise a new row is made. The value is replaced with the serialized bytes, and CreateTime
     * is reset to now, which restarts the freshness window checked by getOfflineObjectStatus. The
     * tag changes only when it is non-empty. Returns the row id from insertOrReplace.
     */
    public long insertOrReplaceObject(Object object, String name, String tag) throws IOException {
        OfflineObject offlineObject = getOfflineObject(name);
        if (offlineObject == null) {
            offlineObject = new OfflineObject();
            offlineObject.setName(name);
        }

        offlineObject.setValue(SerializationUtils.serialize(object));

        if (!TextUtils.isEmpty(tag)) {
            offlineObject.setTag(tag);
        }

        offlineObject.setCreateTime(System.currentTimeMillis());
        return offlineObjectDao.insertOrReplace(offlineObject);
    }


    /**
     * The key is "cd_" + cUid + "_" + uid when a user is present, otherwise "cd_" + cUid; cUid "7"
     * with uid "42" gives "cd_7_42". It changes the binding of the cached CounselorDetail and
     * writes it back synchronously, which also resets its CreateTime. Nothing happens when no
     * entry is cached.
     */
    public void updateCounselorDetailBinding(String cUid, String binding) {
        String name = MyApplication.getUser() != null ? "cd_" + cUid + "_" + MyApplication.getUser().getUid() : "cd_" + cUid;
        OfflineObject offlineObject = getOfflineObject(name);
        if (offlineObject != null) {
            log("offlineObject");
            try {
                CounselorDetail counselorDetail = (CounselorDetail) SerializationUtils.deserialize(offlineObject.getValue());
                counselorDetail.getData().setBinding(binding);
                insertOrReplaceObject(counselorDetail, name, "");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tags the notice with uid, copies St into St_local, then upserts by the DAO key and returns
     * the row id.
     */
    public long insertNotice(Notice notice, String uid) {

        notice.setUid(uid);
        notice.setSt_local(notice.getSt());
        return noticeDao.insertOrReplace(notice);
    }

    /**
     * Copies St into St_local, then upserts by the DAO key.
     */
    public long insertChat(Chat chat) {
        chat.setSt_local(chat.getSt());
        return chatDao.insertOrReplace(chat);
    }

    /**
     * Upserts by the Id column: chatExists checks for a row with that Id, updateChat rewrites it,
     * and insertChatRow adds a new row otherwise.
     */
    public void saveChat(Chat chat) {
        chat.setSt_local(chat.getSt());
        if (chatExists(chat)) {
            updateChat(chat);
        } else {
            insertChatRow(chat);
        }
    }

    /**
     * Rewrites the listed columns of every row with a matching Id. Id_local and Number are not in
     * the SET list, so they keep their stored values.
     */
    public void updateChat(Chat chat) {
        String updateSql = "update chat set "
                + ChatDao.Properties.St_local.columnName + "=?,"
                + ChatDao.Properties.Ct.columnName + "=?,"
                + ChatDao.Properties.Cuid.columnName + "=?,"
                + ChatDao.Properties.Fr.columnName + "=?,"
                + ChatDao.Properties.Img.columnName + "=?,"
                + ChatDao.Properties.Link.columnName + "=?,"
                + ChatDao.Properties.Linkt.columnName + "=?,"
                + ChatDao.Properties.Mt.columnName + "=?,"
                + ChatDao.Properties.Mty.columnName + "=?,"
                + ChatDao.Properties.Mtyt.columnName + "=?,"
                + ChatDao.Properties.Tuid.columnName + "=?,"
                + ChatDao.Properties.St.columnName + "=?,"
                + ChatDao.Properties.Time.columnName + "=?"
                + " where " + ChatDao.Properties.Id.columnName + "=?";
        // The order here must match the order of the ? placeholders above, with Id last for the
        // WHERE clause.
        Object[] objs = new Object[]{chat.getSt_local(),
                chat.getCt(),
                chat.getCuid(),
                chat.getFr(),
                chat.getImg(),
                chat.getLink(),
                chat.getLinkt(),
                chat.getMt(),
                chat.getMty(),
                chat.getMtyt(),
                chat.getTuid(),
                chat.getSt(),
                chat.getTime(),
                chat.getId()};
        chatDao.getDatabase().execSQL(updateSql, objs);
    }

    /**
     * Writes every column except Number and returns the new row id; insertOrThrow throws
     * SQLException if the insert fails instead of returning -1.
     */
    public long insertChatRow(Chat chat) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ChatDao.Properties.St_local.columnName, chat.getSt_local());
        contentValues.put(ChatDao.Properties.Ct.columnName, chat.getCt());
        contentValues.put(ChatDao.Properties.Cuid.columnName, chat.getCuid());
        contentValues.put(ChatDao.Properties.Fr.columnName, chat.getFr());
        contentValues.put(ChatDao.Properties.Img.columnName, chat.getImg());
        contentValues.put(ChatDao.Properties.Link.columnName, chat.getLink());
        contentValues.put(ChatDao.Properties.Linkt.columnName, chat.getLinkt());
        contentValues.put(ChatDao.Properties.Mt.columnName, chat.getMt());
        contentValues.put(ChatDao.Properties.Mty.columnName, chat.getMty());
        contentValues.put(ChatDao.Properties.Mtyt.columnName, chat.getMtyt());
        contentValues.put(ChatDao.Properties.Tuid.columnName, chat.getTuid());
        contentValues.put(ChatDao.Properties.St.columnName, chat.getSt());
        contentValues.put(ChatDao.Properties.Time.columnName, chat.getTime());
        contentValues.put(ChatDao.Properties.Id.columnName, chat.getId());
        contentValues.put(ChatDao.Properties.Id_local.columnName, chat.getId_local());

        return chatDao.getDatabase().insertOrThrow("chat", null, contentValues);
    }

    /**
     * Writes only Pid and Url and throws SQLException if the insert fails.
     */
    public long insertCounselorEventImg(CounselorEventImg img) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CounselorEventImgDao.Properties.Pid.columnName, img.getPid());
        contentValues.put(CounselorEventImgDao.Properties.Url.columnName, img.getUrl());

        return counselorEventImgDao.getDatabase().insertOrThrow("counselor_event_img", null, contentValues);
    }

    /**
     * Adds one image row per URL, each with Pid set to the event's id; a null or empty list adds
     * nothing. It does not remove older rows itself; saveCounselorEvent clears them first.
     */
    public void saveCounselorEventImgs(List<String> imgs, CounselorEvent counselorEvent) {
        if (imgs != null && imgs.size() >= 1) {
            int size = imgs.size();
            for (int i = 0; i < size; ++i) {
                CounselorEventImg img = new CounselorEventImg();
                img.setUrl(imgs.get(i));
                img.setPid(counselorEvent.getId());
                insertCounselorEventImg(img);
            }
        }
    }

    /**
     * Events with an empty id are skipped and return -1. The event's old image rows are removed
     * before its images are inserted again, so saving the same event again does not duplicate them.
     */
    public long saveCounselorEvent(String cuid, CounselorEvent counselorEvent) {
        long row = -1;
        if (!TextUtils.isEmpty(counselorEvent.getId())) {
            // Stamps the owner uid and the counselor cuid, the two columns that
            // countCounselorEvents and loadCounselorEvents filter on.
            counselorEvent.setUid(MyApplication.getUser().getUid());
            counselorEvent.setCUid(cuid);
            counselorEventImgDao.getDatabase().delete("counselor_event_img", CounselorEventImgDao.Properties.Pid.columnName + "=?", new String[]{counselorEvent.getId()});
            saveCounselorEventImgs(counselorEvent.getImgs(), counselorEvent);
            row = counselorEventDao.insertOrReplace(counselorEvent);
        }
        return row;
    }

    /**
     * Saves each event in list order; events with an empty id are skipped without notice.
     */
    public void saveCounselorEventsForUser(String cuid, List<CounselorEvent> counselorEventList) {
        int size = counselorEventList.size();
        for (int i = 0; i < size; ++i) {
            saveCounselorEvent(cuid, counselorEventList.get(i));
        }
    }

    /**
     * Queries the Id column and returns true when at least one row matches. The cursor is closed
     * whenever it is non-null.
     */
    public boolean chatExists(Chat chat) {
        boolean exist = false;
        String selection = ChatDao.Properties.Id.columnName + "=?";
        String[] selectionArgs = new String[]{chat.getId()};
        Cursor cursor = chatDao.getDatabase().query("chat", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exist = cursor.getCount() > 0;
            }
            cursor.close();
        }
        return exist;
    }

    /**
     * Matches on Id_local, not Id, and sets Id, Time and St_local from chat, so it reaches a row
     * whose Id differs from the one given.
     */
    public void updateChatIdByLocalId(Chat chat, String idLocal) {

        String updateSql = "update chat set "
                + ChatDao.Properties.Id.columnName + "=?,"
                + ChatDao.Properties.Time.columnName + "=?,"
                + ChatDao.Properties.St_local.columnName + "=?"
                + " where " + ChatDao.Properties.Id_local.columnName + "=?";
        Object[] objs = new Object[]{chat.getId(),
                chat.getTime(),
                chat.getSt_local(),
                idLocal};
        chatDao.getDatabase().execSQL(updateSql, objs);
    }

    public void deleteNotice(Notice notice) {
        noticeDao.delete(notice);
    }

    public void updateNotice(Notice notice) {
        noticeDao.update(notice);
    }

    /**
     * Adds up the row ids returned by insertNotice, so ids 5 and 6 give 11; a null list gives 0.
     */
    public long insertNotices(List<Notice> notices, String uid) {
        long rs = 0;
        if (notices != null) {
            int size = notices.size();
            for (int i = 0; i < size; ++i) {
                rs += insertNotice(notices.get(i), uid);
            }
        }
        return rs;
    }

    /**
     * Walks the list from the last element to the first, so the last chat is written first. The
     * result adds up the row ids in the same way as insertNotices.
     */
    public long insertChats(List<Chat> chats) {
        long rs = 0;
        if (chats != null) {
            for (int i = chats.size() - 1; i > -1; --i) {
                rs += insertChat(chats.get(i));
            }
        }
        return rs;
    }

    /**
     * Same reverse order as insertChats, but each chat goes through the Id-based upsert in
     * saveChat.
     */
    public void saveChats(List<Chat> chats) {
        if (chats != null) {
            for (int i = chats.size() - 1; i > -1; --i) {
                saveChat(chats.get(i));
            }
        }
    }

    /**
     * Counts the uid's notices whose St is "0" by loading every matching row.
     */
    public int countUnreadNotices(String uid) {
        QueryBuilder qb = noticeDao.queryBuilder();
        qb.where(NoticeDao.Properties.St.eq((Object) "0"), new WhereCondition[]{NoticeDao.Properties.Uid.eq((Object) uid)});
        return qb.build().list().size();
    }

    /**
     * page is zero-based with 10 per page, newest Time first, so page 1 gives rows 10–19.
     */
    public List<Notice> getNotices(String uid, int page) {
        QueryBuilder qb = noticeDao.queryBuilder();
        qb.where(NoticeDao.Properties.Uid.eq((Object) uid));
        qb.orderDesc(NoticeDao.Properties.Time);
        qb.limit(10);
        qb.offset(10 * page);
        return qb.build().list();
    }

    /**
     * Chats between counterpart uid (Cuid) and the current user (Tuid), newest by Time and then
     * Number, 10 per page.
     */
    public List<Chat> getChats(String uid, int page) {
        QueryBuilder qb = chatDao.queryBuilder();
        qb.where(ChatDao.Properties.Cuid.eq((Object) uid), new WhereCondition[]{ChatDao.Properties.Tuid.eq((Object) MyApplication.getUser().getUid())});
        qb.orderDesc(ChatDao.Properties.Time, ChatDao.Properties.Number);
        qb.limit(10);
        qb.offset(10 * page);
        return qb.build().list();
    }

    /**
     * Returns one row per counterpart for the given Tuid: the latest chat by Time and then Number.
     * If two rows tie on both, both are kept. Only some columns are read back; Img, Link, Linkt,
     * Mt, Mty and Mtyt stay unset on the returned objects.
     */
    public List<Chat> getRecentChats(String uid) {

        List<Chat> chatList = new ArrayList<>();
        // Keeps, per counterpart, only the row with no later message (by time, then number). The
        // ORDER BY then sorts those rows.
        String sql = "select * from chat c where c." + ChatDao.Properties.Tuid.columnName + "=? and not exists (select 1 from chat d where d." + ChatDao.Properties.Tuid.columnName + "=c." + ChatDao.Properties.Tuid.columnName
                + " and d." + ChatDao.Properties.Cuid.columnName + "=c." + ChatDao.Properties.Cuid.columnName
                + " and (d." + ChatDao.Properties.Time.columnName + ">c." + ChatDao.Properties.Time.columnName
                + " or (d." + ChatDao.Properties.Time.columnName + "=c." + ChatDao.Properties.Time.columnName
                + " and d." + ChatDao.Properties.Number.columnName + ">c." + ChatDao.Properties.Number.columnName + ")))"
                + " ORDER BY " + ChatDao.Properties.Time.columnName + " DESC," + ChatDao.Properties.Number.columnName + " DESC";
        // uid binds to the single ? placeholder, the outer Tuid filter.
        Cursor cursor = chatDao.getDatabase().rawQuery(sql, new String[]{uid});
        if (cursor.moveToFirst()) {
            do {
                // Extract data.
                Chat chat = new Chat();
                chat.setFr(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.Fr.columnName)));
                chat.setSt(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.St.columnName)));
                chat.setSt_local(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.St_local.columnName)));
                chat.setTime(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.Time.columnName)));
                chat.setId(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.Id.columnName)));

                chat.setTuid(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.Tuid.columnName)));

                chat.setCuid(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.Cuid.columnName)));
                chat.setCt(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.Ct.columnName)));

                chat.setNumber(cursor.getInt(cursor.getColumnIndex(ChatDao.Properties.Number.columnName)));
                chat.setId_local(cursor.getString(cursor.getColumnIndex(ChatDao.Properties.Id_local.columnName)));
                chatList.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatList;
    }

    /**
     * Counts all of the uid's notices by loading them.
     */
    public int countNotices(String uid) {

        QueryBuilder qb = noticeDao.queryBuilder();
        qb.where(NoticeDao.Properties.Uid.eq((Object) uid));

        return qb.build().list().size();
    }

    /**
     * Uses the same filter as getChats, but counts every row, not one page.
     */
    public int countChats(String uid) {

        QueryBuilder qb = chatDao.queryBuilder();
        qb.where(ChatDao.Properties.Cuid.eq((Object) uid), new WhereCondition[]{ChatDao.Properties.Tuid.eq((Object) MyApplication.getUser().getUid())});

        return qb.build().list().size();
    }

    /**
     * Counts rows in the conversation between uid and the current user whose Fr is "2" and St is
     * "0".
     */
    public int countUnreadChats(String uid) {

        QueryBuilder qb = chatDao.queryBuilder();
        qb.where(ChatDao.Properties.Fr.eq((Object) "2"), new WhereCondition[]{ChatDao.Properties.Cuid.eq((Object) uid), ChatDao.Properties.Tuid.eq((Object) MyApplication.getUser().getUid()), ChatDao.Properties.St.eq((Object) "0")});

        return qb.build().list().size();
    }

    /**
     * Sets St to "1" on every chat with this Cuid and Tuid pair, which takes them out of
     * countUnreadChats, since that counts St "0".
     */
    public void markChatsRead(String cuid, String tuid) {
        String updateSql = "update chat set " + ChatDao.Properties.St.columnName + "=?"
                + " where " + ChatDao.Properties.Cuid.columnName + "=? and " + ChatDao.Properties.Tuid.columnName + "=? ";
        Object[] objs = new Object[]{"1", cuid, tuid};
        chatDao.getDatabase().execSQL(updateSql, objs);
    }

    /**
     * Same as markChatsRead, but for the single row with this Id.
     */
    public void markChatReadById(String chatId) {
        String updateSql = "update chat set " + ChatDao.Properties.St.columnName + "=?"
                + " where " + ChatDao.Properties.Id.columnName + "=?";
        Object[] objs = new Object[]{"1", chatId};
        chatDao.getDatabase().execSQL(updateSql, objs);
    }

    /**
     * Gets the cached object by specified name.
     *
     * @param name name of the cached object.
     * @return the cached object.
     */
    public OfflineObject getOfflineObject(String name) {
        QueryBuilder qb = offlineObjectDao.queryBuilder();
        qb.where(OfflineObjectDao.Properties.Oj_name.eq((Object) name));
        List<OfflineObject> offlineObjects = qb.build().list();
        // If several rows share the name, the first one returned is used.
        return offlineObjects.size() > 0 ? offlineObjects.get(0) : null;

    }

    /**
     * Returns -1 when no entry exists, -2 when DateUtils.isWithinInterval rejects its CreateTime
     * against the current time, and 0 otherwise.
     */
    public int getOfflineObjectStatus(String name) {

        OfflineObject offlineObject = getOfflineObject(name);

        if (offlineObject == null) {

            return -1;

        } else if (!DateUtils.isWithinInterval(System.currentTimeMillis(), offlineObject.getCreateTime())) {

            // 有缓存，但是已经过期
            return -2;
        } else {
            // 有缓存，而且还在保鲜时间内
            return 0;
        }
    }

}
