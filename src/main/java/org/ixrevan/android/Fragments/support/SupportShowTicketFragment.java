/*
 * Shows one support ticket's theme and message thread and lets the user post a reply. newInstance
 * stores the ticket id in the fragment arguments; onCreateView reads it back and calls fillList,
 * which fetches the ticket by token and id and fills the title and the message list. send posts a
 * reply, and on success calls fillList again so the thread is reloaded, then clears the input. The
 * menu button replaces this view with a new ticket list.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.torrovik.android.adapters.SupportTicketAdapter;
import org.ixrevan.android.commons.SupportItem;
import org.ixrevan.android.commons.SupportTicketJSONParser;
import org.ixrevan.android.commons.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportShowTicketFragment extends Fragment {

    private MainActivity activity;
    public static final String TAG = "SupportShowTicketFragment";

    private Context ctx;

    private MyApplication application = MyApplication.getInstance();

    private RelativeLayout progressWrapper;
    private ListView lvSupport;

    private EditText etMessage;
    private Button bSend;

    private TextView title;

    /**
     * Arguments are kept by the framework when it recreates the fragment, so the id stays
     * available in onCreateView after a configuration change.
     */
    public static SupportShowTicketFragment newInstance(int id) {
        SupportShowTicketFragment f = new SupportShowTicketFragment();

        Bundle args = new Bundle();
        args.putInt("id", id);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_support_ticket, container, false);

        activity = (MainActivity) getActivity();

        ctx = activity.getBaseContext();
        progressWrapper = view.findViewById(R.id.progressWrapper);

        title = view.findViewById(R.id.title);

        etMessage = view.findViewById(R.id.message);

        // Falls back to 0 when no id was stored, and that value is then sent to the server
        // unchanged.
        final int id = getArguments().getInt("id", 0);

        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportListFragment fragment = new SupportListFragment();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.root_frame, fragment, SupportListFragment.TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        bSend = view.findViewById(R.id.send);
        bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on the trimmed text and accepts 6 to 1999 characters. For
                // example, "  hello  " trims to 5 characters and is rejected.
                String msg = etMessage.getText().toString().trim();

                if(msg.length() >5 && msg.length() < 2000){
                    send(id, msg);
                } else {
                    Utils.showPopupMessage("Ошибка. Сообщение не менее 5 и не более 2000 символов", activity);
                }
            }
        });

        lvSupport = view.findViewById(R.id.supportListView);
        // Row clicks are accepted but do nothing.
        lvSupport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        fillList(id);

        return view;
    }

    /**
     * Sends the token and the id as a string. Each call builds a new SupportTicketAdapter, so a
     * reload after a reply rebuilds the whole thread instead of appending to it.
     */
    private void fillList(final int id){
        Map<String, String> params = new HashMap<>();
        params.put("token", application.getToken());
        params.put("id", String.valueOf(id));

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest("https://service.example/api/mobile/v2/misc/support_show", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressWrapper.removeAllViews();

                        try {
                            // getBoolean and getString throw on missing keys, and such a response
                            // lands in the parse-error popup. The title is set before the messages
                            // are parsed, so it can be updated even when parsing the messages then
                            // fails.
                            if(!response.getBoolean("is_error")){
                                JSONObject data = response.getJSONObject("data");

                                title.setText(data.getString("theme"));

                                List<SupportItem> list = new SupportTicketJSONParser().parse(data.getJSONArray("messages"));
                                SupportTicketAdapter adapter = new SupportTicketAdapter(ctx, R.layout.list_item_support_ticket, list);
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
     * The keyboard is hidden first so the reloaded thread is not covered. The button is disabled
     * to block duplicate replies while the request is in flight, and every callback path enables
     * it again.
     */
    private void send(final int id, String message){
        hideKeyboard();

        bSend.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("token", application.getToken());
        params.put("message", message);
        params.put("id", String.valueOf(id));

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest("https://service.example/api/mobile/v2/misc/support_reply", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        // A missing is_error reads as false, so such a response is treated as
                        // success.
                        if (response.optBoolean("is_error")) {
                            Utils.showPopupMessage(response.optString("message"), activity);
                            bSend.setEnabled(true);
                            return;
                        }

                        // Reloads the thread so the new reply appears. The input is cleared only
                        // on success, which keeps the text for a retry after an error.
                        fillList(id);

                        etMessage.setText("");

                        bSend.setEnabled(true);
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showPopupMessage("Ошибка. Повторите позже.", activity);

                        bSend.setEnabled(true);
                    }
                });

        application.getRequestQueue().add(request);
    }

    /**
     * Uses the window token of whichever view currently has focus; if none has focus, nothing is
     * hidden.
     */
    private void hideKeyboard(){
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
