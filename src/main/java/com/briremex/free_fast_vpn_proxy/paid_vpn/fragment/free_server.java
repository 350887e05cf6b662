/*
 * Fills a ListView from the static list kept by Api_Response_Service. It copies that list into its
 * own servers list, which the ArrayAdapter wraps, so a reload clears and refills that one list and
 * notifies the adapter. A row shows the country name, plus its flag when Change_Server's picker
 * knows the country. A tap stores that server, broadcasts it and closes the host activity. The
 * refresh receiver is registered in onCreateView and removed in onDestroyView, so reloads happen
 * only while a view exists.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mukesh.countrypicker.Country_Names;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Change_Server_Module.Change_Server;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service.Api_Response_Service;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.cache.shared_prefrence;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The server list of Change_Server. It reloads when Api_Response_Service reports a refreshed list.
 * A pick becomes the best server and is sent to Home_Screen as "custom-messages", which shows it
 * and connects; Change_Server then closes.
 */
public class free_server extends Fragment {

    /**
     * The adapter was built over this list, so load_servers changes it in place and then notifies
     * the adapter.
     */
    private final List<api_response_pojo> servers = new ArrayList<>();
    private ArrayAdapter<api_response_pojo> adapter;

    private final BroadcastReceiver listRefreshed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load_servers();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.free_server, container, false);
        // Resource 0 is passed because getView inflates free_server_row itself and never uses
        // ArrayAdapter's default view.
        adapter = new ArrayAdapter<api_response_pojo>(requireContext(), 0, servers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row keeps its old flag unless it is reset, which is why the no-match
                // branch below clears the image.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.free_server_row, parent, false);
                String country = getItem(position).getCountry();
                // A country the picker does not know is listed without a flag.
                Country_Names names = country == null ? null : Change_Server.countryFlagPickerScreen.getCountryByName(country);
                ImageView flag = row.findViewById(R.id.server_flag);
                if (names != null) {
                    flag.setImageResource(names.getFlag());
                } else {
                    flag.setImageDrawable(null);
                }
                ((TextView) row.findViewById(R.id.server_name)).setText(country);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Indexing servers works because the adapter shows this same list, so positions match.
            api_response_pojo server = servers.get(position);
            // Stored before the broadcast, so whatever reads the best server afterwards, such as
            // Connect, gets this pick.
            shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, server);
            // The extra names must match what the "custom-messages" receiver reads; only country
            // and protocol travel here, and the full server sits in the preference.
            Intent intent = new Intent("custom-messages");
            intent.putExtra("ValueId2", server.getCountry());
            intent.putExtra("protocol_value2", "ikev2");
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            requireActivity().finish();
        });
        // Registered after the adapter exists, because a broadcast runs load_servers, which uses
        // the adapter.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(listRefreshed,
                new IntentFilter(Api_Response_Service.ACTION_LIST_REFRESHED));
        // Initial fill; when no list has been fetched yet, the list stays empty until
        // ACTION_LIST_REFRESHED arrives.
        load_servers();
        return listView;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so a view that is destroyed and recreated
        // leaves one registration at a time.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(listRefreshed);
        super.onDestroyView();
    }

    private void load_servers() {
        servers.clear();
        // Null before the first successful fetch, which leaves the list empty.
        if (Api_Response_Service.response_model_from_api != null) {
            servers.addAll(Api_Response_Service.response_model_from_api);
        }
        adapter.notifyDataSetChanged();
    }
}
