/*
 * Holds one DAO per entity type for a single session, seven in all, over one shared database
 * handle. The constructor clones each DaoConfig that DaoMaster registered and gives the clone its
 * own identity scope of the requested type. It then builds the DAO on that clone and registers the
 * DAO under its entity class. As a result, entities cached by one session's scope are not seen by
 * another session.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final CityDao cityDao;
    private final ScenicDao scenicDao;
    private final OfflineObjectDao offlineObjectDao;
    private final NoticeDao noticeDao;
    private final ChatDao chatDao;
    private final CounselorEventDao counselorEventDao;
    private final CounselorEventImgDao counselorEventImgDao;

    private final DaoConfig cityScope;
    private final DaoConfig scenicScope;
    private final DaoConfig offlineObjectScope;
    private final DaoConfig noticeScope;
    private final DaoConfig chatScope;
    private final DaoConfig counselorEventScope;
    private final DaoConfig counselorEventImgScope;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope on this session's copy and leaves the
        // master's config free for the next session; get returns null, and clone then throws, for
        // a DAO class DaoMaster did not register.
        cityScope = daoConfigMap.get(CityDao.class).clone();
        cityScope.initIdentityScope(type);

        scenicScope = daoConfigMap.get(ScenicDao.class).clone();
        scenicScope.initIdentityScope(type);

        offlineObjectScope = daoConfigMap.get(OfflineObjectDao.class).clone();
        offlineObjectScope.initIdentityScope(type);

        noticeScope = daoConfigMap.get(NoticeDao.class).clone();
        noticeScope.initIdentityScope(type);

        chatScope = daoConfigMap.get(ChatDao.class).clone();
        chatScope.initIdentityScope(type);

        counselorEventScope = daoConfigMap.get(CounselorEventDao.class).clone();
        counselorEventScope.initIdentityScope(type);

        counselorEventImgScope = daoConfigMap.get(CounselorEventImgDao.class).clone();
        counselorEventImgScope.initIdentityScope(type);

        // DAOs are built only after every config is scoped, since each DAO takes its config and
        // this session in its constructor.
        cityDao = new CityDao(cityScope, this);
        scenicDao = new ScenicDao(scenicScope, this);
        offlineObjectDao = new OfflineObjectDao(offlineObjectScope, this);
        noticeDao = new NoticeDao(noticeScope, this);
        chatDao = new ChatDao(chatScope, this);
        counselorEventDao = new CounselorEventDao(counselorEventScope, this);
        counselorEventImgDao = new CounselorEventImgDao(counselorEventImgScope, this);

        // registerDao maps the entity class to its DAO, which is how the session's generic entity
        // methods find the right DAO for an object passed to them.
        registerDao(City.class, cityDao);
        registerDao(Scenic.class, scenicDao);
        registerDao(OfflineObject.class, offlineObjectDao);
        registerDao(Notice.class, noticeDao);
        registerDao(Chat.class, chatDao);
        registerDao(CounselorEvent.class, counselorEventDao);
        registerDao(CounselorEventImg.class, counselorEventImgDao);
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
