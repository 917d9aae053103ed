/*
 * Lets the user pick one of their VK groups and returns its screen name to the caller. onCreate
 * sets up the close and item-click handlers, then posts the token to the groups endpoint through
 * AsyncPostRequest. That request fills list and the ListView adapter, and it toggles the progress
 * view through setVisibleProgressBar. Item clicks index list by position, so clicks only work
 * after the response has been processed.
 */
package org.torrovik.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.commons.Utils;
import org.ixrevan.android.commons.VkGroupItem;
import org.ixrevan.android.commons.VkGroupJSONParser;
import org.json.JSONObject;
import org.torrovik.android.Fragments.BasePostRequest;

public class VkGainSelectGroupActivity extends Activity {

    /**
     * This id selects the branch in responseProcessing; a request started with any other id leaves
     * the screen untouched.
     */
    public final static int REQUEST_GET_GROUPS_INFO = 0;
    public static final String TAG = "VkGainSelectGroupActivity";

    private ListView lvGroup;
    private Activity activity;
    private List<VkGroupItem> list;
    private RelativeLayout progressWrapper;
    private LinearLayout menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(org.ixrevan.android.R.layout.abc_screen_toolbar);
        activity = this;
        final MyApplication app = (MyApplication) this.getApplication();

        lvGroup = (ListView) findViewById(org.ixrevan.android.R.id.action_context_bar);
        progressWrapper = (RelativeLayout) findViewById(org.ixrevan.android.R.id.edit_query);
        menu = (LinearLayout) findViewById(org.ixrevan.android.R.id.action_bar_container);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the groups load, or when there are none, a click finishes without
                // setResult, so the caller receives RESULT_CANCELED.
                if (list != null && !list.isEmpty()) {
                    Intent returnIntent = new Intent();
                    VkGroupItem item = list.get(position);
                    // The caller reads the chosen group's screen name from the "link" extra.
                    returnIntent.putExtra("link", item.getScreenName());
                    setResult(RESULT_OK, returnIntent);
                }
                finish();
            }
        });

        ((TextView) findViewById(org.ixrevan.android.R.id.action_bar)).setText(app.getUserData().getBalance());
        // The token is sent as a form-style key=value string.
        String data = "token=" + app.getToken();
        String url = "https://service.example/api/mobile/v2/account/vkGroupsInfo";
        // The execute arguments are the context, the form entity and the URL, in that order.
        new AsyncPostRequest(this, activity, REQUEST_GET_GROUPS_INFO, false).execute(activity, Utils.createEntity(data), url);
    }

    /**
     * Loads the user's VK groups into list and shows their names in lvGroup, in list order.
     */
    private static class AsyncPostRequest extends BasePostRequest {
        /**
         * Holds the activity whose list, lvGroup and progressWrapper fields the callbacks write.
         */
        VkGainSelectGroupActivity activity;

        public AsyncPostRequest(VkGainSelectGroupActivity activity, Context ctx, int taskId, boolean showDialog) {
            super(ctx, showDialog);
            this.activity = activity;
            // taskId is the inherited field that responseProcessing switches on.
            this.taskId = taskId;
        }

        @Override
        protected void responseProcessing(String result, Context ctx) throws Exception {
            switch (taskId) {
                case REQUEST_GET_GROUPS_INFO:
                    // A malformed body throws here, and the exception propagates out of
                    // responseProcessing.
                    activity.list = new VkGroupJSONParser().parse(new JSONObject(result));
                    List<String> names = new ArrayList<>();
                    for (VkGroupItem item : activity.list) {
                        names.add(item.getName());
                    }
                    // names is built in the same order as list, so a clicked position maps to the
                    // matching VkGroupItem.
                    activity.lvGroup.setAdapter(new ArrayAdapter<>(activity, org.ixrevan.android.R.layout.list_item_vk_group, names));
                    break;
            }
        }

        @Override
        protected void setVisibleProgressBar(boolean showProgressBar) {
            // true shows the progress view; false removes it from the layout with GONE.
            activity.progressWrapper.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        }
    }
}
