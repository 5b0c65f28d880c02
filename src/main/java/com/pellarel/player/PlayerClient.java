/*
 * Holds process-wide player settings: platform address and ports kept in static fields that
 * PlatformManager reads and writes, a user name, a login flag, media paths fetched from
 * FileManager on each call and an in-memory key-value map. getInstance creates the single instance
 * under a class lock on first use.
 */
package com.pellarel.player;

import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class PlayerClient {

    public static final String CHANGED_DEVICE_ACCOUNT_INFO_DIALOG = "playerclient_CHANGED_DEVICE_ACCOUNT_INFO_DIALOG";

    public static final String NOW_PLAY_TYPE = "now_play_type";

    public static final String loginActivityIntent = "pellarel.login.activity.action";
    public static final String actionResponseDataKey = "playerclient_actionResponseDataKey";
    public static final String broadcastAction = "playerclient_broadcastAction";
    public static final String delDeviceAction = "playerclient_delDeviceAction";
    /**
     * Set by PlatformManager from cache or defaults during login; 0 means no port is known.
     */
    public static int platformPort = 0;//ssl端口
    public static int platformNoSslPort = 0;//非ssl端口
    /**
     * Plain HashMap with no locking; entries live only as long as this instance.
     */
    private Map<String, Object> businessData = new HashMap<>();
    private boolean isLogin = false;
    private int zoom = 0;
    /**
     * Empty makes PlatformManager take the address from cache or defaults; otherwise it is the
     * login address.
     */
    public static String reginPlatform = "";
    private String imgPath = "";
    private String mp4Path = "";
    private String h264Path = "";
    private String cutImgPath = "";
    private String cacheImgPath = "";
    private String userName = "";
    private static PlayerClient instance;
    public static PlayerClient getInstance(){
        synchronized (PlayerClient.class){
            if(instance == null){
                instance = new PlayerClient();
            }
            return instance;
        }
    }

    public String getImgPath() {
        return FileManager.getMediaVideoImg();
    }

    public String getMp4Path(int currentApp) {
        return FileManager.getMediaVideoDir(currentApp);
    }

    public String getH264Path(int currentApp) {
        return FileManager.getMediaH264Dir(currentApp);
    }

    public String getCutImgPath(int currentApp) {
        return FileManager.getMediaImgDir(currentApp);
    }

    public String getCacheImgPath() {
        return FileManager.getIconFileDir();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Computed on each call rather than stored.
     */
    public int getZoom() {
        return getZoomDefalut();
    }

    /**
     * Returns seconds: the default calendar's zone offset plus the cached itemPosition times 60,
     * with an optional leading "+"; e.g. 3600000 ms and "+30" give 3600 + 1800 = 5400. A
     * non-numeric value falls back to the zone offset alone.
     */
    private int getZoomDefalut(){
        int zone = 0;
        try {
            TimeZone t = TimeZone.getDefault();
            t.getDSTSavings();
            Calendar cal = new GregorianCalendar();
            int timezoneOffsets = cal.get( Calendar.ZONE_OFFSET );
            String zones = StringCache.getInstance().queryCache("itemPosition",
                    "0");
            if (zones.startsWith("+")) {
                zone = timezoneOffsets / 1000 + Integer.parseInt(zones.substring(1)) * 60;
            } else {
                zone = timezoneOffsets / 1000 + Integer.parseInt(zones) * 60;
            }
        } catch (Exception e) {
            e.printStackTrace();
            zone = new GregorianCalendar().get( Calendar.ZONE_OFFSET ) / 1000;
        }
        return zone;
    }

    public void saveBusinessDate(String key, Object data) {
        businessData.put(key, data);
    }

    public Object getBusinessDate(String key) {
        return businessData.get(key);
    }

    public void removeBusinessDate(String key) {
        businessData.remove(key);
    }
}
