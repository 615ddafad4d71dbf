/*
 * Application subclass holding the connection settings, workset list, menu data and colors shared
 * by every screen, plus helpers that turn them into request URLs and a Basic Authorization header.
 * MainActivity overwrites the settings from preferences before it calls fetchData, so the field
 * initializers are only fallbacks. ApiConnect and fetchData read userName, password, serverPort
 * and currentWorkSet when a request is built, so a changed setting applies to the next request.
 * fetchData refreshes worksetList in the background, and getWorksetIndexByName turns the chosen
 * workset name into the number sent with each call.
 */
package com.calrevio.nvscopilot8;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.Log;

import com.calrevio.nvscopilot8.home.MenuItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalData extends Application {

    public final static String PREFS_NAME = "NVS.Copilot";
    public final static String LOG_NAME = "NVS.TRACE";
    private List<MenuItem> menuList;
    public String serverPort = "server.example:8000";
    public String apiName = "tapApi.copilot.nvs.com.TapApiDataHandler"; //TapApi service name (Java class in webapp)
    public String userName = "sampleaccount";
    public String password = "YOUR_PASSWORD";
    /**
     * Stored as "N.Name"; only the number before the dot goes into requests.
     */
    public String currentWorkSet = "0.Default"; //default workset (use method getWorksetIndexByName() to get index when required)
    public String[] workSetItems = {"0.Default"};
    /**
     * Copied into an ArrayList because the list from Arrays.asList has a fixed size, while
     * fetchData clears and refills this one.
     */
    public List<String> worksetList=new ArrayList<>(Arrays.asList(workSetItems));

    public int buttonColor;
    public int foregroundColor;

    private int bkgColor = 0;
    private float roundRadius=30;

    public Parcelable recyclerViewState;



    /**
     * Until this runs, buttonColor and foregroundColor are 0.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        //for control main colors
        foregroundColor = Color.parseColor("#6750a4");
        buttonColor =  Color.parseColor("#e8def8");
        bkgColor = Color.parseColor("#FEFEFE");
    }

    public String getUrlStringForApi(){
        String out="";

        out+="https://";
        out+=(serverPort);
        if (!serverPort.contains(":")) out+=":8000";
        out+="/api";
        out+="?cmd="+(apiName);
        out+="&workset="+getWorksetIndexByName(currentWorkSet);
        out+="&os=a";

        return out;
    }


    public String getUrlStringForImg(){
        String out="";
        out+="https://";
        out+=(serverPort);
        if (!serverPort.contains(":")) out+=":8000";
        out+="/img/";
        return out;
    }

    public int getBkgColor(){
        return this.bkgColor;
    }


    /**
     * Produces "Basic " plus the Base64 of "user:password", with the password URL-encoded first,
     * so "a b" is sent as "a+b" and "x@y" as "x%40y". getBytes uses the platform default charset.
     */
    public String getAuthorizationBase64(String userName,String password){
        password = getSafeUrlCoding(password);
        String secretKey = userName+":"+password;
        byte[] token = secretKey.getBytes();
        String token64 = java.util.Base64.getEncoder().encodeToString(token);
        token64 = "Basic "+token64;
        return token64;
    }

    public List<MenuItem> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<MenuItem> menuList) {
        this.menuList = menuList;
    }

    /**
     * Returns the first item whose id matches, or a new empty MenuItem when none does, so callers
     * never get null; setMenuList must have been called first, since a null list throws in the
     * loop.
     */
    public MenuItem getMenuItemById(int menuId){
        MenuItem out = new MenuItem();
        for (MenuItem m : this.menuList){
            if (m.id==menuId) return m;
        }
        return out;
    }

    /**
     * Treats complexId as alternating keys and values: "a:1:b:2" with key "b" gives "2". The loop
     * stops before the last part, so a key with nothing after it, a missing key or an input
     * without ":" yields "". Limit -1 keeps empty parts, so "a:" with key "a" also gives "".
     */
    public String getComplexIdPart(String complexId, String key) {
        String out="";

        String[] parts = complexId.split(":",-1);
        if (parts.length<2) return "";

        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].equals(key)) {
                out = parts[i + 1];
                return out;
            }
        }
        return out;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public String getSafeUrlCoding(String unsafeParam){
        String out = "";
        try {
            // On failure "" is returned, but every Java platform must support UTF-8.
            out = URLEncoder.encode(unsafeParam, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            System.out.println("ERROR:" + e.getMessage());
        }
        return out;
    }

    /**
     * The stack trace is Base64-encoded so its line breaks survive in a query parameter, then
     * URL-encoded because Base64 output can contain "+", "/" and "=". The reply is ignored.
     */
    public void sendCrashReportToServer(String message){
        ApiConnect apiConnect = new ApiConnect(getApplicationContext());
        String func= "func=crash_reportd";
        byte[] token = message.getBytes();
        String token64 = java.util.Base64.getEncoder().encodeToString(token);
        String param = "&"+func+"&data="+getSafeUrlCoding(token64);

        apiConnect.fetchDataAsync(param,result -> {
            // do nothing
        });

    }

    public void showInformationDialog(Context context, String title,String message) {
        // Создаем экземпляр AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title); // Устанавливаем заголовок
        builder.setMessage(message); // Устанавливаем сообщение
        // Устанавливаем кнопку подтверждения
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // Закрываем диалог при нажатии на "OK"
            }
        });
        // Создаем и отображаем диалоговое окно
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Reads the number before a single dot: "3.Sales" gives 3, and " 4 .X" gives 4 after trimming.
     * null, empty, no dot, more than one dot ("1.A.B"), a trailing dot ("3.", whose trailing empty
     * part split drops) and a non-numeric prefix ("x.Y") all give 0.
     */
    public int getWorksetIndexByName(String workSetName) {
        if (workSetName == null || workSetName.isEmpty()) {
            return 0;
        }

        String[] parts = workSetName.split("\\.");

        if (parts.length != 2) {
            return 0;
        }

        int out = 0;

        try {
            String numberPart = parts[0].trim();
            out = Integer.parseInt(numberPart);
        } catch (NumberFormatException e) {
            return 0;
        }

        return out;
    }

    // ================= Internal part ============================

    public void fetchData() {
        String urlString = this.getUrlStringForApi();
        String func = "&func=show_workset_list";
        urlString += func;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Authorization", this.getAuthorizationBase64(this.userName,this.password))
                .build();

        // enqueue runs these callbacks on OkHttp's own threads, so worksetList is changed off the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // worksetList keeps its previous entries.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String json = response.body().string();
                    try {
                        JSONArray array = new JSONArray(json);
                        // The list is cleared only after the body parses as a JSON array, so an
                        // unparsable reply keeps the old list; an element that is not an object
                        // stops the loop and leaves the list partly filled.
                        worksetList.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // optString gives "" for an element without "name", and that empty
                            // entry is still added.
                            String name = obj.optString("name"); // например "0.Default"
                            worksetList.add(name);
                        }

                        Log.d("NVS", "gData.currentWorkSet=" + currentWorkSet);

                        // пример получения индекса рабочей среды 0 по названию "0.Default"
                        int ind1 = getWorksetIndexByName(currentWorkSet);
                        Log.d("NVS", "ind1=" + ind1);

                    } catch (Exception e) {
                        Log.d("NVS", e.getMessage());

                    }
                }
            }
        });

    }

}
