package com.alrevia.alrevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.io.InputStream;

import net.openvpn.openvpn.OpenVPNService;

import core.AppEvents;
import core.AppSettings;
import core.DecryptingInputStream;
import core.DrawerItemListener;
import core.LoadingDialog;
import core.LocationsActivity;
import core.MessageDialog;
import core.ProfileImporter;
import core.ServerRepository;
import core.SslTunnel;
import core.StreamUtils;
import core.ToastHelper;
import core.UpdateCheckListener;
import core.VpnClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static long decodeKey;
    private static char[] charTable;
    static int sessionSeed = 1;
    public static final byte[] stringTable = {0, 0, 0, 0, -14, 9, -15, 2, 5, 4, 53, -54, -13, 0, -7, 14, -10, -7, 69, -69, 12, -15, 68, -20, -51, -1, 13, -16, 38, -21, -14, 12, -7, 1, -14, -2, -2, 4, -21, 8, -9, 69, -66, -8, 5, 1, -2, 10, -10};
    public static final int charTableSeed;
    public static final byte[] byteTable;
    public static final int keySeed;
    private static ConnectionState connectionState;
    static int sessionIndex;
    private static long promptKeyMask = -3903073876757321869L;
    private static int promptIndex;
    private static int promptSeed = 1;
    private static char[] promptChars = {'\u1f1a', '\uf86b', '\ud1e9', '\ua95e', '\u82cf', '\u9a20', '\u73b5', '\u4b30', '\u2494', '\u3c08', '\u1566', '\ueee8', '\uc67a'};
    private AdView bannerAd;
    private TextView connectButtonText;
    private ImageView signalIcon2;
    SharedPreferences preferences;
    AdHolder disconnectedAdHolder;
    private ImageView signalIcon3;
    public AppUpdateManager updateManager;
    ImageView flagImage;
    private LinearLayout bannerContainer;
    AdHolder connectedAdHolder;
    private ImageView signalIcon1;
    private ServerRepository serverRepository;
    MessageDialog timeoutDialog;
    private LinearLayout connectLayout;
    private TextView statusText;
    CountDownTimer connectionTimer;
    private LinearLayout disconnectLayout;
    VpnClient vpnServiceConnection;
    private boolean premiumPromptPending;

    static {
        charTableSeed = 245;
        initCharTable();
        byteTable = new byte[]{0, 0, 0, 0, 26, 13, 14, 19, 6, 2, 15, 21, 5, 22, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        keySeed = 164;
        initKeys();
        connectionState = ConnectionState.NOT_CONNECTED;
        int seed = sessionSeed + 11;
        sessionIndex = seed % 128;
        if (seed % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public MainActivity() {
        this.premiumPromptPending = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.serverRepository = new ServerRepository(this);
        this.updateManager = AppUpdateManagerFactory.create(this);
        this.updateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateCheckListener(this));
        final MessageDialog timeoutDialog = new MessageDialog(this);
        timeoutDialog.title.setText("CONNECTION");
        timeoutDialog.message.setText("The connection seems to be taking longer than usual.\n\nDo you want to try another location?");
        timeoutDialog.details.setText("\nIf connection keeps timing out even after choosing a new location then try refreshing the server list and then choose your preferred location and connect again.\n\nYou can also try changing to a different protocol from settings.");
        timeoutDialog.details.setVisibility(View.VISIBLE);
        timeoutDialog.primaryButton.setVisibility(View.VISIBLE);
        timeoutDialog.primaryButton.setText("YES");
        timeoutDialog.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                timeoutDialog.dialog.dismiss();
                startActivity(new Intent(MainActivity.this, LocationsActivity.class));
            }
        });
        timeoutDialog.secondaryButton.setVisibility(View.VISIBLE);
        timeoutDialog.secondaryButton.setText("WAIT");
        timeoutDialog.secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                timeoutDialog.dialog.dismiss();
                cancelConnectionTimer();
                startConnectionTimer();
            }
        });
        timeoutDialog.tertiaryButton.setVisibility(View.VISIBLE);
        timeoutDialog.tertiaryButton.setText("STOP");
        timeoutDialog.tertiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                timeoutDialog.dialog.dismiss();
                cancelConnectionTimer();
                stopVpn();
            }
        });
        timeoutDialog.dialog.setCancelable(false);
        timeoutDialog.dialog.setCanceledOnTouchOutside(false);
        this.timeoutDialog = timeoutDialog;
        if (this.vpnServiceConnection == null) {
            this.vpnServiceConnection = new VpnClient(this) {
                @Override
                public final void event(OpenVPNService.EventMsg eventMsg) {
                    MainActivity.this.runOnUiThread(() -> {
                        if (eventMsg.res_id == R.string.event_connected) {
                            setConnectionState(ConnectionState.CONNECTED);
                            cancelConnectionTimer();
                            return;
                        }
                        if (eventMsg.res_id == R.string.event_auth_failed) {
                            cancelConnectionTimer();
                            MessageDialog authDialog = showAuthFailedDialog();
                            try {
                                if (!authDialog.dialog.isShowing()) {
                                    authDialog.dialog.show();
                                }
                            } catch (WindowManager.BadTokenException ignored) {
                            }
                            return;
                        }
                        if (eventMsg.res_id == R.string.event_disconnected) {
                            OpenVPNService activeService = vpnServiceConnection.service;
                            if (!(activeService != null && activeService.is_active())) {
                                setConnectionState(ConnectionState.NOT_CONNECTED);
                                cancelConnectionTimer();
                                return;
                            }
                        }
                        OpenVPNService activeService = vpnServiceConnection.service;
                        if (activeService != null && activeService.is_active()) {
                            setConnectionState(ConnectionState.CONNECTING);
                            statusText.setText(MainActivity.this.getString(eventMsg.res_id).toUpperCase().replace("OPENVPN: ", ""));
                            startConnectionTimer();
                            return;
                        }
                        setConnectionState(ConnectionState.NOT_CONNECTED);
                        cancelConnectionTimer();
                    });
                }

                @Override
                public final PendingIntent get_configure_intent(int requestCode) {
                    return PendingIntent.getActivity(MainActivity.this, requestCode, MainActivity.this.getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
                }

                @Override
                public final void onServiceBound() {
                    super.onServiceBound();
                    setConnectionState(connectionState);
                    OpenVPNService.EventMsg eventMsg = service != null ? service.get_last_event() : null;
                    if (eventMsg != null) {
                        event(eventMsg);
                    }
                }
            };
            int seed = sessionSeed + 81;
            sessionIndex = seed % 128;
            int parity = seed % 2;
        }
        VpnClient client = this.vpnServiceConnection;
        client.context.bindService(new Intent(client.context, OpenVPNService.class).setAction("net.openvpn.openvpn.BIND"),
                client.connection, Context.BIND_AUTO_CREATE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_nav, R.string.close_nav);
        actionBarDrawerToggle.syncState();
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        getSupportActionBar().setHomeButtonEnabled(true);
        findViewById(R.id.flagImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(MainActivity.this, LocationsActivity.class));
            }
        });
        NavigationView navView = findViewById(R.id.navView);
        ((TextView) navView.getHeaderView(0).findViewById(R.id.textHeader))
                .setText(String.format("", decodeString(new byte[]{1, 1, 0, 1, 1, 1, 0, 1, 0, 0, 0}, new int[]{0, 11, 0, 0}, false).intern()));
        navView.setNavigationItemSelectedListener(new DrawerItemListener(this, drawerLayout));
        this.flagImage = findViewById(R.id.flagImage);
        this.flagImage.setImageResource(getFlagResource(this.preferences.getString(decodeString(new byte[]{1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1}, new int[]{11, 16, 0, 0}, false).intern(), "")));
        this.connectLayout = findViewById(R.id.connectLayout);
        this.disconnectLayout = findViewById(R.id.disconnectLayout);
        this.disconnectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showDisconnectDialog();
            }
        });
        this.statusText = findViewById(R.id.statusText);
        this.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });
        this.connectButtonText = findViewById(R.id.connectButtonText);
        this.signalIcon1 = findViewById(R.id.signalIcon1);
        this.signalIcon2 = findViewById(R.id.signalIcon2);
        this.signalIcon3 = findViewById(R.id.signalIcon3);
        findViewById(R.id.connectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (connectionState == ConnectionState.CONNECTED) {
                    showDisconnectDialog();
                } else {
                    connectToServer();
                }
            }
        });
        this.bannerContainer = findViewById(R.id.bannerContainer);
        this.bannerAd = new AdView(this);
        this.bannerAd.setAdSize(AdSize.FULL_BANNER);
        this.bannerAd.setAdUnitId(decodeString(new byte[]{1, 1, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1, 1}, new int[]{65, 14, 0, 0}, false).intern());
        this.bannerContainer.removeAllViews();
        this.bannerContainer.addView(this.bannerAd);
        this.connectedAdHolder = new AdHolder(this, decodeString(new byte[]{1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1}, new int[]{79, 17, 0, 0}, false).intern());
        this.connectedAdHolder.callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                connectedAdHolder.interstitialAd = null;
                loadInterstitial(connectedAdHolder);
            }
        };
        this.disconnectedAdHolder = new AdHolder(this, decodeString(new byte[]{1, 1, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1}, new int[]{96, 20, 0, 0}, false).intern());
        this.disconnectedAdHolder.callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                disconnectedAdHolder.interstitialAd = null;
                loadInterstitial(disconnectedAdHolder);
            }
        };
        int seed = sessionSeed + 17;
        sessionIndex = seed % 128;
        int parity = seed % 2;
    }

    @Override
    public void onPause() {
        int seed = sessionSeed + 57;
        sessionIndex = seed % 128;
        int parity = seed % 2;
        super.onPause();
        seed = sessionSeed + 21;
        sessionIndex = seed % 128;
        parity = seed % 2;
    }

    @Override
    public void onResume() {
        int seed = sessionIndex + 73;
        sessionSeed = seed % 128;
        AdView adView;
        if (seed % 2 == 0) {
            super.onResume();
            adView = this.bannerAd;
            int length = ((Object[]) null).length;
        } else {
            super.onResume();
            adView = this.bannerAd;
        }
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        loadInterstitial(this.connectedAdHolder);
        loadInterstitial(this.disconnectedAdHolder);
        boolean active = true;
        if (this.preferences.getBoolean("KEY_NOTIFY_PREMIUM_1", true)) {
            seed = sessionSeed + 43;
            sessionIndex = seed % 128;
            boolean eligible = seed % 2 != 0
                    ? !this.preferences.getBoolean(decodeString(new byte[]{1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0}, new int[]{54, 11, 0, 0}, false).intern(), true)
                    : !this.preferences.getBoolean(decodeString(new byte[]{1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0}, new int[]{43, 11, 0, 0}, true).intern(), false);
            if (eligible) {
                OpenVPNService openVPNService = this.vpnServiceConnection.service;
                if (openVPNService != null) {
                    seed = sessionSeed + 79;
                    sessionIndex = seed % 128;
                    int parity = seed % 2;
                    if (!openVPNService.is_active()) {
                        active = false;
                    }
                } else {
                    active = false;
                }
                if (active && this.premiumPromptPending) {
                    this.premiumPromptPending = false;
                    final MessageDialog promptDialog = new MessageDialog(this);
                    byte titleKey = byteTable[26];
                    promptDialog.title.setText(buildKeyString(titleKey, titleKey, titleKey));
                    promptDialog.message.setText("Premium servers are available for free!\n\nYou can choose a premium server anytime from the locations list for 10x more speed.");
                    promptDialog.primaryButton.setVisibility(View.VISIBLE);
                    promptDialog.primaryButton.setText("YES!");
                    promptDialog.primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            promptDialog.dialog.dismiss();
                            Intent intent = new Intent(MainActivity.this, LocationsActivity.class);
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            intent.putExtra(decodePromptString((char) (8010
                                    - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)),
                                    -1 - android.os.Process.getGidForName(""),
                                    (android.os.Process.myPid() >> 22) + 13).intern(), true);
                            startActivity(intent);
                            int promptCounter = promptIndex + 3;
                            promptSeed = promptCounter % 128;
                            int parity = promptCounter % 2;
                        }
                    });
                    promptDialog.tertiaryButton.setVisibility(View.VISIBLE);
                    promptDialog.tertiaryButton.setText("");
                    promptDialog.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            promptDialog.dialog.dismiss();
                            preferences.edit().putBoolean("KEY_NOTIFY_PREMIUM_1", false).apply();
                            ToastHelper.show(MainActivity.this, "Okay, sure thing!");
                        }
                    });
                    promptDialog.dialog.setCancelable(false);
                    promptDialog.dialog.setCanceledOnTouchOutside(false);
                    try {
                        if (!promptDialog.dialog.isShowing()) {
                            promptDialog.dialog.show();
                        }
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                }
            }
        }
    }

    private static String decodePromptString(char key, int offset, int length) {
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            chars[i] = (char) (promptChars[offset + i] ^ i * promptKeyMask ^ key);
            i++;
            int promptCounter = promptIndex + 19;
            promptSeed = promptCounter % 128;
            int parity = promptCounter % 2;
        }
        String result = new String(chars);
        int promptCounter = promptIndex + 35;
        promptSeed = promptCounter % 128;
        int parity = promptCounter % 2;
        return result;
    }

    private void loadInterstitial(AdHolder adHolder) {
        int seed = sessionSeed + 33;
        sessionIndex = seed % 128;
        if (seed % 2 == 0) {
            if (adHolder.interstitialAd != null) {
                return;
            }
        } else {
            InterstitialAd interstitialAd = adHolder.interstitialAd;
            int quotient = 25 / 0;
            if (interstitialAd != null) {
                return;
            }
        }
        InterstitialAd.load(this, adHolder.adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public final void onAdLoaded(InterstitialAd ad) {
                adHolder.interstitialAd = ad;
                ad.setFullScreenContentCallback(adHolder.callback);
            }
        });
        seed = sessionIndex + 119;
        sessionSeed = seed % 128;
        int parity = seed % 2;
    }

    @Subscribe
    public void onLocationSelected(AppEvents.LocationSelected event) {
        int seed = sessionIndex + 23;
        sessionSeed = seed % 128;
        int parity = seed % 2;
        OpenVPNService openVPNService = this.vpnServiceConnection.service;
        boolean active;
        if (openVPNService != null) {
            seed = sessionSeed + 45;
            sessionIndex = seed % 128;
            parity = seed % 2;
            active = openVPNService.is_active();
        } else {
            active = false;
        }
        if (active) {
            final MessageDialog reconnectDialog = new MessageDialog(this);
            reconnectDialog.title.setText("RECONNECT");
            reconnectDialog.message.setText("Do you want to connect to the new Location?\n\nNB: Current connection will be disconnected.");
            reconnectDialog.primaryButton.setVisibility(View.VISIBLE);
            reconnectDialog.primaryButton.setText("YES");
            reconnectDialog.primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    reconnectDialog.dialog.dismiss();
                    stopVpn();
                    preferences.edit().putString(decodeString(new byte[]{1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1}, new int[]{11, 16, 0, 0}, false).intern(), event.server.countryCode).apply();
                    preferences.edit().putString(decodeString(new byte[]{1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1}, new int[]{27, 16, 0, 0}, false).intern(), event.server.label).apply();
                    preferences.edit().putBoolean(decodeString(new byte[]{1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0}, new int[]{43, 11, 0, 0}, true).intern(), event.server.premium).apply();
                    flagImage.setImageResource(getFlagResource(event.server.countryCode));
                    connectToServer();
                }
            });
            reconnectDialog.secondaryButton.setVisibility(View.VISIBLE);
            reconnectDialog.secondaryButton.setText("");
            reconnectDialog.secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    reconnectDialog.dialog.dismiss();
                }
            });
            try {
                if (reconnectDialog.dialog.isShowing()) {
                    return;
                }
            } catch (WindowManager.BadTokenException ignored) {
                return;
            }
            seed = sessionSeed + 13;
            sessionIndex = seed % 128;
            parity = seed % 2;
            try {
                if (parity == 0) {
                    reconnectDialog.dialog.show();
                    return;
                }
                reconnectDialog.dialog.show();
            } catch (WindowManager.BadTokenException ignored) {
                return;
            }
            int length = ((Object[]) null).length;
            return;
        }
        preferences.edit().putString(decodeString(new byte[]{1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1}, new int[]{11, 16, 0, 0}, false).intern(), event.server.countryCode).apply();
        preferences.edit().putString(decodeString(new byte[]{1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1}, new int[]{27, 16, 0, 0}, false).intern(), event.server.label).apply();
        preferences.edit().putBoolean(decodeString(new byte[]{1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0}, new int[]{43, 11, 0, 0}, true).intern(), event.server.premium).apply();
        flagImage.setImageResource(getFlagResource(event.server.countryCode));
        connectToServer();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            int seed = sessionSeed + 49;
            sessionIndex = seed % 128;
            int parity = seed % 2;
            EventBus.getDefault().register(this);
        }
        int seed = sessionIndex + 91;
        sessionSeed = seed % 128;
        int parity = seed % 2;
    }

    @Override
    public void onDestroy() {
        int seed = sessionSeed + 55;
        sessionIndex = seed % 128;
        VpnClient client;
        OpenVPNService openVPNService;
        if (seed % 2 != 0) {
            super.onDestroy();
            client = this.vpnServiceConnection;
            openVPNService = client.service;
            int length = ((Object[]) null).length;
            if (openVPNService != null) {
                openVPNService.client_detach(client);
                client.service = null;
            }
            client.context.unbindService(client.connection);
        } else {
            super.onDestroy();
            client = this.vpnServiceConnection;
            openVPNService = client.service;
            if (openVPNService != null) {
                openVPNService.client_detach(client);
                client.service = null;
            }
            client.context.unbindService(client.connection);
        }
        cancelConnectionTimer();
        EventBus.getDefault().unregister(this);
        seed = sessionIndex + 109;
        sessionSeed = seed % 128;
        if (seed % 2 != 0) {
            return;
        }
        int quotient = 65 / 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int seed = sessionSeed + 67;
        sessionIndex = seed % 128;
        int parity = seed % 2;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            seed = sessionSeed + 123;
            sessionIndex = seed % 128;
            parity = seed % 2;
            if (requestCode == 1) {
                OpenVPNService.ProfileList profileList = vpnServiceConnection.getProfileList();
                OpenVPNService.Profile profileByName = null;
                if (profileList != null) {
                    seed = sessionIndex + 67;
                    sessionSeed = seed % 128;
                    boolean oddSeed = seed % 2 != 0;
                    String profileName = getSelectedProfileName();
                    if (oddSeed) {
                        profileByName = profileList.get_profile_by_name(profileName);
                    } else {
                        profileByName = profileList.get_profile_by_name(profileName);
                        ((MainActivity) null).superHashCode();
                    }
                }
                chooseCertificate(profileByName, new ConnectCallback());
            }
        }
    }

    private void connectToServer() {
        try {
            int seed = sessionIndex + 21;
            sessionSeed = seed % 128;
            int parity = seed % 2;
            String location = this.preferences.getString(decodeString(new byte[]{1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1}, new int[]{27, 16, 0, 0}, false).intern(), "");
            String protocolSetting = AppSettings.getProtocol(this);
            String protocol = ServerRepository.getProtocolName(protocolSetting);
            String host = ServerRepository.getServerHost(location);
            int[] ports = ServerRepository.getPorts(protocolSetting);
            if (host == null) {
                LoadingDialog loadingDialog = new LoadingDialog(this);
                loadingDialog.message.setText("Connecting, please wait...");
                loadingDialog.dialog.setCancelable(false);
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                try {
                    if (!loadingDialog.dialog.isShowing()) {
                        loadingDialog.dialog.show();
                    }
                } catch (WindowManager.BadTokenException ignored) {
                }
                serverRepository.refresh(new ServerRepository.Callback() {
                    @Override
                    public final void onLoaded(boolean updated) {
                        loadingDialog.dialog.dismiss();
                        if (ServerRepository.hasLocation(location)) {
                            if (ServerRepository.hasProtocol(protocol)) {
                                loadingDialog.dialog.dismiss();
                                connectToServer();
                                return;
                            }
                        }
                        ToastHelper.show(MainActivity.this, "Selected location not available.");
                    }

                    @Override
                    public final void onFailed() {
                        loadingDialog.dialog.dismiss();
                        ToastHelper.show(MainActivity.this, "Connection to server failed.");
                    }
                });
                return;
            }
            // Any failure while preparing the profile ends the connection attempt with a toast.
            try {
                AssetManager assets = getAssets();
                byte assetKey = (byte) (stringTable[20] - 1);
                String assetName = buildString(assetKey, (short) (assetKey & 7), stringTable[8]);
                InputStream stream;
                try {
                    Object[] args = {assetName};
                    byte classKey = stringTable[13];
                    stream = (InputStream) Class.forName(buildString(42, classKey, classKey))
                            .getMethod(buildString(stringTable[13], stringTable[15], (byte) -stringTable[14]), String.class)
                            .invoke(assets, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                stream.skip(5L);
                String profileText = StreamUtils.readString(createDecryptingStream(stream, new byte[]{},
                        8 - (ViewConfiguration.getJumpTapTimeout() >> 16), TextUtils.lastIndexOf("", '0') + 3,
                        -1785427997 - TextUtils.indexOf("", '0', 0)));
                ProfileImporter importer = new ProfileImporter(profileText);
                SslTunnel tunnel = this.vpnServiceConnection.sslTunnel;
                tunnel.reset();
                boolean isSsl;
                try {
                    Object[] args = {"ssl"};
                    isSsl = ((Boolean) String.class.getMethod("equals", Object.class).invoke(protocol, args)).booleanValue();
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                String proto;
                if (!isSsl) {
                    proto = protocol;
                } else {
                    proto = "tcp";
                }
                seed = sessionIndex + 79;
                sessionSeed = seed % 128;
                parity = seed % 2;
                boolean useTunnel;
                try {
                    if (parity == 0) {
                        Object[] args = new Object[0];
                        args[0] = "ssl";
                        useTunnel = (Boolean) String.class.getMethod("equals", Object.class).invoke(protocol, args);
                    } else {
                        Object[] args = {"ssl"};
                        useTunnel = ((Boolean) String.class.getMethod("equals", Object.class).invoke(protocol, args)).booleanValue();
                    }
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                if (useTunnel) {
                    tunnel.remoteHost = host;
                    tunnel.remotePort = ports[0];
                    seed = sessionIndex + 17;
                    sessionSeed = seed % 128;
                    parity = seed % 2;
                    boolean isAuto;
                    try {
                        Object[] args = {"auto"};
                        isAuto = ((Boolean) String.class.getMethod("equals", Object.class).invoke(protocolSetting, args)).booleanValue();
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    if (isAuto) {
                        JSONObject tunnelConfig = ServerRepository.getTunnelConfig();
                        if (tunnelConfig != null) {
                            seed = sessionIndex + 49;
                            sessionSeed = seed % 128;
                            parity = seed % 2;
                            tunnel.useFakeSni = tunnelConfig.optBoolean("use_fake_sni");
                            tunnel.sniHost = tunnelConfig.optString("");
                        }
                    }
                    importer.importProfile(proto, "", new int[]{tunnel.localSocket.getLocalPort()}, null);
                } else {
                    importer.importProfile(proto, host, ports, null);
                }
                requestVpnPermission();
            } catch (Exception failed) {
                ToastHelper.show(this, "Connection failed.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void requestVpnPermission() {
        int seed = sessionSeed + 11;
        sessionIndex = seed % 128;
        int parity = seed % 2;
        Intent prepareIntent = VpnService.prepare(this);
        if (prepareIntent != null) {
            seed = sessionIndex + 105;
            sessionSeed = seed % 128;
            boolean oddSeed = seed % 2 != 0;
            try {
                if (oddSeed) {
                    startActivityForResult(prepareIntent, 1);
                    return;
                }
                startActivityForResult(prepareIntent, 1);
                return;
            } catch (ActivityNotFoundException ignored) {
                Toast.makeText(this, "Your device does not support the VPN API", Toast.LENGTH_LONG).show();
                return;
            }
        }
        OpenVPNService.ProfileList profileList = vpnServiceConnection.getProfileList();
        chooseCertificate(profileList != null ? profileList.get_profile_by_name(getSelectedProfileName()) : null, new ConnectCallback());
        seed = sessionIndex + 103;
        sessionSeed = seed % 128;
        parity = seed % 2;
    }

    private void animateSignalIcons(boolean show) {
        int seed = sessionIndex + 93;
        sessionSeed = seed % 128;
        int parity = seed % 2;
        ImageView[] icons = {this.signalIcon1, this.signalIcon2, this.signalIcon3};
        int duration = 800;
        seed = sessionSeed + 101;
        sessionIndex = seed % 128;
        parity = seed % 2;
        for (int i = 0; i < 3; i++) {
            ImageView icon = icons[i];
            if (show) {
                seed = sessionIndex + 77;
                sessionSeed = seed % 128;
                if (seed % 2 == 0) {
                    icon.setVisibility(1);
                    blinkImage(icon, duration);
                    duration += 102;
                } else {
                    icon.setVisibility(View.VISIBLE);
                    blinkImage(icon, duration);
                    duration += 100;
                }
            } else {
                icon.setVisibility(View.GONE);
                icon.clearAnimation();
                seed = sessionSeed + 55;
                sessionIndex = seed % 128;
                parity = seed % 2;
            }
        }
    }

    private static void blinkImage(ImageView imageView, int duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(alphaAnimation);
        int seed = sessionSeed + 23;
        sessionIndex = seed % 128;
        int parity = seed % 2;
    }

    final int getFlagResource(String countryCode) {
        int seed = sessionSeed + 45;
        sessionIndex = seed % 128;
        int parity = seed % 2;
        int identifier = getResources().getIdentifier(countryCode.toLowerCase(), "drawable", getPackageName());
        if (identifier == 0) {
            identifier = getResources().getIdentifier("world", "drawable", getPackageName());
            seed = sessionSeed + 71;
            sessionIndex = seed % 128;
            parity = seed % 2;
        }
        return identifier;
    }

    final String getSelectedProfileName() {
        int seed = sessionIndex + 59;
        sessionSeed = seed % 128;
        boolean evenSeed = seed % 2 == 0;
        String name = null;
        OpenVPNService.ProfileList profileList;
        if (evenSeed) {
            profileList = this.vpnServiceConnection.getProfileList();
            int length = ((Object[]) null).length;
            if (profileList == null) {
                seed = sessionSeed + 29;
                sessionIndex = seed % 128;
                int parity = seed % 2;
                return name == null ? "UNDEFINED_PROFILE" : name;
            }
        } else {
            profileList = this.vpnServiceConnection.getProfileList();
            if (profileList == null) {
                seed = sessionSeed + 29;
                sessionIndex = seed % 128;
                int parity = seed % 2;
                return name == null ? "UNDEFINED_PROFILE" : name;
            }
        }
        if (profileList.size() > 0) {
            seed = sessionIndex + 29;
            sessionSeed = seed % 128;
            int parity = seed % 2;
            if (profileList.size() == 1) {
                name = profileList.get(0).get_name();
            } else {
                name = "UNBOUND_PROFILE";
            }
        } else {
            seed = sessionSeed + 29;
            sessionIndex = seed % 128;
            int parity = seed % 2;
        }
        return name == null ? "UNDEFINED_PROFILE" : name;
    }

    private void chooseCertificate(OpenVPNService.Profile profile, VpnClient.AliasCallback callback) {
        Handler handler = new Handler();
        KeyChainAliasCallback keyCallback = new KeyChainAliasCallback() {
            @Override
            public final void alias(String alias) {
                handler.post(() -> callback.onAlias(alias));
            }
        };
        DialogInterface.OnClickListener certificateListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        KeyChain.choosePrivateKeyAlias(MainActivity.this, keyCallback, new String[]{"RSA"}, null, null, -1, null);
                        return;
                    }
                    return;
                }
                callback.onAlias("DISABLE_CLIENT_CERT");
            }
        };
        if (profile != null) {
            int seed = sessionSeed + 97;
            sessionIndex = seed % 128;
            int parity = seed % 2;
            if (!profile.need_external_pki_alias()) {
                callback.onAlias(null);
            } else {
                new AlertDialog.Builder(this).setTitle("CLIENT CERTIFICATE")
                        .setMessage("This profile needs a client certificate from this device.")
                        .setPositiveButton("SELECT", certificateListener)
                        .setNegativeButton("NONE", certificateListener).show();
            }
        } else {
            callback.onAlias(null);
        }
        int seed = sessionSeed + 11;
        sessionIndex = seed % 128;
        if (seed % 2 == 0) {
            return;
        }
        int quotient = 85 / 0;
    }

    private void setConnectionState(ConnectionState state) {
        connectionState = state;
        if (state != ConnectionState.CONNECTED) {
            int seed = sessionIndex + 59;
            sessionSeed = seed % 128;
            int parity = seed % 2;
            switch (state) {
                case CONNECTING:
                    this.statusText.setText("CONNECTING");
                    this.connectLayout.setVisibility(View.GONE);
                    this.disconnectLayout.setVisibility(View.VISIBLE);
                    animateSignalIcons(false);
                    return;
                case NOT_CONNECTED:
                    this.statusText.setText("NOT CONNECTED");
                    this.connectLayout.setVisibility(View.VISIBLE);
                    this.disconnectLayout.setVisibility(View.GONE);
                    this.connectButtonText.setText("CONNECT");
                    animateSignalIcons(false);
                    if (this.disconnectedAdHolder.interstitialAd != null) {
                        AdHolder holder = this.disconnectedAdHolder;
                        holder.interstitialAd.show(holder.activity);
                        return;
                    }
                    loadInterstitial(this.disconnectedAdHolder);
                    return;
                default:
                    break;
            }
        } else {
            this.statusText.setText("CONNECTED");
            this.connectLayout.setVisibility(View.VISIBLE);
            this.disconnectLayout.setVisibility(View.GONE);
            this.connectButtonText.setText("DISCONNECT");
            animateSignalIcons(true);
            if (this.bannerAd != null) {
                this.bannerAd.loadAd(new AdRequest.Builder().build());
            }
            if (this.connectedAdHolder.interstitialAd != null) {
                AdHolder holder = this.connectedAdHolder;
                holder.interstitialAd.show(holder.activity);
                return;
            }
            loadInterstitial(this.connectedAdHolder);
        }
        int seed = sessionIndex + 33;
        sessionSeed = seed % 128;
        if (seed % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    private void stopVpn() {
        synchronized (this) {
            this.vpnServiceConnection.disconnect();
        }
    }

    private void startConnectionTimer() {
        synchronized (this) {
            if (this.connectionTimer == null) {
                this.connectionTimer = new CountDownTimer(30000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        try {
                            if (!timeoutDialog.dialog.isShowing()) {
                                timeoutDialog.dialog.show();
                            }
                        } catch (WindowManager.BadTokenException ignored) {
                        }
                    }
                };
                this.connectionTimer.start();
            }
        }
    }

    private void cancelConnectionTimer() {
        synchronized (this) {
            try {
                CountDownTimer timer = this.connectionTimer;
                if (timer != null) {
                    timer.cancel();
                }
            } finally {
                this.timeoutDialog.dialog.dismiss();
                this.connectionTimer = null;
            }
        }
    }

    private void submitConnectIntent(String alias) {
        String profileName = getSelectedProfileName();
        VpnClient client = this.vpnServiceConnection;
        String username = String.format("", Settings.Secure.getString(getContentResolver(), "android_id"));
        String password = String.format("", Settings.Secure.getString(getContentResolver(), "android_id"));
        String guiVersion = decodeString(new byte[]{1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0}, new int[]{116, 11, 0, 0}, false).intern();
        Intent intent = new Intent(client.context, OpenVPNService.class).setAction("net.openvpn.openvpn.CONNECT")
                .putExtra("net.openvpn.openvpn" + ".PROFILE", profileName)
                .putExtra("net.openvpn.openvpn" + ".GUI_VERSION", guiVersion)
                .putExtra("net.openvpn.openvpn" + ".PROXY_NAME", "")
                .putExtra("net.openvpn.openvpn" + ".PROXY_USERNAME", (String) null)
                .putExtra("net.openvpn.openvpn" + ".PROXY_PASSWORD", (String) null)
                .putExtra("net.openvpn.openvpn" + ".PROXY_ALLOW_CREDS_DIALOG", true)
                .putExtra("net.openvpn.openvpn" + ".SERVER", (String) null)
                .putExtra("net.openvpn.openvpn" + ".PROTO", (String) null)
                .putExtra("net.openvpn.openvpn" + "", (String) null)
                .putExtra("net.openvpn.openvpn" + ".CONN_TIMEOUT", (String) null)
                .putExtra("net.openvpn.openvpn" + ".USERNAME", username)
                .putExtra("net.openvpn.openvpn" + ".PASSWORD", password)
                .putExtra("net.openvpn.openvpn" + ".CACHE_PASSWORD", false)
                .putExtra("net.openvpn.openvpn" + ".PK_PASSWORD", (String) null)
                .putExtra("net.openvpn.openvpn" + ".RESPONSE", (String) null)
                .putExtra("net.openvpn.openvpn" + "", alias)
                .putExtra("net.openvpn.openvpn" + ".COMPRESSION_MODE", (String) null);
        OpenVPNService openVPNService = client.service;
        if (openVPNService != null) {
            int seed = sessionSeed + 47;
            sessionIndex = seed % 128;
            int parity = seed % 2;
            openVPNService.client_attach(client);
        }
        client.context.startService(intent);
        Log.d(VpnClient.decode(View.resolveSizeAndState(0, 0, 0) + 1, new char[]{}).intern(),
                "CLI: submitConnectIntent: " + profileName);
        int seed = sessionSeed + 109;
        sessionIndex = seed % 128;
        int parity = seed % 2;
    }

    private MessageDialog showAuthFailedDialog() {
        final MessageDialog authDialog = new MessageDialog(this);
        authDialog.title.setText("AUTHENTICATION");
        authDialog.message.setText("Authentication has failed.\n\nThis could be because of one of the following reasons:\n\n1. Your server list may be out of date and requires a refresh to obtain the updated credentials.\n\n2. This app is out of date and needs to be updated from PlayStore.\n\n3. A premium subscription may be required to access the selected server.");
        authDialog.primaryButton.setVisibility(View.VISIBLE);
        authDialog.primaryButton.setVisibility(View.GONE);
        authDialog.secondaryButton.setVisibility(View.VISIBLE);
        authDialog.secondaryButton.setText("REFRESH SERVERS");
        authDialog.secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authDialog.dialog.dismiss();
                startActivity(new Intent(MainActivity.this, LocationsActivity.class));
            }
        });
        authDialog.dialog.setCancelable(false);
        authDialog.dialog.setCanceledOnTouchOutside(false);
        int seed = sessionSeed + 13;
        sessionIndex = seed % 128;
        int parity = seed % 2;
        return authDialog;
    }

    private void showDisconnectDialog() {
        final MessageDialog disconnectDialog = new MessageDialog(this);
        disconnectDialog.title.setText("DISCONNECT");
        disconnectDialog.message.setText("Do you want to disconnect the current VPN connection?");
        disconnectDialog.primaryButton.setVisibility(View.VISIBLE);
        disconnectDialog.primaryButton.setText("YES");
        disconnectDialog.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                disconnectDialog.dialog.dismiss();
                stopVpn();
            }
        });
        disconnectDialog.secondaryButton.setVisibility(View.VISIBLE);
        disconnectDialog.secondaryButton.setText("");
        disconnectDialog.secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                disconnectDialog.dialog.dismiss();
            }
        });
        disconnectDialog.tertiaryButton.setVisibility(View.VISIBLE);
        disconnectDialog.tertiaryButton.setText("MINIMIZE");
        disconnectDialog.tertiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                disconnectDialog.dialog.dismiss();
                moveTaskToBack(true);
            }
        });
        try {
            if (disconnectDialog.dialog.isShowing()) {
                return;
            }
        } catch (WindowManager.BadTokenException ignored) {
            return;
        }
        int seed = sessionSeed + 75;
        sessionIndex = seed % 128;
        int parity = seed % 2;
        try {
            disconnectDialog.dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
            return;
        }
        seed = sessionSeed + 79;
        sessionIndex = seed % 128;
        parity = seed % 2;
    }

    private InputStream createDecryptingStream(InputStream inputStream, byte[] iv, int rounds, int offset, int keyMask) {
        int seed = sessionIndex + 19;
        sessionSeed = seed % 128;
        int parity = seed % 2;
        int[] key = new int[2];
        long keyValue = decodeKey;
        key[0] = (int) (keyValue >>> 32) ^ keyMask;
        key[1] = keyMask ^ (int) keyValue;
        boolean reducedRounds;
        if (rounds > 6) {
            reducedRounds = false;
        } else {
            seed = sessionIndex + 121;
            sessionSeed = seed % 128;
            parity = seed % 2;
            seed = sessionIndex + 63;
            sessionSeed = seed % 128;
            parity = seed % 2;
            reducedRounds = true;
        }
        return new DecryptingInputStream(inputStream, key, iv, rounds, reducedRounds, offset);
    }

    public static String decodeString(byte[] bits, int[] params, boolean reverse) {
        int index = 0;
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] table = charTable;
        char[] chars = new char[length];
        System.arraycopy(table, offset, chars, 0, length);
        if (bits != null) {
            int seed = sessionIndex + 113;
            sessionSeed = seed % 128;
            char[] decoded;
            int position;
            char previous;
            if (seed % 2 != 0) {
                decoded = new char[length];
                position = 0;
                previous = '\0';
            } else {
                decoded = new char[length];
                position = 1;
                previous = '\u0001';
            }
            for (; position < length; position++) {
                if (bits[position] == 1) {
                    decoded[position] = (char) ((chars[position] << 1) + 1 - previous);
                } else {
                    decoded[position] = (char) ((chars[position] << 1) - previous);
                }
                previous = decoded[position];
            }
            chars = decoded;
        }
        if (rotation > 0) {
            int seed = sessionIndex + 61;
            sessionSeed = seed % 128;
            int parity = seed % 2;
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, chars, split, rotation);
            System.arraycopy(copy, rotation, chars, 0, split);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = chars[length - i - 1];
            }
            chars = reversed;
        }
        if (shift > 0) {
            int seed = sessionIndex + 91;
            sessionSeed = seed % 128;
            int parity = seed % 2;
            while (index < length) {
                seed = sessionSeed + 119;
                sessionIndex = seed % 128;
                if (seed % 2 != 0) {
                    chars[index] >>= params[4];
                    index += 71;
                    continue;
                }
                chars[index] -= params[2];
                index++;
            }
        }
        String result = new String(chars);
        int seed = sessionIndex + 125;
        sessionSeed = seed % 128;
        if (seed % 2 == 0) {
            int length2 = ((Object[]) null).length;
            return result;
        }
        return result;
    }

    static void initKeys() {
        int seed = sessionIndex + 115;
        sessionSeed = seed % 128;
        if (seed % 2 != 0) {
            decodeKey = 477356491976043731L;
        } else {
            decodeKey = 477356491976043731L;
            int quotient = 74 / 0;
        }
        seed = sessionIndex + 99;
        sessionSeed = seed % 128;
        if (seed % 2 != 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public static String buildKeyString(byte first, byte second, int count) {
        int seed = sessionSeed + 67;
        sessionIndex = seed % 128;
        int parity = seed % 2;
        int value = 87 - first * 22;
        byte[] table = byteTable;
        int start = 19 - count * 15;
        int length = 16 - second * 4;
        byte[] bytes = new byte[length];
        int limit;
        int position;
        int tableIndex;
        int step;
        if (table == null) {
            seed = sessionIndex + 105;
            sessionSeed = seed % 128;
            if (seed % 2 == 0) {
                int quotient = 4 / 0;
            }
            limit = length;
            position = 0;
            tableIndex = start;
            value = start;
            step = length;
        } else {
            position = 1;
            bytes[0] = (byte) value;
            if (position == length) {
                return new String(bytes, 0);
            }
            step = table[start];
            tableIndex = start;
            limit = length;
        }
        while (true) {
            tableIndex++;
            value = value + step - 13;
            seed = sessionSeed + 27;
            sessionIndex = seed % 128;
            parity = seed % 2;
            bytes[position++] = (byte) value;
            if (position == limit) {
                break;
            }
            step = table[tableIndex];
        }
        return new String(bytes, 0);
    }

    private static String buildString(int start, short base, byte count) {
        int length = 32 - count * 4;
        byte[] table = stringTable;
        int value = base + 97;
        int cursor = 46 - start;
        byte[] bytes = new byte[length];
        int position;
        if (table == null) {
            int next = cursor;
            next++;
            position = 0;
            value = value + -cursor - 1;
            cursor = next;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (++position == length) {
                return new String(bytes, 0);
            }
            byte delta = table[cursor];
            cursor++;
            value = value + -delta - 1;
        }
    }

    static void initCharTable() {
        charTable = new char[]{32, 86, 111, 107, 109, 111, 101, 64, 59, 83, 79, 37, 72, 79, 92, 81, 73, 82, 81, 81, 83, 85, 92, 81, 73, 73, 68, 37, 72, 79, 92, 89, 76, 75, 84, 77, 75, 88, 85, 70, 65, 67, 72, 38, 81, 79, 75, 73, 75, 81, 87, 92, 79, 72, 37, 72, 79, 92, 87, 81, 75, 73, 75, 79, 81, 48, 102, 111, 107, 109, 111, 101, 71, 71, 97, 103, 110, 105, 107, 48, 102, 111, 107, 109, 111, 101, 71, 72, 105, 110, 110, 105, 100, 107, 108, 100, 48, 102, 111, 107, 109, 111, 101, 71, 72, 102, 110, 107, 105, 110, 110, 105, 100, 107, 108, 100, 32, 86, 111, 107, 109, 111, 101, 64, 40, 47, 47};
    }

    @Override
    public void attachBaseContext(Context context) {
        int seed = sessionSeed + 113;
        sessionIndex = seed % 128;
        boolean oddSeed = seed % 2 != 0;
        super.attachBaseContext(context);
        if (oddSeed) {
            ((MainActivity) null).superHashCode();
        }
    }

    @Override
    public Context getApplicationContext() {
        int seed = sessionIndex + 109;
        sessionSeed = seed % 128;
        int parity = seed % 2;
        Context applicationContext = super.getApplicationContext();
        seed = sessionIndex + 45;
        sessionSeed = seed % 128;
        if (seed % 2 != 0) {
            return applicationContext;
        }
        int length = ((Object[]) null).length;
        return applicationContext;
    }

    @Override
    public Context getBaseContext() {
        int seed = sessionSeed + 55;
        sessionIndex = seed % 128;
        Context baseContext;
        if (seed % 2 == 0) {
            baseContext = super.getBaseContext();
        } else {
            baseContext = super.getBaseContext();
            ((MainActivity) null).superHashCode();
        }
        return baseContext;
    }

    @Override
    public Resources getResources() {
        int seed = sessionSeed + 119;
        sessionIndex = seed % 128;
        boolean oddSeed = seed % 2 != 0;
        Resources resources;
        if (oddSeed) {
            resources = super.getResources();
            ((MainActivity) null).superHashCode();
        } else {
            resources = super.getResources();
        }
        return resources;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    private final class ConnectCallback implements VpnClient.AliasCallback {
        @Override
        public void onAlias(String alias) {
            submitConnectIntent(alias);
        }
    }

    static final class AdHolder {
        InterstitialAd interstitialAd;
        FullScreenContentCallback callback;
        final Activity activity;
        final String adUnitId;

        private AdHolder(Activity activity, String adUnitId) {
            this.activity = activity;
            this.adUnitId = adUnitId;
        }
    }

    enum ConnectionState {
        PAUSED,
        CONNECTED,
        CONNECTING,
        NOT_CONNECTED
    }
}
