/*
 * Manages a shared pool of sixteen video players and binds them to positions in a list of devices
 * so that those positions can be played live, by stream or from a given time. The device list is
 * either loaded from the database play cache on a background post or supplied through setDevices,
 * which also writes it back to the cache. Registered listeners hear about each refresh through
 * queryDataSuccess. Each play request runs on a posted runnable: it reuses an active player at the
 * position, or takes a player from the pool, resets it and maps it to the position in playerMap,
 * then works out the effective play mode from the manager's flags and the device, checks
 * permission and starts playback. Modes that open several channels at once are grouped by device
 * id and created together through NativeMediaPlayer, while EventBus login and device-update events
 * refresh or clear the state.
 */
package com.player.action;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.event.UpdateRAMDataEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.LoginResult;
import com.player.view.ScreenUtil;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class PlayerManager {
    private static final String TAG = "PlayerManager";
    /**
     * The pool is static, so every PlayerManager instance shares the same sixteen players, and
     * constructing a new manager closes and replaces the players any earlier one was using.
     */
    private static final Player[] players = new Player[16];
    /**
     * Must equal the length of players, because the constructor fills indexes 0 to MAX_ID - 1.
     */
    private static final int MAX_ID = 16;
    /**
     * Maps a device list position to the player currently bound to it. Individual reads and writes
     * come from posted runnables through the concurrent map, while compound updates such as
     * removing a player's old entries and then putting the new one are wrapped in
     * synchronized(playerMap).
     */
    private final Map<Integer, Player> playerMap = new ConcurrentHashMap<>();
    /**
     * Device list indexed by the same positions used as playerMap keys. Copy-on-write lets the
     * posted runnables iterate and index it while setDevices replaces its contents.
     */
    private final List<EqupInfo> devices = new CopyOnWriteArrayList<>();
    private final List<PlayCacheDataListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read by the grouped play path: surface index 0 is only used when this is 0 and the requested
     * width equals the screen width.
     */
    public static int smartDevice;
    /**
     * Bit flags as used in this class: 1, 2 and 4 pick the base mode in that priority, 0x100 is
     * carried into the effective mode, and 0x40 or 0x100 turn off the play cache.
     */
    private int playMode;

    /**
     * Rebuilds the whole static pool with player ids 1 to 16, registers this instance with
     * EventBus and, for cache-enabled modes, starts loading cached devices. clear() must be called
     * later to unregister from EventBus.
     */
    public PlayerManager(int playMode, PlayCacheDataListener playCacheDataListener) {
        this.playMode = playMode;
        for (int i = 0; i < MAX_ID; i++) {
            if (PlayerManager.players[i] != null) {
                // A player left over from an earlier manager is closed before its slot is
                // replaced, so its playback stops instead of running on without a reference.
                PlayerManager.players[i].close();
            }
            PlayerManager.players[i] = new Player(i + 1);
        }
        listeners.add(playCacheDataListener);
        // Registration is what routes LoginResult and UpdateRAMDataEvent posts to the two
        // @Subscribe methods below.
        EventBus.getDefault().register(this);
        // modes with 0x40 or 0x100 set don't use the play cache
        if ((playMode & 0x40) == 0 && (playMode & 0x100) == 0) {
            queryCacheData();
        }
    }

    public int getPlayMode(){
        return playMode;
    }

    /**
     * Unregisters from EventBus and drops all listeners. Players and the device list are left as
     * they are.
     */
    public void clear() {
        EventBus.getDefault().unregister(this);
        if (listeners != null) {
            for (PlayCacheDataListener item : listeners) {
            }
            listeners.clear();
        }
    }

    /**
     * On any login result, every player is closed first. A result of 0 reloads the device list
     * from the play cache, and any other value empties the devices and the position mapping and
     * tells listeners so their views can reset.
     */
    @Subscribe
    public void loginEvent(LoginResult loginResult) {
        if (loginResult != null) {
            closeAll();
            if (loginResult.getLoginOk() == 0) {
                queryCacheData();
            } else {
                devices.clear();
                playerMap.clear();
                notifyListener();
            }
        }
    }

    @Subscribe
    public void deviceParamsChanged(UpdateRAMDataEvent updateRAMDataEvent) {
        if (updateRAMDataEvent == null) {
            return ;
        }
        UpdateRAMDataEvent.changeEqupInfo(devices, updateRAMDataEvent);
        if (updateRAMDataEvent.needNotify()) {
            notifyListener();
        }
    }

    public void addPlayCacheDataListener(PlayCacheDataListener playCacheDataListener) {
        listeners.add(playCacheDataListener);
    }

    public void removePlayCacheDataListener(PlayCacheDataListener playCacheDataListener) {
        listeners.remove(playCacheDataListener);
    }

    /**
     * Scans the whole static pool rather than playerMap, so a player that is loading counts as
     * well, even when no position maps to it.
     */
    public boolean hasPlaying() {
        for (Player player : players) {
            if (player != null && (player.isPlaying() || player.isLoading())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the cached devices for the manager's raw playMode on a background post with argument
     * 1, then notifies listeners whether or not anything was found.
     */
    private void queryCacheData() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<EqupInfo> equpInfoList = DBAction.getInstance().queryPlayCache(playMode);
                // An empty or null cache result keeps the current device list instead of clearing
                // it.
                if (equpInfoList != null && equpInfoList.size() > 0) {
                    devices.clear();
                    devices.addAll(equpInfoList);
                }
                notifyListener();
            }
        }, 1);
    }

    /**
     * Listeners receive the manager's raw playMode, not the derived per-device mode. Null entries
     * in the list are skipped.
     */
    private void notifyListener() {
        if (listeners != null) {
            for (PlayCacheDataListener listener : listeners) {
                if (listener != null) {
                    listener.queryDataSuccess(playMode);
                }
            }
        }
    }

    /**
     * Only unbinds the position. The player itself is not closed and stays in the pool.
     */
    public void clearPlayer(int position) {
        if (playerMap != null) {
            playerMap.remove(position);
        }
    }

    /**
     * Replaces the device list right away, so positions are valid at once. The posted part then
     * stamps each device's play mode and writes the list to the play cache. A null or empty list
     * is ignored and the current devices are kept.
     */
    public void setDevices(List<EqupInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        devices.clear();
        devices.addAll(list);

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Reduces the flags to one base mode, with bit 1 winning over 2 and 2 over 4, and
                // keeps 0x100. Example: flags 0x106 give 2 | 0x100 = 0x102, and flags 0x40 with
                // none of 1, 2 or 4 set stay 0x40.
                int playMode = PlayerManager.this.playMode;
                if ((PlayerManager.this.playMode & 1) != 0) {
                    playMode = 1;
                } else if ((PlayerManager.this.playMode & 2) != 0) {
                    playMode = 2;
                } else if ((PlayerManager.this.playMode & 4) != 0) {
                    playMode = 4;
                }
                if ((PlayerManager.this.playMode & 0x100) != 0) {
                    playMode |= 0x100;
                }

                for (EqupInfo device : list) {
                    device.setPlayMode(playMode);
                    // A direct device always gets play mode 8 here, replacing the value derived
                    // above, including any 0x100 bit.
                    if (device.isDirect()) {
                        device.setPlayMode(8);
                    }
                }
                if ((PlayerManager.this.playMode & 0x40) == 0 && (PlayerManager.this.playMode & 0x100) == 0) {
                    DBAction.getInstance().insertPlayCache(list);
                }
            }
        }, 1);
    }

    /**
     * Builds the device list for page currentIndex of a screen x screen grid, keeping players that
     * are still active on that page. The position mapping is rebuilt so kept players move to their
     * new index in the list.
     */
    public void setDevices(List<EqupInfo> list, int screen, int currentIndex) {
        if (list == null) {
            return;
        }
        List<EqupInfo> train = new ArrayList<>();
        int j = 0;
        // Example: screen 2 and currentIndex 1 give slots 4 to 7. If only slot 5 holds an active
        // player, the new list is list[0], p5's device, list[1], list[2] followed by the rest of
        // list, and p5 is remapped to position 1.
        int min = screen * screen * currentIndex;
        int max = screen * screen * (currentIndex + 1);
        Map<Integer, Player> oldMap = new HashMap<>();
        oldMap.putAll(playerMap);
        // Every old mapping is dropped. Only active players on the current page are put back, so
        // players on other pages lose their position binding without being closed.
        playerMap.clear();
        for (int i = min; i < max; i++) {
            Player player = oldMap.get(i);
            if (player != null && (player.isPlaying() || player.isLoading())) {
                playerMap.put(train.size(), player);
                train.add(player.getNowPlayDevice());
            } else {
                // Slots without an active player take the next unused entry of list, and a slot is
                // simply skipped once list runs out.
                if (list.size() > j) {
                    train.add(list.get(j++));
                }
            }
        }
        // Entries of list not placed on the page are appended in order after the page slots.
        if (list.size() > j) {
            for (int i = j; i < list.size(); i++) {
                train.add(list.get(i));
            }
        }
        // When train ends up empty, the other overload returns early and the previous device list
        // stays in place, even though playerMap has already been cleared.
        setDevices(train);
        oldMap.clear();
    }

    public int getDeviceSize() {
        if (devices != null) {
            return devices.size();
        }
        return 0;
    }

    /**
     * Collects the current device of every playing or loading player in the pool, in pool order,
     * which can differ from position order.
     */
    public List<EqupInfo> getPlayerDevices() {
        List<EqupInfo> list = new ArrayList<>();
        for (Player player : players) {
            if (player != null && (player.isPlaying() || player.isLoading())) {
                list.add(player.getNowPlayDevice());
            }
        }
        return list;
    }

    /**
     * Checks only the upper bound of position against the device list size.
     */
    public boolean checkPosition(int position) {
        return devices.size() > position;
    }

    /**
     * Removes every mapping whose value is this exact player instance, by reference, so that after
     * the caller's put the player is bound to only one position.
     */
    private void delCachePlayer(Player player) {
        if (player != null) {
            Iterator<Map.Entry<Integer, Player>> it = playerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Player> entry = it.next();
                if (entry != null) {
                    if (player == entry.getValue()) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the first pool player that is closing or idle. When all sixteen are busy, it falls
     * back to the first non-null player, which the play methods then reset with closeNoThread and
     * take away from whatever it was showing.
     */
    private synchronized Player queryPlayer() {
        Player player1 = null;
        Player player2 = null;
        for (Player player : players) {
            if (player != null) {
                if (player2 == null) {
                    player2 = player;
                }
                if (player.isClosing() || (!player.isPlaying() && !player.isLoading())) {
                    player1 = player;
                    break;
                }
            }
        }
        if (player1 == null && player2 != null) {
            player1 = player2;
        }
        return player1;
    }

    /**
     * Plays several positions at once. listeners is read in parallel with positionList: the
     * listener at the same index as the position is used. Single-stream modes start each player
     * directly, and the other modes are collected by device id and opened in one grouped call
     * after the loop.
     */
    public void play(final List<Integer> positionList, final int width, final int height, final List<? extends Player.PlayStatusListener> listeners) {
        if (positionList != null && listeners != null) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, List<Player>> map = new HashMap<>();
                        int index = -1;
                        for (int position : positionList) {
                            // index advances for every position, including skipped ones, so
                            // listeners must have at least as many entries as positionList to stay
                            // aligned.
                            index++;
                            if (devices.size() > position) {
                                Player player = getPlayer(position);
                                if (player != null) {
                                    // An already active player keeps playing and only has its
                                    // listener swapped.
                                    if (player.isPlaying() || player.isLoading()) {
                                        player.setPlayStatusListener(listeners.get(index));
                                        continue;
                                    }
                                    // The position's player is idle or closing, so its stale
                                    // binding is dropped before a new player is assigned.
                                    playerMap.remove(position);
                                }
                                if (devices.get(position) == null) {
                                    continue;
                                }

                                Player nPlayer = queryPlayer();
                                // The listener is detached before closeNoThread and the new one
                                // attached only afterwards, so the reset runs with no listener
                                // bound.
                                nPlayer.setPlayStatusListener(null);
                                nPlayer.closeNoThread();
                                nPlayer.setPlayStatusListener(listeners.get(index));
                                // Removing the player's old positions and binding the new one are
                                // done together under the map's lock, so no other thread sees the
                                // player bound to two positions or to none.
                                synchronized (playerMap) {
                                    delCachePlayer(nPlayer);
                                    playerMap.put(position, nPlayer);
                                }
                                int playMode = PlayerManager.this.playMode;
                                if ((PlayerManager.this.playMode & 1) != 0) {
                                    playMode = 1;
                                } else if ((PlayerManager.this.playMode & 2) != 0) {
                                    playMode = 2;
                                } else if ((PlayerManager.this.playMode & 4) != 0) {
                                    playMode = 4;
                                }
                                // With CONTEXT_APP equal to 2, a direct device adds 0x100 to the
                                // derived mode. Otherwise a direct device is forced to mode 8,
                                // dropping the base mode and 0x100.
                                if (WorkContext.CONTEXT_APP == 2) {
                                    if ((PlayerManager.this.playMode & 0x100) != 0 || devices.get(position).isDirect()) {
                                        playMode |= 0x100;
                                    }
                                } else {
                                    if ((PlayerManager.this.playMode & 0x100) != 0) {
                                        playMode |= 0x100;
                                    }
                                    if (devices.get(position).isDirect()) {
                                        playMode = 8;
                                    }
                                }
                                devices.get(position).setPlayMode(playMode);
                                // Without channel permission the listener gets NO_PERMISSION and
                                // the position is skipped, but the player stays bound to it in
                                // playerMap.
                                if (!devices.get(position).checkPlayChannelSupportPermission()) {
                                    if (nPlayer.getPlayStatusListener() != null) {
                                        nPlayer.getPlayStatusListener().onPermissionResult(Player.PlayStatusListener.NO_PERMISSION);
                                    }
                                    continue;
                                }

                                if (nPlayer.getPlayStatusListener() != null) {
                                    nPlayer.getPlayStatusListener().onPermissionResult(Player.PlayStatusListener.HAS_PERMISSION);
                                }
                                // Decides between a direct start and grouping. Mode 2, 8 or 0x104
                                // start the player at once, because bit 1 is clear and the value
                                // is not exactly 4, or it is 8. Mode 1, 0x101 or exactly 4 are
                                // grouped.
                                if ((playMode & 1) == 0 && playMode != 4 || playMode == 8) {
                                    nPlayer.requestPlayer(devices.get(position), width, height);
                                } else {
                                    // group players by device so each device is opened once with all its channels
                                    nPlayer.setNowPlayDevice(devices.get(position));
                                    nPlayer.initLoading();
                                    // Players whose devices share an equpId go into one list, so
                                    // each device is opened once for all of its selected
                                    // positions.
                                    if (map.containsKey(devices.get(position).getEqupId())) {
                                        List<Player> playerList = map.get(devices.get(position).getEqupId());
                                        if (playerList == null) {
                                            playerList = new ArrayList<>();
                                            playerList.add(nPlayer);
                                            map.put(devices.get(position).getEqupId(), playerList);
                                        } else {
                                            playerList.add(nPlayer);
                                        }
                                    } else {
                                        List<Player> playerList = new ArrayList<>();
                                        playerList.add(nPlayer);
                                        map.put(devices.get(position).getEqupId(), playerList);
                                    }
                                }
                            }
                        }
                        // Grouped playback is posted with argument 3 and only after every position
                        // has been handled, so each device's list is complete before its players
                        // are created.
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                for (Map.Entry<String, List<Player>> next : map.entrySet()) {
                                    play(next.getValue(), width, height);
                                }
                            }
                        }, 3);
                    } catch (Exception e) {
                        // An exception here abandons the remaining positions and the grouped post,
                        // and players already bound stay in playerMap.
                        e.printStackTrace();
                    }
                }
            }, 2);
        }
    }

    /**
     * Prepares one native multi-channel play for players that share a device. It creates a native
     * media player per distinct device mode, collects the views and action listeners, and posts a
     * PreViewMorePlayAction wrapped in a WaitRunnable.
     */
    private void play(final List<Player> list, final int width, final int height) {
        if (list == null) {
            return;
        }
        ScreenUtil screenUtil = new ScreenUtil(BitdogInterface.getInstance().getApplicationContext());
        int screenWidth = screenUtil.getScreenSize("width");

        JSONArray model = new JSONArray();
        JSONArray surface = new JSONArray();
        List<GLSurfaceView> sfViews = new ArrayList<>();
        List<PlayAction.PlayActionListener> playActionListenerList = new ArrayList<>();
        // Player ids joined with semicolons, for example players 3 and 7 give "3;7". The first id
        // is appended to an empty string, so there is no leading separator.
        String id = "";
        EqupInfo device = null;
        for (Player player : list) {
            if (player == null) {
                continue;
            }
            player.initMorePlay(width, height);
            if (TextUtils.isEmpty(id)) {
                id += player.getPlayerId();
            } else {
                id = id + ";" + player.getPlayerId();
            }
            // The view and action listener are added before the duplicate check, so a player whose
            // mode repeats is still part of the action even though no native player is created for
            // it.
            GLSurfaceView view = player.getView();
            sfViews.add(view);
            playActionListenerList.add(player);
            device = player.getNowPlayDevice();
            if (device != null) {
                try {
                    int size = model.length();
                    boolean isRepeat = false;
                    // model keeps each device mode once, and a repeated mode skips the rest of the
                    // loop body for that player.
                    for (int i = 0; i < size; i++) {
                        int model_item = model.optInt(i);
                        if (model_item == device.getMode()) {
                            isRepeat = true;
                            break;
                        }
                    }
                    if (isRepeat) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                model.put(device.getMode());
                // surface has exactly one entry per model entry: 0 when the requested width equals
                // the screen width and smartDevice is 0, otherwise -1.
                if (screenWidth == width && smartDevice == 0) {
                    surface.put(0);
                } else {
                    surface.put(-1);
                }
                // Devices without bit 4 in their play mode get a native player created with their
                // mode, stream and private server. Bit-4 devices get a native player with those
                // values zeroed or empty and a final argument of 1.
                if ((device.getPlayMode() & 4) == 0) {
                    NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 2, "rtspurl",
                            device.getEqupId(), device.getMode(), 0, player.getPlayerId(), device.getStream(),
                            device.getLocalUser(), "privateName", "privatePwd", device.getPrivateServer(), 0, 0);
                }else{
                    NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 2, "rtspurl",
                            device.getEqupId(), 0, 0, player.getPlayerId(), 0,
                            device.getLocalUser(), "", "", "", 0, 1);
                }
            }
        }
        // device is the last non-null device seen in the loop. Since the list comes from one
        // equpId group, all entries refer to the same device id.
        PreViewMorePlayAction actionModel = new PreViewMorePlayAction(id, device, model, surface, playActionListenerList, sfViews);
        WaitRunnable waitRunnable = new WaitRunnable(actionModel);
        BitdogInterface.getInstance().post(waitRunnable, 1);
    }

    /**
     * Starts live play of one position on a posted runnable, after a 50 ms sleep. An already
     * active player at the position is left untouched, and unlike the list overload its listener
     * is not replaced.
     */
    public void play(final int position, final int width, final int height, final Player.PlayStatusListener playStatusListener) {
        KLog.getInstance().d("PlayerManager deviceParamsChanged ,devices = %s", devices).print();
        if (devices.size() > position) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Player player = getPlayer(position);
                        if (player != null) {
                            // An already active player at the position makes the call return here,
                            // so repeated play calls on a playing position do nothing.
                            if (player.isPlaying() || player.isLoading()) {
                                return;
                            }
                            playerMap.remove(position);
                        }

                        // The pool is never emptied after construction, so a player is always
                        // found, although it may be one taken from another position.
                        Player nPlayer = queryPlayer();
                        if (nPlayer != null) {
                            nPlayer.setPlayStatusListener(null);
                            nPlayer.closeNoThread();
                            synchronized (playerMap) {
                                delCachePlayer(nPlayer);
                                playerMap.put(position, nPlayer);
                            }
                            nPlayer.setPlayStatusListener(playStatusListener);

                            if (devices.get(position) != null) {
                                int playMode = PlayerManager.this.playMode;
                                if ((PlayerManager.this.playMode & 1) != 0) {
                                    playMode = 1;
                                } else if ((PlayerManager.this.playMode & 2) != 0) {
                                    playMode = 2;
                                } else if ((PlayerManager.this.playMode & 4) != 0) {
                                    playMode = 4;
                                }
                                // Same mode derivation as the list overload: the CONTEXT_APP check
                                // decides whether a direct device adds 0x100 or is forced to mode
                                // 8.
                                if (WorkContext.CONTEXT_APP == 2) {
                                    if ((PlayerManager.this.playMode & 0x100) != 0 || devices.get(position).isDirect()) {
                                        playMode |= 0x100;
                                    }
                                } else {
                                    if ((PlayerManager.this.playMode & 0x100) != 0) {
                                        playMode |= 0x100;
                                    }
                                    if (devices.get(position).isDirect()) {
                                        playMode = 8;
                                    }
                                }
                                devices.get(position).setPlayMode(playMode);
                                if (!devices.get(position).checkPlayChannelSupportPermission()) {
                                    if (nPlayer.getPlayStatusListener() != null) {
                                        // The permission toast is posted with argument 3 and, like
                                        // the NO_PERMISSION callback, only happens when a listener
                                        // is attached.
                                        BitdogInterface.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                KLog.getInstance().d("no_permission_device test").print();
                                                Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                            }
                                        }, 3);
                                        nPlayer.getPlayStatusListener().onPermissionResult(Player.PlayStatusListener.NO_PERMISSION);
                                    }
                                    // Returns with the reset player still bound to the position,
                                    // so a later getPlayer sees it as idle and returns null.
                                    return;
                                }

                                if (nPlayer.getPlayStatusListener() != null) {
                                    nPlayer.getPlayStatusListener().onPermissionResult(Player.PlayStatusListener.HAS_PERMISSION);
                                }
                            }
                            nPlayer.requestPlayer(devices.get(position), width, height);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2);
        }
    }

    /**
     * Overload used when the fifth argument is an int: it stores the stream on the device and
     * reconnects the player with it. It has no permission check, unlike the plain overload.
     */
    public void play(final int position, final int width, final int height, final int stream, final Player.PlayStatusListener playStatusListener) {
        if (devices.size() > position) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Player player = getPlayer(position);
                        if (player != null) {
                            if (player.isPlaying() || player.isLoading()) {
                                return;
                            }
                            playerMap.remove(position);
                        }

                        Player nPlayer = queryPlayer();
                        if (nPlayer != null) {
                            nPlayer.setPlayStatusListener(null);
                            nPlayer.closeNoThread();
                            synchronized (playerMap) {
                                delCachePlayer(nPlayer);
                                playerMap.put(position, nPlayer);
                            }
                            nPlayer.setPlayStatusListener(playStatusListener);
                            if (devices.get(position) != null) {
                                int playMode = PlayerManager.this.playMode;
                                if ((PlayerManager.this.playMode & 1) != 0) {
                                    playMode = 1;
                                } else if ((PlayerManager.this.playMode & 2) != 0) {
                                    playMode = 2;
                                } else if ((PlayerManager.this.playMode & 4) != 0) {
                                    playMode = 4;
                                }
                                if (WorkContext.CONTEXT_APP == 2) {
                                    if ((PlayerManager.this.playMode & 0x100) != 0 || devices.get(position).isDirect()) {
                                        playMode |= 0x100;
                                    }
                                } else {
                                    if ((PlayerManager.this.playMode & 0x100) != 0) {
                                        playMode |= 0x100;
                                    }
                                    if (devices.get(position).isDirect()) {
                                        playMode = 8;
                                    }
                                }
                                devices.get(position).setPlayMode(playMode);
                                // The stream is written into the shared device object, so later
                                // play calls for this position use it too.
                                devices.get(position).setStream(stream);
                            }
                            // Uses the reconnect-stream request instead of requestPlayer, with the
                            // same player selection and mode derivation as the other
                            // single-position overloads.
                            nPlayer.requestPlayerReconnectStream(devices.get(position), width, height);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2);
        }
    }

    /**
     * Overload used when the fifth argument is a long: it starts playback from time. It runs
     * without the 50 ms sleep and without a permission check.
     */
    public void play(final int position, final int width, final int height, final long time, final Player.PlayStatusListener playStatusListener) {
        if (devices.size() > position) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Player player = getPlayer(position);
                        if (player != null) {
                            if (player.isPlaying() || player.isLoading()) {
                                return;
                            }
                            playerMap.remove(position);
                        }

                        Player nPlayer = queryPlayer();
                        if (nPlayer != null) {
                            nPlayer.setPlayStatusListener(null);
                            nPlayer.closeNoThread();
                            synchronized (playerMap) {
                                delCachePlayer(nPlayer);
                                playerMap.put(position, nPlayer);
                            }
                            nPlayer.setPlayStatusListener(playStatusListener);
                            if (devices.get(position) != null) {
                                int playMode = PlayerManager.this.playMode;
                                if ((PlayerManager.this.playMode & 1) != 0) {
                                    playMode = 1;
                                } else if ((PlayerManager.this.playMode & 2) != 0) {
                                    playMode = 2;
                                } else if ((PlayerManager.this.playMode & 4) != 0) {
                                    playMode = 4;
                                }
                                if (WorkContext.CONTEXT_APP == 2) {
                                    if ((PlayerManager.this.playMode & 0x100) != 0 || devices.get(position).isDirect()) {
                                        playMode |= 0x100;
                                    }
                                } else {
                                    if ((PlayerManager.this.playMode & 0x100) != 0) {
                                        playMode |= 0x100;
                                    }
                                    if (devices.get(position).isDirect()) {
                                        playMode = 8;
                                    }
                                }
                                devices.get(position).setPlayMode(playMode);
                            }
                            nPlayer.requestPlayer(devices.get(position), width, height, time);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2);
        }
    }

    /**
     * Returns null for positions at or beyond the end of the device list.
     */
    public EqupInfo getDevice(int position) {
        if (devices != null && devices.size() > position) {
            return devices.get(position);
        }
        return null;
    }

    /**
     * Returns the player bound to position only while it is playing or loading and not closing. An
     * idle binding yields null, and the entry is left in the map.
     */
    public synchronized Player getPlayer(int position) {
        if (playerMap.containsKey(position)) {
            Player player = playerMap.get(position);
            if (player != null) {
                if (player.isClosing() || (!player.isPlaying() && !player.isLoading())) {
                    return null;
                }
                return player;
            }
        }
        return null;
    }

    /**
     * Unbinds the position and closes its player whatever its state. close is used here, while the
     * play paths reset players with closeNoThread.
     */
    public void closePlayer(int position) {
        if (playerMap.containsKey(position)) {
            Player player = playerMap.get(position);
            if (player != null) {
                playerMap.remove(position);
                player.close();
            }
        }
    }

    /**
     * Posted with argument 2. It first sends code 40424 to NativeHandler, then resets every pool
     * player, including ones with no position, and clears all bindings.
     */
    public void closeAll() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Message sdkMessage = Message.obtain();
                sdkMessage.what = 40424;
                NativeHandler.getInstance().notifyMessage(sdkMessage);

                for (Player player : players) {
                    if (player != null) {
                        if (player != null) {
                            player.closeNoThread();
                            // playClosed is called before the listener is removed, so each bound
                            // listener learns its player has stopped exactly once per closeAll.
                            if (player.getPlayStatusListener() != null) {
                                player.getPlayStatusListener().playClosed();
                            }
                            player.setPlayStatusListener(null);
                        }

                    }
                }

                playerMap.clear();
            }
        }, 2);
    }

    /**
     * Drops the bindings for the listed positions without closing their players, then sends code
     * 40425 to NativeHandler along with the ids of those devices.
     */
    public void closePage(final List<Integer> positionList) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (positionList != null) {
                    String deviceId = "";
                    for (int position : positionList) {
                        playerMap.remove(position);
                        if (devices.size() > position) {
                            EqupInfo device = devices.get(position);
                            if (device != null) {
                                // Each device is written as its equpId directly followed by its
                                // mode inside brackets, so equpId "A1" with mode 2 gives "[A12]"
                                // and two devices give "[A12][B03]".
                                deviceId += "[" + device.getEqupId() + device.getMode() + "]";
                            }
                        }
                    }
                    Message sdkMessage = Message.obtain();
                    sdkMessage.what = 40425;
                    sdkMessage.obj = deviceId;
                    NativeHandler.getInstance().notifyMessage(sdkMessage);
                }
            }
        }, 1);
    }

    /**
     * Opposite of closePage: only bindings for the listed positions are kept and all others
     * dropped. Code 40423 goes to NativeHandler with the ids of the kept devices, built in the
     * same format.
     */
    public void closeList(final List<Integer> positionList) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (positionList != null) {
                    Map<Integer, Player> tempPlayerMap = new HashMap<Integer, Player>();
                    String deviceId = "";
                    for (int position : positionList) {
                        if (playerMap.get(position) != null) {
                            tempPlayerMap.put(position, playerMap.get(position));
                        }
                        if (devices.size() > position) {
                            EqupInfo device = devices.get(position);
                            if (device != null) {
                                deviceId += "[" + device.getEqupId() + device.getMode() + "]";
                            }
                        }
                    }
                    // The map is cleared and refilled under its lock, so other code that locks
                    // playerMap never sees it half rebuilt.
                    synchronized (playerMap) {
                        playerMap.clear();
                        playerMap.putAll(tempPlayerMap);
                    }
                    Message sdkMessage = Message.obtain();
                    sdkMessage.what = 40423;
                    sdkMessage.obj = deviceId;
                    NativeHandler.getInstance().notifyMessage(sdkMessage);
                }
            }
        }, 1);
    }

    /**
     * Turns off audio on every bound player whose position is not in list. Listed positions keep
     * their audio state, and unbound pool players are not touched.
     */
    public void closeVolumeList(final List<Integer> list) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    for (Map.Entry<Integer, Player> entry : playerMap.entrySet()) {
                        if (entry != null) {
                            boolean hasVolume = false;
                            for (int position : list) {
                                if (position == entry.getKey()) {
                                    hasVolume = true;
                                    break;
                                }
                            }
                            if (!hasVolume && entry.getValue() != null) {
                                entry.getValue().closeVolumePlay();
                            }
                        }
                    }
                }
            }
        }, 1);
    }

    /**
     * Only acts on an active player: it sends code 40426 to NativeHandler, then hands message
     * 40428 to the player's own handler.
     */
    public void openTalk(final int position) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Player player = getPlayer(position);
                if (player != null) {
                    Message sdkMessage = Message.obtain();
                    sdkMessage.what = 40426;
                    NativeHandler.getInstance().notifyMessage(sdkMessage);

                    Message message = Message.obtain();
                    message.what = 40428;
                    player.onHandleMsg(message);
                }
            }
        }, 2);
    }

    /**
     * Only acts on an active player: it sends the same code 40426 as openTalk to NativeHandler,
     * then calls openVolumePlay on the player.
     */
    public void closeTalk(final int position) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Player player = getPlayer(position);
                if (player != null) {
                    Message sdkMessage = Message.obtain();
                    sdkMessage.what = 40426;
                    NativeHandler.getInstance().notifyMessage(sdkMessage);
                    player.openVolumePlay();

                }
            }
        }, 2);
    }

    /**
     * Called with the manager's raw playMode whenever the device list is loaded from the cache,
     * cleared on a failed login, or changed by an event that asks for notification.
     */
    public interface PlayCacheDataListener {
        void queryDataSuccess(int playMode);
    }
}
