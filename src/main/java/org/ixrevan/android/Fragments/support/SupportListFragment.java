/*
 * Shows the user's support tickets and leads to creating a ticket or opening one. onCreateView
 * looks up the root fragment by tag for the menu button, wires the create and row clicks, then
 * calls fillList. fillList posts the token, and on success turns the parsed questions into a
 * SupportListAdapter shown in the ListView. A row click reads the item at that position from the
 * adapter and calls openTicket, which replaces root_frame with the ticket view for that id.
 */
package org.ixrevan.android.Fragments.support;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.torrovik.android.Fragments.RootWorkFragment;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.torrovik.android.adapters.SupportListAdapter;
import org.ixrevan.android.commons.SupportItem;
import org.ixrevan.android.commons.SupportListJSONParser;
import org.ixrevan.android.commons.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportListFragment extends Fragment {

    private MainActivity activity;
    public static final String TAG = "SupportListFragment";

    private Context ctx;

    private MyApplication application = MyApplication.getInstance();

    private RelativeLayout progressWrapper;
    private ListView lvSupport;

    private SupportListAdapter adapter;

    private RootWorkFragment rootWorkFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_support_list, container, false);

        activity = (MainActivity) getActivity();
        // Found by tag in the activity's fragment manager; the menu button delegates to its
        // onActionsButtonClick. findFragmentByTag returns null when no fragment carries that tag.
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        // Kept as the context for building the adapter once the response arrives.
        ctx = activity.getBaseContext();
        progressWrapper = view.findViewById(R.id.progressWrapper);

        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        view.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportCreateTicketFragment fragment = new SupportCreateTicketFragment();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.root_frame, fragment, SupportCreateTicketFragment.TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        lvSupport = view.findViewById(R.id.supportListView);
        lvSupport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows exist only after the adapter field has been set by a successful load, so
                // position i always indexes the same list the adapter shows.
                Log.d(TAG, adapter.getItems().get(i).toString());

                openTicket(adapter.getItems().get(i).getId());
            }
        });

        fillList();

        return view;
    }

    /**
     * Sends only the token and expects data.questions as an array. A new adapter is built on each
     * successful call rather than updating an existing one.
     */
    private void fillList(){
        Map<String, String> params = new HashMap<>();
        params.put("token", application.getToken());

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest("https://service.example/api/mobile/v2/misc/support_list", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared on any parsed response, including one with the error flag set.
                        // The network-error listener does not clear it, so the progress view stays
                        // after a failed request.
                        progressWrapper.removeAllViews();

                        try {
                            // Unlike optBoolean, getBoolean throws when is_error is missing or not
                            // a boolean. A missing data, questions or message key also throws, and
                            // every such case ends in the generic parse-error popup below.
                            if(!response.getBoolean("is_error")){
                                JSONArray questions = response.getJSONObject("data").getJSONArray("questions");
                                List<SupportItem> list = new SupportListJSONParser().parse(questions);
                                adapter = new SupportListAdapter(ctx, R.layout.list_item_support_list, list);
                                lvSupport.setAdapter(adapter);
                                lvSupport.setVisibility(View.VISIBLE);
                            } else {
                                Utils.showPopupMessage(response.getString("message"), activity);
                            }
                        } catch (JSONException e) {
                            Utils.showPopupMessage("Ошибка при обработке ответа от сервера!", activity);
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showPopupMessage("Ошибка. Повторите позже.", activity);
                    }
                });

        application.getRequestQueue().add(request);
    }

    /**
     * The id is handed over through newInstance arguments rather than a field, so the ticket
     * fragment can read it back from getArguments.
     */
    public void openTicket(int id){
        SupportShowTicketFragment fragment = SupportShowTicketFragment.newInstance(id);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.root_frame, fragment, SupportShowTicketFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

}
