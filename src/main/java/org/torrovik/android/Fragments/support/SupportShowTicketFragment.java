/*
 * Shows one support ticket's messages and lets the user reply to it. The ticket id arrives in the
 * arguments bundle written by newInstance and is read once in onCreateView. fillList loads the
 * theme and messages from support_show. send posts a reply to support_reply and, when it is
 * accepted, calls fillList again so the new message appears. A header click goes back to a new
 * SupportListFragment.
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
import org.torrovik.android.adapters.SupportTicketAdapter;
import org.ixrevan.android.commons.SupportItem;
import org.torrovik.android.commons.SupportTicketJSONParser;
import org.ixrevan.android.commons.Utils;
import org.ixrevan.android.R;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportShowTicketFragment extends Fragment {

    public static final String TAG = "SupportShowTicketFragment";
    private MyApplication application = MyApplication.getInstance();
    private MainActivity activity;
    private Context ctx;
    private ListView lvSupport;
    private RelativeLayout progressWrapper;
    private TextView title;
    private EditText etMessage;
    private Button bSend;

    /**
     * Create the fragment through this method: onCreateView reads the id from getArguments(),
     * which is null for a fragment built without arguments.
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
        View view = inflater.inflate(R.layout.fragment_my_tasks, container, false);
        activity = (MainActivity) getActivity();
        ctx = activity.getBaseContext();
        progressWrapper = (RelativeLayout) view.findViewById(R.id.edit_query);
        title = (TextView) view.findViewById(R.id.price);
        etMessage = (EditText) view.findViewById(R.id.rateWrap);
        // Falls back to 0 when the key is absent; it is final so the send listener and fillList
        // can capture it.
        final int id = getArguments().getInt("id", 0);

        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportListFragment fragment = new SupportListFragment();
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.startGame, fragment, SupportListFragment.TAG);
                ft.commitAllowingStateLoss();
            }
        });

        bSend = (Button) view.findViewById(R.id.evaluate);
        bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so surrounding spaces do not count. Bounds are
                // exclusive, allowing 6 to 1999 characters: a five-letter message such as "hello"
                // is refused.
                String message = etMessage.getText().toString().trim();

                if (message.length() > 5 && message.length() < 2000) {
                    send(id, message);
                } else {
                    Utils.showPopupMessage("Ошибка. Сообщение не менее 5 и не более 2000 символов", activity);
                }
            }
        });

        lvSupport = (ListView) view.findViewById(R.id.message);

        lvSupport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        // Runs on every view creation, so coming back to this screen always reloads the ticket
        // from the server.
        fillList(id);

        return view;
    }

    private void fillList(final int id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", application.getToken());
        // The id is sent as a string, so ticket 42 goes out as "42".
        params.put("id", String.valueOf(id));

        JsonObjectRequest request = new JsonObjectRequest(
                "https://service.example/api/mobile/v2/misc/support_show",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared for every delivered reply, whether it is accepted, refused or
                        // unparseable; after a network error it stays.
                        progressWrapper.removeAllViews();

                        try {
                            // getBoolean throws on a missing or non-boolean is_error, which leads
                            // to the parse-error popup.
                            if (!response.getBoolean("is_error")) {
                                JSONObject data = response.getJSONObject("data");
                                // The reply must carry data.theme for the title and data.messages
                                // for the list; either one missing throws and falls to the catch.
                                title.setText(data.getString("theme"));
                                List<SupportItem> list = new SupportTicketJSONParser().parse(data.getJSONArray("messages"));
                                // Each load builds a new adapter, so the reload after a reply
                                // replaces the whole message list rather than adding to it.
                                SupportTicketAdapter adapter = new SupportTicketAdapter(ctx, R.layout.list_item, list);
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
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showPopupMessage("Ошибка. Повторите позже.", activity);
                    }
                });

        application.getRequestQueue().add(request);
    }

    /**
     * The button stays disabled while the request is in flight, and both callbacks re-enable it.
     * A refusal shows its message and keeps the typed text.
     */
    private void send(final int id, String message) {
        // The keyboard is hidden and the button disabled before the request is queued.
        hideKeyboard();
        bSend.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("token", application.getToken());
        params.put("message", message);
        params.put("id", String.valueOf(id));

        JsonObjectRequest request = new JsonObjectRequest(
                "https://service.example/api/mobile/v2/misc/support_reply",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        // optBoolean yields false for a missing is_error, so such a reply counts
                        // as accepted.
                        if (response.optBoolean("is_error")) {
                            Utils.showPopupMessage(response.optString("message"), activity);
                            bSend.setEnabled(true);
                            // Returning here skips the reload and leaves the typed text in the
                            // field.
                            return;
                        }
                        // The reload is only queued here, so the field is cleared and the button
                        // re-enabled before the refreshed messages arrive.
                        fillList(id);
                        etMessage.setText("");
                        bSend.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showPopupMessage("Ошибка. Повторите позже.", activity);
                        bSend.setEnabled(true);
                    }
                });

        application.getRequestQueue().add(request);
    }

    private void hideKeyboard() {
        // Uses the window token of the view that currently holds focus in the activity; if nothing
        // is focused, the keyboard is left as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
