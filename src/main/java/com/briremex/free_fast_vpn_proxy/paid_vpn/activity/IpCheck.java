/*
 * Shows the device's public IP address and where that address is located, using two network
 * lookups that run one after the other. onCreate starts a background thread that fetches JSON
 * holding an "ip" field and posts the result to the main thread. There, fetchGeoInfo displays the
 * IP and starts a second thread that asks ip-api.com about that address. showLocation then fills
 * in the location fields and hides the progress bar. Both threads share the url and handler
 * fields; the second thread's url is set only after the first fetch has returned.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briremex.free_fast_vpn_proxy.paid_vpn.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IpCheck extends AppCompatActivity{


    Handler handler;
    TextView ipText;
    TextView cityText;
    TextView countryText;
    TextView regionText;
    TextView latitudeText;
    TextView longitudeText;
    TextView ispText;
    ProgressBar progressBar;
    /**
     * Address read by whichever background fetch is running; it is reassigned before each thread
     * starts.
     */
    String url;


    // Shows the public IP and then looks up its location details
    private void fetchGeoInfo(final JSONObject json) {
        try {

            ipText.setText(json.getString("ip"));
            url = "http://ip-api.com/json/"+json.getString("ip");
            handler = new Handler();

            new Thread() {
                public void run() {
                    try {
                        final JSONObject result = JsonFetcher.fetch(url);
                        // Views may only be changed on the main thread, so the parsed result is
                        // handed back through the handler.
                        handler.post(new Runnable() {
                            public void run() {
                                showLocation(result);
                            }
                        });
                    } catch (IOException e) {
                        // A failed lookup is only printed, so the progress bar stays visible and
                        // the location fields stay empty.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            Log.e("SimpleWeather", "One or more fields not found in the JSON data");
        }
    }

    private void showLocation(JSONObject json) {
        try {
            // Fields are filled in order, so a missing key skips every later field and also leaves
            // the progress bar showing.
            cityText.setText(json.getString("city"));
            countryText.setText(json.getString("country"));
            regionText.setText(json.getString("regionName"));
            latitudeText.setText(json.getString("lat"));
            longitudeText.setText(json.getString("lon"));
            ispText.setText(json.getString("isp"));
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Log.e("SimpleWeather", "One or more fields not found in the JSON data");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_check);
        ipText= findViewById(R.id.txtIp);
        cityText = findViewById(R.id.txtCity);
        countryText = findViewById(R.id.txtCountry);
        regionText = findViewById(R.id.txtRegion);
        latitudeText = findViewById(R.id.txtLatitude);
        longitudeText = findViewById(R.id.txtLongitude);
        ispText = findViewById(R.id.txtIsp);
        progressBar = findViewById(R.id.pbar);
        url="https://api.ipify.org/?format=json";
        progressBar.setVisibility(View.VISIBLE);
        handler=new Handler();
        new Thread(){
            public void run() {
                try {
                    // Android forbids network calls on the main thread, so the fetch runs here and
                    // only its result is posted back.
                    final JSONObject json = JsonFetcher.fetch(url);
                    handler.post(new Runnable(){
                        public void run(){
                            fetchGeoInfo(json);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


}
