package com.pelrirex.mansinthe.db;

import a.a.a.a.d;
import a.a.a.b.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    private final CityDao cityDao;
    private final ScenicDao scenicDao;
    private final OfflineObjectDao offlineObjectDao;
    private final NoticeDao noticeDao;
    private final ChatDao chatDao;
    private final CounselorEventDao counselorEventDao;
    private final CounselorEventImgDao counselorEventImgDao;

    private final a_2 cityScope;
    private final a_2 scenicScope;
    private final a_2 offlineObjectScope;
    private final a_2 noticeScope;
    private final a_2 chatScope;
    private final a_2 counselorEventScope;
    private final a_2 counselorEventImgScope;

    /**
     * Throws NullPointerException if any of these DAO classes was not registered in DaoMaster.
     */
    public DaoSession(SQLiteDatabase db, d type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // The config is cloned so that this session's identity scope is not shared with other
        // sessions.
        cityScope = daoConfigMap.get(CityDao.class).a();
        cityScope.a(type);

        scenicScope = daoConfigMap.get(ScenicDao.class).a();
        scenicScope.a(type);

        offlineObjectScope = daoConfigMap.get(OfflineObjectDao.class).a();
        offlineObjectScope.a(type);

        noticeScope = daoConfigMap.get(NoticeDao.class).a();
        noticeScope.a(type);

        chatScope = daoConfigMap.get(ChatDao.class).a();
        chatScope.a(type);

        counselorEventScope = daoConfigMap.get(CounselorEventDao.class).a();
        counselorEventScope.a(type);

        counselorEventImgScope = daoConfigMap.get(CounselorEventImgDao.class).a();
        counselorEventImgScope.a(type);

        // The DAOs are built only after every scope is set, because each is constructed from its
        // configured scope.
        cityDao = new CityDao(cityScope, this);
        scenicDao = new ScenicDao(scenicScope, this);
        offlineObjectDao = new OfflineObjectDao(offlineObjectScope, this);
        noticeDao = new NoticeDao(noticeScope, this);
        chatDao = new ChatDao(chatScope, this);
        counselorEventDao = new CounselorEventDao(counselorEventScope, this);
        counselorEventImgDao = new CounselorEventImgDao(counselorEventImgScope, this);

        // Maps entity classes to their DAOs so that generic session calls can find the right DAO.
        a(City.class, cityDao);
        a(Scenic.class, scenicDao);
        a(OfflineObject.class, offlineObjectDao);
        a(Notice.class, noticeDao);
        a(Chat.class, chatDao);
        a(CounselorEvent.class, counselorEventDao);
        a(CounselorEventImg.class, counselorEventImgDao);
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public ScenicDao getScenicDao() {
        return scenicDao;
    }

    public OfflineObjectDao getOfflineObjectDao() {
        return offlineObjectDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public CounselorEventDao getCounselorEventDao() {
        return counselorEventDao;
    }

    public CounselorEventImgDao getCounselorEventImgDao() {
        return counselorEventImgDao;
    }

}
