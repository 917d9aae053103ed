/*
 * Collects a subject, a message and a category for a new support ticket and posts them as JSON to
 * the support-create endpoint. onCreateView wires the inputs, the length check and the category
 * spinner. A valid submit hides the send button and calls create. Its callbacks either return to
 * the ticket list through showList or show the button again. The menu button also returns to the
 * list through showList, and onDestroy hides the soft keyboard if a view still holds focus.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.ixrevan.android.commons.Utils;
import org.json.JSONObject;

public class SupportCreateTicketFragment extends Fragment {

    private MainActivity activity;
    public static final String TAG = "SupportCreateTicketFragment";

    private MyApplication application = MyApplication.getInstance();

    private EditText etTheme;
    private EditText etMessage;

    private Spinner type;

    private Button bSend;

    private ScrollView scrollWrap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_support_create_ticket, container, false);

        activity = (MainActivity) getActivity();

        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });

        scrollWrap = view.findViewById(R.id.scrollWrap);

        etTheme = view.findViewById(R.id.theme);
        etMessage = view.findViewById(R.id.message);

        etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted to the view's queue so the scroll runs after the focus change has been
                // handled. It fires both when the message field gains focus and when it loses it.
                scrollWrap.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollWrap.scrollTo(0, scrollWrap.getBottom());
                    }
                });
            }
        });

        bSend = view.findViewById(R.id.create);
        bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theme = etTheme.getText().toString();
                String msg = etMessage.getText().toString();

                // Accepts a theme of 4 to 499 characters and a message of 6 to 1999, counted
                // without trimming. For example, "Help" passes, "Hi!" fails, and a message of five
                // spaces fails.
                if(theme.length() > 3 && theme.length() < 500 &&
                        msg.length() > 5 && msg.length() < 2000){

                    // Hidden to block a second submit while the request is in flight. Only the
                    // error paths show it again, since success navigates away.
                    bSend.setVisibility(View.GONE);
                    // The category is 1-based: spinner position 0 sends 1 and the fourth entry
                    // sends 4. The click listener reads type, which is assigned further down in
                    // onCreateView but before any click can run.
                    create(etTheme.getText().toString(), etMessage.getText().toString(), type.getSelectedItemPosition() + 1);

                } else {
                    Utils.showPopupMessage("Ошибка. Все поля заполнены?", activity);
                }
            }
        });

        type = view.findViewById(R.id.type);

        // The order of these labels fixes the category number sent by create, so reordering them
        // changes what the server receives.
        String [] types = {
                "Общие вопросы по работе системы",
                "Заблокирован вывод баллов",
                "Не поступил платеж",
                "Другое"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item,
                types);

        type.setAdapter(adapter);

        return view;
    }

    /**
     * Puts the token, theme, message and category, all as strings, into a JSON body and queues a
     * POST on the shared Volley queue. Volley delivers both callbacks on the main thread, so they
     * can touch bSend directly.
     */
    private void create(String theme, String message, int category){
        Map<String, String> params = new HashMap<>();
        params.put("token", application.getToken());
        params.put("theme", theme);
        params.put("message", message);
        params.put("category", String.valueOf(category));

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest("https://service.example/api/mobile/v2/misc/support_create", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        // optBoolean yields false when is_error is absent or not a boolean, so a
                        // response without the flag counts as success and navigates to the list.
                        if (response.optBoolean("is_error")) {
                            Utils.showPopupMessage(response.optString("message"), activity);
                            bSend.setVisibility(View.VISIBLE);
                        } else {
                            showList();
                        }
                    }
                },
        new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showPopupMessage("Ошибка. Повторите позже.", activity);

                bSend.setVisibility(View.VISIBLE);
            }
        });

        application.getRequestQueue().add(request);
    }

    /**
     * Replaces whatever is in root_frame with a new list fragment, which loads tickets again in
     * its own onCreateView. commitAllowingStateLoss lets the commit go through even after the
     * activity has saved its state, as can happen when a late response arrives, but such a
     * transaction may be dropped if the state is restored.
     */
    private void showList(){
        SupportListFragment fragment = new SupportListFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.root_frame, fragment, SupportListFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If no view has focus there is no window token to use, so the keyboard is left alone.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
