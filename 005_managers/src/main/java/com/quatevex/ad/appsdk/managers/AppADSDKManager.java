/*
 * Gathers the device's network identifiers once, posts an encoded device-info JSON to a reporting
 * endpoint, and fetches ad models whose monitoring URL templates are filled with those identifiers
 * and then requested. getInstance builds a singleton that holds the application context. init must
 * run before any request, because it creates the static Volley queue and fills the identifier
 * fields that the URL builders read. getModelFromRequest parses the server reply with Gson and
 * passes the model to sendReprot, which rewrites each monitoring template by its type and queues
 * one GET per template before the model goes back to the caller. Static helpers read MAC and IP
 * values directly from NetworkInterface and format the bytes as hex.
 */
package com.quatevex.ad.appsdk.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.quatevex.ad.appsdk.AppUtil.Base64Utils;
import com.quatevex.ad.appsdk.AppUtil.TvManagerUtil;
import com.quatevex.ad.appsdk.AppUtil.gson.Gson;
import com.quatevex.ad.appsdk.AppUtil.volley.Request;
import com.quatevex.ad.appsdk.AppUtil.volley.RequestQueue;
import com.quatevex.ad.appsdk.AppUtil.volley.Response;
import com.quatevex.ad.appsdk.AppUtil.volley.VolleyError;
import com.quatevex.ad.appsdk.AppUtil.volley.toolbox.JsonObjectRequest;
import com.quatevex.ad.appsdk.AppUtil.volley.toolbox.JsonRequest;
import com.quatevex.ad.appsdk.AppUtil.volley.toolbox.StringRequest;
import com.quatevex.ad.appsdk.AppUtil.volley.toolbox.Volley;
import com.quatevex.ad.appsdk.component.AppSDkModel;
import com.quatevex.ad.appsdk.component.GetDeviceInfo;
import com.quatevex.ad.appsdk.entity.MonitoringCode;
import com.quatevex.ad.appsdk.network.RequestInterface;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * block adv manager instance, fetch ad recommend
 */
public class AppADSDKManager {

    private final static String reportURL = "http://ad.example/putData";
    private final static String baseURL = "http://ad.example/";

    /**
     * Lazily created singleton, assigned only inside the synchronized getInstance.
     */
    private static AppADSDKManager appADSDKManager;

    private String sdkKey;

    private String appid;

    private AppSDkModel appSdkModel;

    /**
     * Shared by every instance method that sends. It is null until init runs, and is set back to
     * null if queue creation fails. Each sender checks it and throws into its own catch, so a
     * request made before init is dropped with only a log line.
     */
    public static RequestQueue mQueue;

    private Context mContext;

    /**
     * Both monitoring fields are overwritten on each iteration of the sendReprot loop, so they
     * only hold the last code processed.
     */
    private String monitoringType;

    private String monitoringUrl;

    /**
     * Holds the last value built by encodeString in volleypostJson: the prefix followed by the
     * pair-swapped Base64 of the device-info JSON.
     */
    private String postvalueafter;

    private String IPAddress;

    private String MacAddress;

    private String raw_IPAddress;

    private String raw_MacAddress;

    private String DeviceID;

    /**
     * Set at the start of sendReprot and read by setADURL and setMZURL. Calling those builders
     * directly therefore uses the previous report's time, or 0 if no report has run yet.
     */
    private long timecurrentTimeMillis;

    private String AndroidId;

    private Gson gson;

    /**
     * Serves as the single key of the posted JSON body and also as the prefix that encodeString
     * puts in front of its output.
     */
    private String TICKET = "quatevex";

    public static String response;

    /**
     * Holds the last URL built by getBaseURL, so it changes each time an ad model is requested.
     */
    public String URL;

    public String adv_space;

    private AppADSDKManager(Context context) {
        try {
            // The application context is kept because the singleton outlives whatever Activity or
            // Service called getInstance.
            mContext = context.getApplicationContext();
            appSdkModel = new AppSDkModel();
            gson = new Gson();
        } catch (Exception e){
            Log.i("APPSDK", "may be volley error");
        }
    }

    /**
     * If two threads make the first call at once, synchronization ensures only one instance is
     * built. A null context on the first call is thrown, caught and logged, and null is returned.
     * Once the instance exists, the context argument is ignored.
     */
    public static synchronized AppADSDKManager getInstance(Context context) {
        try {
            if (appADSDKManager == null) {
                if (context == null) {
                    throw new NullPointerException("context was null");
                }
                appADSDKManager = new AppADSDKManager(context);
            }
        } catch (Exception e){
            Log.i("APPSDK", "appADSDKManager get instance error");
        }
        return appADSDKManager;
    }

    /**
     * Each call creates a new queue that replaces the static one. Every identifier lookup has its
     * own try block, so one failure leaves only that field as an empty string and the rest still
     * load. The device-info post is queued only after all fields are set.
     */
    public void init(String sdkKey, String appid) {

        try {
            mQueue = Volley.newRequestQueue(mContext);
        } catch (Exception e){
            mQueue = null;
            Log.i("APPSDK","mQueue error in init");
        }

        this.sdkKey = sdkKey;
        this.appid = appid;

        Log.i("APPSDK", "reportURL: " + reportURL);

        try {
            MacAddress = TvManagerUtil.getInstance(mContext).getMacAdress();

        } catch (Exception e){
            MacAddress = "";
            Log.i("APPSDK","mac address error in init");
        }


        try {
            raw_MacAddress = TvManagerUtil.getInstance(mContext).getMacRawAdress();
        } catch (Exception e){
            raw_MacAddress = "";
            Log.i("APPSDK","raw_MacAddress  error in init");
        }

        try {
            IPAddress = TvManagerUtil.getInstance(mContext).getIPAdress();
        } catch (Exception e){
            IPAddress = "";
            Log.i("APPSDK","IPAddress  error in init");
        }


        try {
            DeviceID = TvManagerUtil.getInstance(mContext).getDeviceID();
        } catch (Exception e){
            DeviceID = "";
            Log.i("APPSDK","DeviceID  error in init");
        }



        try {
            AndroidId = TvManagerUtil.getInstance(mContext).getAndroidID();
        } catch (Exception e){
            AndroidId = "";
            Log.i("APPSDK","AndroidId  error in init");
        }

        try {
            raw_IPAddress = TvManagerUtil.getInstance(mContext).getIPRawAddress();
        } catch (Exception e){
            raw_IPAddress = "";
            Log.i("APPSDK","raw_IPAddress  error in init");
        }


        // The post is queued asynchronously, so the log lines below run before any response
        // arrives.
        volleypostJson();

        Log.i("APPSDK", "IPRAW: " + raw_IPAddress);
        Log.i("APPSDK", "AndroidID: " + AndroidId);
        Log.i("APPSDK", "DeviceID:" + DeviceID);
        Log.i("APPSDK", "MacRaw:" + raw_MacAddress);
        Log.i("APPSDK", "Mac:" + MacAddress);
        Log.i("APPSDK", "IP:" + IPAddress);

    }

    /**
     * Turns GetDeviceInfo's map into JSON text, encodes it with encodeString, and wraps the result
     * as a one-entry object keyed by TICKET. It then POSTs that object to reportURL. The response
     * and any error are only logged; no field is updated from them.
     */
    private void volleypostJson() {
        try{
            Map<String, String> params = GetDeviceInfo.getDeviceInfo(mContext);

            Log.i("APPSDK", "params: " + params);
            JSONObject paramJsonObject = new JSONObject(params);
            Log.i("APPSDK", "Json params:" + paramJsonObject);

            Log.i("APPSDK", "reportURL: " + reportURL);


            String posetvalue = paramJsonObject.toString();

            postvalueafter = encodeString(posetvalue);

            Map<String, String> b = new HashMap<String, String>();
            b.put(TICKET,postvalueafter);

            JSONObject newParamJsonObject = new JSONObject(b);

            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, reportURL, newParamJsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("APPSDK", "response -> " + response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("APPSDK", "response error");
                    Log.e("ContentValues", error.getMessage(), error);
                }
            }) {

                // Overrides the request headers so the server sees a JSON body and is asked for a
                // JSON reply.
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    try {
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                    } catch (Exception e){
                        Log.i("APPSDK","Post getHeaders error");
                    }
                    return headers;
                }

            };

            // Throwing here routes a missing queue into the catch below, so the request is skipped
            // instead of crashing.
            if(mQueue == null)
                throw new NullPointerException();
            mQueue.add(jsonRequest);
        } catch (Exception e){
            Log.i("APPSDK","Post error!");
        }

    }


    /**
     * Takes one timestamp for the whole batch, then handles each monitoring code in list order. A
     * null model or a null code list sends nothing.
     */
    public void sendReprot(AppSDkModel appSDkModel) {
        try{
            Log.d("APPSDK", "sending report");
            timecurrentTimeMillis = new Date().getTime();

            Log.i("APPSDK", "timemill:" + timecurrentTimeMillis);

            if (appSDkModel != null) {
                Log.d("APPSDK", "model not null");
                List<MonitoringCode> monitoringCodeList = appSDkModel.getMonitoringCodeList();
                if (monitoringCodeList != null) {
                    Log.d("APPSDK", "monitoring code is not null and size is "+monitoringCodeList.size());

                    for (MonitoringCode m : monitoringCodeList) {
                        monitoringType = m.getMonitoringType();
                        monitoringUrl = m.getUrlTemplate();

                        Log.d("APPSDK",monitoringType+monitoringUrl);

                        // A switch on a null String throws NullPointerException. The outer catch
                        // then ends the loop, so codes after that one are not sent.
                        switch (monitoringType) {
                            case "JP":
                                String newMonitoringUrlJP = setJPURL(monitoringUrl);
                                Log.i("APPSDK", "JP new monitoringUrl:" + newMonitoringUrlJP);
                                sendSingleReport(newMonitoringUrlJP);
                                break;
                            case "MZ":
                                String newMonitoringUrlMZ = setMZURL(monitoringUrl);
                                Log.i("APPSDK", "MZ new monitoringUrl:" + newMonitoringUrlMZ);
                                sendSingleReport(newMonitoringUrlMZ);
                                break;
                            case "AD":
                                String newMonitoringUrlAD = setADURL(monitoringUrl);
                                Log.i("APPSDK", "AD new monitoringUrl:" + newMonitoringUrlAD);
                                sendSingleReport(newMonitoringUrlAD);
                                break;
                            default:
                                // For unknown types, __MAC__ is filled, __TIME__ is blanked, and
                                // every other __name__ token is removed. For example,
                                // "t?m=__MAC__&x=__FOO__" becomes "t?m=<mac>&x=".
                                String newMonitoringUrl1 = monitoringUrl.replace("__MAC__", MacAddress).replace("__TIME__", "")
                                        .replaceAll("__(.*?)__", "");
                                Log.i("APPSDK", "default new monitoringUrl:" + newMonitoringUrl1);
                                sendSingleReport(newMonitoringUrl1);
                                break;
                        }

                    }
                }
            }
        } catch (Exception e){
            Log.d("APPSDK", "Send report error");
        }

    }

    /**
     * Fills the percent-delimited placeholders %dm%, %ip% and %mac% with the device ID, raw IP and
     * MAC from init. The device ID is substituted only when it is non-null.
     */
    public String setJPURL(String tempUrl) {
        String JPURL = tempUrl;
        if (DeviceID != null) {
            JPURL = tempUrl.replace("%dm%", DeviceID);
        }
        JPURL = JPURL.replace("%ip%", raw_IPAddress);
        // The non-greedy pattern removes each leftover %name% pair after the known ones are
        // filled, so "a=%mac%&b=%os%" becomes "a=<mac>&b=". The pattern must run last, or it would
        // erase the known placeholders too.
        JPURL = JPURL.replace("%mac%", MacAddress).replaceAll("%(.*?)%", "");
        return JPURL;
    }

    /**
     * Uses double-underscore placeholders. __OS__ is fixed to "0" and __TS__ is the batch
     * timestamp in milliseconds from sendReprot.
     */
    public String setADURL(String tempUrl) {
        String ADURL = tempUrl;
        if (DeviceID != null) {
            ADURL = tempUrl.replace("__IMEI__", DeviceID);
        }
        ADURL = ADURL.replace("__IP__", raw_IPAddress);
        // Every specific replacement comes before replaceAll, because that pattern strips any
        // __name__ token still present, known or not.
        ADURL = ADURL.replace("__MAC__", MacAddress).replace("__OS__", "0").replace("__AndroidID__", AndroidId)
                .replace("__TS__", timecurrentTimeMillis + "").replace("__mac_raw__", raw_MacAddress)
                .replaceAll("__(.*?)__", "");
        return ADURL;
    }

    /**
     * Fills __IP__ with the raw IP and __TIME__ with the batch timestamp, then strips any other
     * __name__ token.
     */
    public String setMZURL(String tempUrl) {
        String MZURL = tempUrl.replace("__IP__", raw_IPAddress);
        MZURL = MZURL.replace("__MAC__", MacAddress).replace("__TIME__", timecurrentTimeMillis + "")
                .replaceAll("__(.*?)__", "");
        return MZURL;
    }


    /**
     * Queues one GET and does not wait for it. Success and failure are only logged with the URL,
     * and nothing is retried.
     */
    private void sendSingleReport(String url) {
        Log.d("APPSDK", "send single report");
        sendHttpRequest(url, new RequestInterface.ISuccessRequest() {
            @Override
            public void onSuccess(Object response) {
                Log.d("APPSDK", "report sent succesfully to " + url);
            }
        }, new RequestInterface.IFailureRequest() {
            @Override
            public void onFailed(Object response) {
                Log.e("APPSDK", "failed to send report to " + url);
            }
        });
    }


    /**
     * fetch the ad model for the given ad space from the server
     * @param advspace
     * @param iAdModel
     */
    public void getModelFromRequest(String advspace, final RequestInterface.IADmodel iAdModel) {
        // On success, a null parse result is passed to the callback without any reports being
        // sent. A parse exception also yields a null callback. A network failure is only logged,
        // and the callback is not invoked in that case.
        sendHttpRequest(getBaseURL(advspace), new RequestInterface.ISuccessRequest() {
            @Override
            public void onSuccess(Object response) {
                try {
                    AppSDkModel appSDkModel = gson.fromJson(response.toString(), AppSDkModel.class);
                    if (appSDkModel == null) {
                        iAdModel.onAdModelBack(appSDkModel);
                    } else {
                        Log.i("APPSDK", "imgurl: " + appSDkModel.getImageLink());
                        //send the report to others
                        sendReprot(appSDkModel);
                        //return the model to user
                        iAdModel.onAdModelBack(appSDkModel);
                    }
                } catch (Exception e) {
                    iAdModel.onAdModelBack(null);
                    Log.d("APPSDK", e.getMessage());
                }
            }
        }, new RequestInterface.IFailureRequest() {
            @Override
            public void onFailed(Object response) {
                Log.e("APPSDK", response.toString());

            }
        });
    }



    /**
     * Queues a StringRequest built from only a URL, so it is sent as a GET. The response body goes
     * to successRequest and any VolleyError goes to faileRequest. If the queue is missing, neither
     * callback runs.
     */
    public void sendHttpRequest(final String url, final RequestInterface.ISuccessRequest successRequest, final RequestInterface.IFailureRequest faileRequest) {

        try {
            Log.d("APPSDK", "send http request and url is: " + url);
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("APPSDK", "response status: " + response);
                    successRequest.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    faileRequest.onFailed(error);
                }
            });

            if (mQueue == null)
                throw new NullPointerException();
            mQueue.add(stringRequest);

        } catch (Exception e) {
            Log.i("APPSDK", "sendHttpRequest error!");
        }

    }




    public String getBaseURL(String adv_space) {

        // Values are concatenated without URL encoding. Fields still unset because init has not
        // run appear as the text "null".
        URL = "http://ad.example/Campaign/getInfo?media=" + appid + "&seckey=" + sdkKey + "&ad_space=" + adv_space
                + "&IPAddress=" + raw_IPAddress + "&MacAddress=" + MacAddress;
        Log.i("APPSDK", "get url:" + URL);
        return URL;
    }


    //Button click use

    public String getMacForButton()
    {
        // The ForButton getters return fields filled by init as they stand. They return null
        // before init and an empty string if that lookup failed.
        return raw_MacAddress;
    }

    public String getIPForButton()
    {
        return IPAddress;
    }

    public String getAllJsonForButton()
    {
        // Builds the same device-info JSON that volleypostJson posts, but returns it without
        // encoding.
        Map<String, String> params = GetDeviceInfo.getDeviceInfo(mContext);

        Log.i("APPSDK", "params: " + params);
        JSONObject paramJsonObject = new JSONObject(params);
        return paramJsonObject.toString();
    }

    public String getDeviceIDForButton()
    {
        return DeviceID;
    }

    public String getMacAfterForButton()
    {
        return MacAddress;
    }

    public String getAndroidIdForButton()
    {
        return AndroidId;
    }

    public String getRawIpForButton()
    {
        return raw_IPAddress;
    }

    public String getReportURLForButton()
    {
        return reportURL;
    }



    //Tv Mac地址

    @SuppressLint("NewApi")
    public static final String getMac() {
        // Scans every interface for IPv4 addresses that are not the wildcard address. A
        // site-local, non-loopback address takes its interface's hardware address and the scan
        // continues. Any other non-loopback, non-link-local address also takes it, but breaks only
        // the inner loop. Later interfaces can still overwrite the result, so the last match wins.
        // Returns null if no match is found.
        byte[] mac = null;
        StringBuffer sb = new StringBuffer();
        try {
            Enumeration enumbt = NetworkInterface.getNetworkInterfaces();
            while (enumbt.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) enumbt
                        .nextElement();
                Enumeration address = ni.getInetAddresses();
                while (address.hasMoreElements()) {
                    InetAddress ip = (InetAddress) address
                            .nextElement();
                    if (!ip.isAnyLocalAddress()
                            && ip instanceof Inet4Address) {
                        if ((!ip.isLoopbackAddress()) && ip.isSiteLocalAddress()) {
                            mac = ni.getHardwareAddress();
                        } else if ((!ip.isLoopbackAddress()) && (!ip.isLinkLocalAddress())) {
                            mac = ni.getHardwareAddress();
                            break;
                        }
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
        String s = null;
        if (mac != null) {
            for (int i = 0; i < mac.length; i++) {
                sb.append(parseByte(mac[i]));
            }
            // Drops the trailing colon that parseByte leaves after the last byte.
            s = sb.substring(0, sb.length() - 1);
        }
        return s;

    }

    private static String parseByte(byte b) {
        // Integer.toHexString sign-extends negative bytes, so the last three characters are kept:
        // two hex digits and a colon. For example, 0x0A gives "00a:" and becomes "0a:", and byte
        // -1 gives "00ffffffff:" and becomes "ff:".
        String s = "00" + Integer.toHexString(b) + ":";
        return s.substring(s.length() - 3);
    }


    //获取Mac地址
    public static String getNewMacAddress3() {
        // Formats the hardware address of the interface that owns the first non-loopback IPv4
        // address as uppercase colon-separated hex. If no address is found, getByInetAddress(null)
        // throws, the exception is caught, and null is returned. getMac is called only so its
        // result can be logged.
        String strMacAddr = null;
        try {
            InetAddress ip = getLocalInetAddress();
            byte[] b = NetworkInterface.getByInetAddress(ip)
                    .getHardwareAddress();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                String str = Integer.toHexString(b[i] & 0xFF);
                // Adding the int 0 to a String concatenates, so a one-digit value such as "a" is
                // padded to "0a".
                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            strMacAddr = buffer.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("APPSDK", "strMacAddr:" + strMacAddr);
        String mac = getMac();
        Log.i("APPSDK", "mac:" + mac);
        return strMacAddr;
    }

    /**
     * An address counts as IPv4 when its text contains no colon. Rejected addresses reset ip to
     * null, so the result is the first accepted address, or null if there is none.
     */
    protected static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            // List all network interfaces
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface
                    .getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {// Iterate all interfaces
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();// Iterate all IP addresses of each interface
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }



    /**
     * Returns the text of the first non-loopback, non-link-local address of either family, in
     * interface order. Returns null when there is none or when listing the interfaces fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.i("APPSDK", "get local ip address error:" + ex.toString());
        }
        return null;
    }

    /**
     * Resolves the IP string from getLocalIpAddress back to its interface and formats that
     * interface's hardware address. Any exception along the way leaves the result as an empty
     * string.
     */
    public static String getLocalMacAddressFromIp(Context context) {
        String mac_s = "";
        try {
            byte[] mac;
            NetworkInterface ne = NetworkInterface
                    .getByInetAddress(InetAddress
                            .getByName(getLocalIpAddress()));

            mac = ne.getHardwareAddress();
            mac_s = byte2hex(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_s;
    }

    public static String byte2hex(byte[] b) {
        // Produces lowercase, zero-padded, colon-separated hex. For example, {0x0A, (byte) 0xFF}
        // becomes "0a:ff".
        StringBuffer hs = new StringBuffer(b.length);
        String stmp = "";
        int len = b.length;
        for (int n = 0; n < len; n++) {
            if (n > 0) {
                hs = hs.append(":");
            }

            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1) {
                hs = hs.append("0").append(stmp);
            } else {
                hs = hs.append(stmp);
            }
        }
        return String.valueOf(hs);
    }

    //编码方法
    //Base64和交换方法
    public String encodeString(String s) {
        String base64 = "";
        try {
            // If Base64 encoding throws, base64 stays empty and the result is just the TICKET
            // prefix.
            base64 = Base64Utils.getBase64(s);
        } catch (Exception e){
            Log.i("APPSDK","macaddress  error in deviceinfo");
        }
        String str = "";
        // Swaps each adjacent pair of Base64 characters, stepping two at a time. For example,
        // "abcd" becomes "badc".
        for (int i = 0; i <= base64.length() - 2; i = i + 2) {
            if (i == base64.length()) {
                str += base64.charAt(i);
                break;
            }
            str += (base64.charAt(i + 1));
            str += (base64.charAt(i));
        }
        // The fixed TICKET value is prepended to the swapped text.
        String ss = TICKET + str;
        return ss;
    }

}
