/*
 * Runs a multi-step network diagnosis on a background thread and shows each step's progress and
 * result on a row of the screen. onCreate wires the views, registers this activity as the
 * NetworkChecker listener and only then starts DiagnosisThread, so no callback is missed. The
 * checker reports through onStart, onResult and onMessage, and each hops to the UI thread before
 * touching views. onMessage lines build up in logBuilder; the final result code writes them with
 * device details to a dump file. The back button, onBackPressed and onDestroy share the same
 * teardown: interrupt the thread, cancel the checker and drop the cached spin animation.
 */
package com.jalronor.android.activity;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.player.CpuInfo;
import com.belnovio.android.util.Utility;
import com.jalronor.android.CacheCleaner;
import com.jalronor.android.diagnostics.NetworkChecker;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.CheckOutRelativeLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that runs NetworkChecker on a background thread and shows progress on five check rows.
 * Step codes -1 to -5 map to the wifi, dns, server, interface and plugin rows. Any other result
 * code means the run has ended.
 */
public class NetworkTestActivity extends MRBaseActivity implements NetworkChecker.Listener {
    private ImageView backButton;
    /**
     * Created in onCreate before any teardown path can run, so the unguarded interrupt() calls in
     * the back button, onBackPressed and onDestroy rely on onCreate having completed.
     */
    DiagnosisThread testThread;
    ImageView radioIcon = null;
    NetworkChecker networkChecker = null;
    private CheckOutRelativeLayout wifiCheckOut;
    private CheckOutRelativeLayout dnsCheckOut;
    private CheckOutRelativeLayout serverCheckOut;
    private CheckOutRelativeLayout interfaceCheckOut;
    private CheckOutRelativeLayout pluginCheckOut;

    /**
     * Stays null unless Utility.DEBUG is set and the list view exists, and onMessage uses that
     * null to skip posting lines to the screen.
     */
    private LogAdapter logAdapter = null;
    private ListView diagnosisList;
    /**
     * Fed by onMessage on whatever thread the checker calls from, and read in onResult's final
     * branch to build the dump file.
     */
    private StringBuilder logBuilder = new StringBuilder();

    /**
     * Cached by endlessFullCircleAnimation; teardown sets it to null so a later call loads a fresh
     * one.
     */
    Animation spinAnimation = null;

    private int stepCode;
    private int resultCode;
    private boolean resultOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networktest);
        backButton = (ImageView) findViewById(R.id.BackSet);
        radioIcon = (ImageView) findViewById(R.id.radio);
        diagnosisList = (ListView) findViewById(R.id.ListView_network);
        wifiCheckOut = (CheckOutRelativeLayout) findViewById(R.id.checkout_wifi);
        dnsCheckOut = (CheckOutRelativeLayout) findViewById(R.id.checkout_dns);
        serverCheckOut = (CheckOutRelativeLayout) findViewById(R.id.checkout_server);
        pluginCheckOut = (CheckOutRelativeLayout) findViewById(R.id.checkout_plugin);
        interfaceCheckOut = (CheckOutRelativeLayout) findViewById(R.id.checkout_interface);

        // The radio icon spins for the whole run and is stopped by the -5 result or by teardown.
        if (radioIcon != null)
            radioIcon.startAnimation(endlessFullCircleAnimation());
        // The back button is only shown off TV, but its click listener is attached in every case.
        if (!Utility.isTV())
            backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (radioIcon != null) {
                    radioIcon.clearAnimation();
                }
                // The thread checks its interrupt flag only before starting the checker, so
                // cancel() is what stops a check already under way.
                testThread.interrupt();
                if (networkChecker != null) {
                    networkChecker.cancel();
                }
                spinAnimation = null;
                finish();
            }
        });
        // The on-screen log list is debug-only, but onMessage still fills logBuilder either way,
        // so the dump file is written in release builds too.
        if (Utility.DEBUG && diagnosisList != null) {
            logBuilder = new StringBuilder();
            diagnosisList.setVisibility(View.VISIBLE);
            logAdapter = new LogAdapter();
            diagnosisList.setAdapter(logAdapter);
        }
        wifiCheckOut.setTitle(R.string.faultdiagnosis_wifiorwlan);
        dnsCheckOut.setTitle(R.string.faultdiagnosis_dns);
        serverCheckOut.setTitle(R.string.faultdiagnosis_host);
        interfaceCheckOut.setTitle(R.string.faultdiagnosis_moliinterface);
        pluginCheckOut.setTitle(R.string.faultdiagnosis_plugin);
        // The listener must be set before the thread starts, or early onStart and onResult calls
        // would go nowhere.
        networkChecker = new NetworkChecker();
        networkChecker.setListener(this);
        testThread = new DiagnosisThread();
        testThread.start();
    }

    /**
     * Runs the checker off the UI thread so network checks cannot block the screen.
     */
    public final class DiagnosisThread extends Thread {
        @Override
        public void run() {
            // Covers teardown that happens between start() and the thread actually running.
            if (isInterrupted())
                return;

            networkChecker.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (radioIcon != null) {
            radioIcon.clearAnimation();
        }
        // Same teardown as the back button, repeated here so leaving the screen any other way also
        // stops the checker.
        testThread.interrupt();
        if (networkChecker != null) {
            networkChecker.cancel();
        }
        spinAnimation = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; onDestroy later runs the same teardown again, so
        // cancel() may be called twice.
        super.onBackPressed();
        testThread.interrupt();
        if (networkChecker != null) {
            networkChecker.cancel();
        }
        spinAnimation = null;

    }

    @Override
    public final void onResult(final int diagnosisCode, final boolean ok) {
        resultCode = diagnosisCode;
        resultOk = ok;

        // View updates are posted because this callback may arrive on the diagnosis thread.
        Utility.runInUIThread(new Runnable() {

            @Override
            public void run() {
                // Each known code stops that row's checking animation and shows an ok or error
                // icon with a matching background.
                switch (diagnosisCode) {
                    case -1:
                        wifiCheckOut.clearAnimation();
                        if (ok) {
                            wifiCheckOut.setIcon(R.drawable.icon_ok);
                            wifiCheckOut.setStatusBackground(R.drawable.shap_networkcheck_ok);
                        } else {
                            wifiCheckOut.setIcon(R.drawable.icon_error);
                            wifiCheckOut.setStatusBackground(R.drawable.shap_networkcheck_error);
                        }
                        break;
                    case -2:
                        dnsCheckOut.clearAnimation();
                        if (ok) {
                            dnsCheckOut.setIcon(R.drawable.icon_ok);
                            dnsCheckOut.setStatusBackground(R.drawable.shap_networkcheck_ok);
                        } else {
                            dnsCheckOut.setIcon(R.drawable.icon_error);
                            dnsCheckOut.setStatusBackground(R.drawable.shap_networkcheck_error);
                        }
                        break;
                    case -3:
                        serverCheckOut.clearAnimation();
                        if (ok) {
                            serverCheckOut.setIcon(R.drawable.icon_ok);
                            serverCheckOut.setStatusBackground(R.drawable.shap_networkcheck_ok);
                        } else {
                            serverCheckOut.setIcon(R.drawable.icon_error);
                            serverCheckOut.setStatusBackground(R.drawable.shap_networkcheck_error);
                        }
                        break;
                    case -4:
                        interfaceCheckOut.clearAnimation();
                        if (ok) {
                            interfaceCheckOut.setIcon(R.drawable.icon_ok);
                            interfaceCheckOut.setStatusBackground(R.drawable.shap_networkcheck_ok);
                        } else {
                            interfaceCheckOut.setIcon(R.drawable.icon_error);
                            interfaceCheckOut.setStatusBackground(R.drawable.shap_networkcheck_error);
                        }
                        break;
                    case -5:
                        pluginCheckOut.clearAnimation();
                        if (ok) {
                            pluginCheckOut.setIcon(R.drawable.icon_ok);
                            pluginCheckOut.setStatusBackground(R.drawable.shap_networkcheck_ok);
                        } else {
                            pluginCheckOut.setIcon(R.drawable.icon_error);
                            pluginCheckOut.setStatusBackground(R.drawable.shap_networkcheck_error);
                        }
                        // -5 is the last row, so the overall radio spinner stops here.
                        radioIcon.clearAnimation();
                        break;

                    default:
                        // Diagnosis finished: write the collected log with device info to a dump file
                        String log = logBuilder.toString();
                        // An empty log means no onMessage line arrived, and then no file is
                        // written.
                        if (!Utility.stringIsEmpty(log)) {
                            log = buildDeviceInfo() + "\r\n" + log;
                            final String error = log;
                            Utility.runInBackgroundAsync(new Runnable() {

                                @Override
                                public void run() {
                                    // Builds a name such as diagnosis_<uuid>_<millis>.dmp; the
                                    // millisecond time keeps repeated runs from overwriting each
                                    // other.
                                    String name = String.format("diagnosis_%s_%s.dmp",
                                            AppConfig.getMyUUID(), String.valueOf(System.currentTimeMillis()));
                                    String fullPath = Utility.combinePath(AppConfig.getAppLogPath(), name);
                                    Utility.saveFile(fullPath, error);
                                    // Registers the file with CacheCleaner so these dumps can be
                                    // removed with other cached files.
                                    CacheCleaner.addFile(new File(fullPath));
                                }

                            });
                        }

                        break;
                }
            }
        });
    }

    @Override
    public final void onStart(final int stepCode) {
        // Each known step code resets the matching row and starts its checking state; unknown
        // codes are ignored.
        this.stepCode = stepCode;
        Utility.runInUIThread(new Runnable() {

            @Override
            public void run() {
                switch (stepCode) {
                    case -1:
                        wifiCheckOut.resetStatus();
                        wifiCheckOut.startChecking(NetworkTestActivity.this);
                        break;
                    case -2:
                        dnsCheckOut.resetStatus();
                        dnsCheckOut.startChecking(NetworkTestActivity.this);
                        break;
                    case -3:
                        serverCheckOut.resetStatus();
                        serverCheckOut.startChecking(NetworkTestActivity.this);
                        break;
                    case -4:
                        interfaceCheckOut.resetStatus();
                        interfaceCheckOut.startChecking(NetworkTestActivity.this);
                        break;
                    case -5:
                        pluginCheckOut.resetStatus();
                        pluginCheckOut.startChecking(NetworkTestActivity.this);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public final void onMessage(final String line) {
        // Always appended with CRLF, matching the separator used between device info and log in
        // onResult.
        logBuilder.append(line + "\r\n");

        // handler comes from the base activity; the list append is posted because adapters must be
        // changed on the UI thread.
        if (logAdapter != null && handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (logAdapter != null) {
                        logAdapter.addLine(line);
                    }
                }

            });
        }
    }

    /**
     * Builds one comma-separated key=value line, e.g. "version=<name>, uuid=<id>, os=<release>,
     * device=android, ...", placed at the top of the dump file.
     */
    private static String buildDeviceInfo() {
        String result = "version=" + Utility.getVersionName();
        result = result + ", uuid=" + BaseSetting.getMyUUID();
        result = result + ", os=" + Build.VERSION.RELEASE;
        result = result + ", device=android";
        result = result + ", deviceid=" + BaseSetting.getDeviceID();
        result = result + ", userid=" + BaseSetting.getUserID();
        result = result + ", app=" + BaseSetting.getAppArg();
        result = result + ", region=" + BaseSetting.getConfig("config_ipinfo", "");
        result = result + ", model=" + Build.MODEL;
        result = result + ", buildboard=" + Build.BOARD;
        result = result + ", buildbrand=" + Build.BRAND;
        result = result + ", buildcpuabi=" + Build.CPU_ABI;
        result = result + ", builddevice=" + Build.DEVICE;
        result = result + ", builddisplay=" + Build.DISPLAY;
        // Catching NoSuchFieldError lets the line still be built on a runtime where this Build
        // field is missing; the key is then left out.
        try {
            result = result + ", buildfingerprint=" + Build.FINGERPRINT;
        } catch (NoSuchFieldError e) {
        }
        result = result + ", buildhost=" + Build.HOST;
        result = result + ", buildid=" + Build.ID;
        result = result + ", buildmanufacturer=" + Build.MANUFACTURER;
        result = result + ", buildproduct=" + Build.PRODUCT;
        result = result + ", buildtags=" + Build.TAGS;
        result = result + ", buildtype=" + Build.TYPE;
        result = result + ", builduser=" + Build.USER;

        // CPU processor and feature strings close the line, after all Build fields.
        CpuInfo cpuInfo = new CpuInfo();
        result = result + ", cpuprocessor=" + cpuInfo.getProcessor();
        result = result + ", cpufeature=" + cpuInfo.getFeatures();

        return result;
    }

    /**
     * Holds lines only on the UI thread, via onMessage's posted runnable, and shows them in
     * reverse order.
     */
    final class LogAdapter extends BaseAdapter {
        private ArrayList<String> lines = new ArrayList<String>();

        public void addLine(String string) {
            lines.add(string);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        // Newest line first
        @Override
        public Object getItem(int position) {
            // Reverses the index: with 3 lines, position 0 gives index 2 (the newest) and position
            // 2 gives index 0.
            int index = getCount() - position - 1;
            // An out-of-range position yields null, which getView turns into an empty row instead
            // of throwing.
            if (index < 0 || index >= getCount())
                return null;

            return lines.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift as new lines are added at the top.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so size and colour are set only when a new TextView is made.
            if (convertView == null) {
                // The dimension comes back in pixels and is passed as a pixel size. For
                // example, sp_14 resolving to 28px gives a 28px text size.
                convertView = new TextView(parent.getContext());
                ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.sp_14));
                ((TextView) convertView).setTextColor(Color.WHITE);
            }

            String line = (String) getItem(position);
            if (line == null)
                line = "";

            ((TextView) convertView).setText(line);
            return convertView;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Null observers are dropped before reaching BaseAdapter's registration.
            if (observer != null)
                super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Loads the animation once and reuses it; repeat is forced to INFINITE so the spin lasts until
     * clearAnimation.
     */
    Animation endlessFullCircleAnimation() {
        if (spinAnimation == null) {
            spinAnimation = AnimationUtils.loadAnimation(this, R.animator.net_test);
            spinAnimation.setRepeatCount(Animation.INFINITE);
        }
        return spinAnimation;
    }

}
