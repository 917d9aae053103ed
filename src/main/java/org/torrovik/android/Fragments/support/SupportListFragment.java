/*
 * Shows the user's support tickets, which are fetched from support_list with the session token
 * each time the view is created, and leads to the other support screens. A header click hands
 * control to the RootWorkFragment found by tag. The chatListView view opens
 * SupportCreateTicketFragment, and a row click opens SupportShowTicketFragment for that row's id.
 * Each move replaces the content of the startGame container, so returning here always means a new
 * instance and a new fetch.
 */
package org.torrovik.android.Fragments.support;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import org.torrovik.android.adapters.SupportListAdapter;
import org.ixrevan.android.commons.SupportItem;
import org.torrovik.android.commons.SupportListJSONParser;
import org.ixrevan.android.commons.Utils;
import org.ixrevan.android.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportListFragment extends Fragment {

    public static final String TAG = "SupportListFragment";
    private MyApplication application = MyApplication.getInstance();
    private MainActivity activity;
    /**
     * Looked up by its tag in onCreateView; only the header click calls into it.
     */
    private RootWorkFragment rootWorkFragment;
    private Context ctx;
    private ListView lvSupport;
    private RelativeLayout progressWrapper;
    /**
     * Set only in the success callback of fillList. Rows, and so row clicks, exist only once it
     * has been set.
     */
    private SupportListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_money_out, container, false);
        activity = (MainActivity) getActivity();
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        // The base context is what the list adapter is built with.
        ctx = activity.getBaseContext();
        // Emptied as soon as any reply is parsed by Volley, so its contents stay up only until
        // then or for good after a network error.
        progressWrapper = (RelativeLayout) view.findViewById(R.id.edit_query);

        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        view.findViewById(R.id.chatListView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportCreateTicketFragment fragment = new SupportCreateTicketFragment();
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.startGame, fragment, SupportCreateTicketFragment.TAG);
                ft.commitAllowingStateLoss();
            }
        });

        lvSupport = (ListView) view.findViewById(R.id.message);

        lvSupport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes the adapter's item list directly, since no header views
                // are added to this list.
                Log.d(TAG, adapter.getItems().get(i).toString());
                openTicket(adapter.getItems().get(i).getId());
            }
        });

        // The request starts every time the view is created; rows appear only when the reply
        // arrives.
        fillList();

        return view;
    }

    private void fillList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", application.getToken());

        JsonObjectRequest request = new JsonObjectRequest(
                "https://service.example/api/mobile/v2/misc/support_list",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared for every delivered reply, including is_error and unparseable
                        // ones, before the body is checked.
                        progressWrapper.removeAllViews();

                        try {
                            // getBoolean throws when is_error is missing or not boolean, so such a
                            // reply ends in the parse-error popup rather than counting as success.
                            if (!response.getBoolean("is_error")) {
                                // The expected shape is data.questions, a JSON array that
                                // SupportListJSONParser turns into SupportItem rows.
                                JSONArray questions = response.getJSONObject("data").getJSONArray("questions");
                                List<SupportItem> list = new SupportListJSONParser().parse(questions);
                                adapter = new SupportListAdapter(ctx, R.layout.left_menu_section_row, list);
                                lvSupport.setAdapter(adapter);
                                // The list is made visible only after its adapter is set; on any
                                // error it keeps the visibility given by the layout.
                                lvSupport.setVisibility(View.VISIBLE);
                            } else {
                                // getString throws if message is absent, which also leads to the
                                // parse-error popup.
                                Utils.showPopupMessage(response.getString("message"), activity);
                            }
                        } catch (JSONException e) {
                            Utils.showPopupMessage("Ошибка при обработке ответа от сервера!", activity);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the progress views are left in place and the
                        // list is not shown.
                        Utils.showPopupMessage("Ошибка. Повторите позже.", activity);
                    }
                });

        application.getRequestQueue().add(request);
    }

    /**
     * Called with the id of the clicked row; newInstance stores it in the new fragment's
     * arguments.
     */
    public void openTicket(int id) {
        SupportShowTicketFragment fragment = SupportShowTicketFragment.newInstance(id);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.startGame, fragment, SupportShowTicketFragment.TAG);
        ft.commitAllowingStateLoss();
    }
}
