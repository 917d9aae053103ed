/*
 * Lets a user write a support ticket with a theme, a message and a category, and posts it to the
 * support_create endpoint through the application's shared Volley request queue. The send click
 * checks the input, then create builds the request. Its callbacks either return to the ticket list
 * through showList or show the send button again. A click on the header container also calls
 * showList, which puts a new SupportListFragment in the startGame container in place of this one.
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
import org.ixrevan.android.commons.Utils;
import org.ixrevan.android.R;
import org.json.JSONObject;

public class SupportCreateTicketFragment extends Fragment {

    public static final String TAG = "SupportCreateTicketFragment";
    /**
     * Taken once when the fragment is constructed; it supplies the session token and the request
     * queue that create uses.
     */
    private MyApplication application = MyApplication.getInstance();
    private MainActivity activity;
    private ScrollView scrollWrap;
    private EditText etTheme, etMessage;
    private Button bSend;
    private Spinner type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // The cast requires the host to be MainActivity; the popups and fragment transactions go
        // through this reference.
        activity = (MainActivity) getActivity();

        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });

        scrollWrap = (ScrollView) view.findViewById(R.id.sendMessageWrapper);

        etTheme = (EditText) view.findViewById(R.id.line);
        etMessage = (EditText) view.findViewById(R.id.rateWrap);
        // The focus flag is ignored, so the form scrolls to the bottom both when the message field
        // gains focus and when it loses it.
        etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // post queues the scroll on the UI thread to run after the current focus handling,
                // so it uses the layout as it stands once that handling is done.
                scrollWrap.post(new Runnable() {
                    public void run() {
                        scrollWrap.scrollTo(0, scrollWrap.getBottom());
                    }
                });
            }
        });

        bSend = (Button) view.findViewById(R.id.chatListView);
        bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theme    = etTheme.getText().toString();
                String message  = etMessage.getText().toString();

                // Both bounds are exclusive and use untrimmed text: a theme needs 4 to 499
                // characters and a message 6 to 1999, so a theme such as "abc" is refused and
                // spaces count.
                if (theme.length() > 3 && theme.length() < 500 && message.length() > 5 && message.length() < 2000) {
                    // Hiding the button blocks a second submit while the request is in flight.
                    // Only a refusal or a network error shows it again.
                    bSend.setVisibility(View.GONE);
                    // spinner positions start at 0, categories start at 1
                    create(etTheme.getText().toString(), etMessage.getText().toString(), type.getSelectedItemPosition() + 1);
                } else {
                    // Any bound failure shows the same popup, and the button stays visible.
                    Utils.showPopupMessage("Ошибка. Все поля заполнены?", activity);
                }
            }
        });

        // The send listener reads type only when clicked, which happens after onCreateView has
        // returned, so assigning it after that listener is in time.
        type = (Spinner) view.findViewById(R.id.down);
        // Four entries, at positions 0 to 3, are sent as categories 1 to 4: picking the third
        // entry (position 2) sends category 3.
        String[] items = {
                "Общие вопросы по работе системы",
                "Заблокирован вывод баллов",
                "Не поступил платеж",
                "Другое"
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_support_list, items);
        type.setAdapter(adapter);

        return view;
    }

    /**
     * Posts the ticket as a JSON body where every value, category included, is a string. A reply
     * without is_error counts as created and returns to the list; a refusal shows its message.
     */
    private void create(String theme, String message, int category) {
        Map<String, String> params = new HashMap<>();
        params.put("token", application.getToken());
        params.put("theme", theme);
        params.put("message", message);
        // The category goes out as a string, so the last entry is sent as "4".
        params.put("category", String.valueOf(category));

        JsonObjectRequest request = new JsonObjectRequest(
                "https://service.example/api/mobile/v2/misc/support_create",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        // optBoolean yields false for a missing or non-boolean is_error, so such
                        // replies take the success path.
                        if (response.optBoolean("is_error")) {
                            Utils.showPopupMessage(response.optString("message"), activity);
                            bSend.setVisibility(View.VISIBLE);
                        } else {
                            // The button is not shown again here because the whole fragment is
                            // replaced.
                            showList();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showPopupMessage("Ошибка. Повторите позже.", activity);
                        bSend.setVisibility(View.VISIBLE);
                    }
                });

        // Volley delivers both callbacks on the main thread, which lets them touch views and start
        // fragment transactions directly.
        application.getRequestQueue().add(request);
    }

    /**
     * The new list fragment fetches the tickets again in its own onCreateView.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state, such as when a reply arrives in the background, but then the change can be lost if
     * the activity is restored.
     */
    private void showList() {
        SupportListFragment fragment = new SupportListFragment();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.startGame, fragment, SupportListFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard opened for the theme or message field so it does not stay up
        // after this fragment is gone; if no view holds focus, nothing is done.
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
