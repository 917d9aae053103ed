/*
 * Offers three one-tap shortcuts that either hand a prefilled link and task type to the parent
 * VkGainFragment or start group selection. Friends builds a profile link from the user's stored VK
 * address and calls showByLink with type 2. Avatar first asks the server for the avatar path and
 * calls showByLink with type 0 when the reply arrives. Group starts VkGainSelectGroupActivity
 * through the parent fragment, so the result comes back to the parent.
 */
package org.ixrevan.android.Fragments.gain;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import org.torrovik.android.MainActivity;
import org.ixrevan.android.R;
import org.torrovik.android.VkGainSelectGroupActivity;
import org.ixrevan.android.commons.AbstractAsyncRequestPost;
import org.ixrevan.android.commons.DialogUtility;
import org.ixrevan.android.commons.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class VkGainFastFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "VkGainFastFragment";
    /**
     * Request code for the avatar lookup, the only case AsyncPostRequest handles.
     */
    public static final int REQUEST_GET_AVATAR_URL = 0;
    private MainActivity activity;
    private Button bFriends;
    private Button bAvatar;
    private Button bGroup;
    VkGainFragment parentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vk_gain_fast, container, false);
        activity = (MainActivity) getActivity();

        bFriends = (Button)root.findViewById(R.id.friends);
        bFriends.setOnClickListener(this);

        bAvatar = (Button)root.findViewById(R.id.avatar);
        bAvatar.setOnClickListener(this);

        bGroup = (Button)root.findViewById(R.id.group);
        bGroup.setOnClickListener(this);

        parentFragment = (VkGainFragment)getParentFragment();

        return root;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.friends:
                // Skipped when this fragment is not nested in a parent.
                if (parentFragment != null){
                    Log.d(TAG, "activity.getUserData().getVkUrl(): " + activity.getUserData().getVkUrl());
                    // The first argument is a task type position: 2 here, and 0 for the avatar
                    // link.
                    parentFragment.showByLink(2, "http://vk.com/" + activity.getUserData().getVkUrl());

                }

                break;
            case R.id.group:
                Intent intent = new Intent(activity, VkGainSelectGroupActivity.class);
                // Started through the parent, so the parent's onActivityResult receives request
                // code 1.
                parentFragment.startActivityForResult(intent, 1);
                break;
            case R.id.avatar:

                AsyncPostRequest asyncPostRequest = new AsyncPostRequest(activity, REQUEST_GET_AVATAR_URL, false);
                // No dialog is shown; the avatar link is built in AsyncPostRequest.onPostExecute
                // once the reply arrives.
                asyncPostRequest.execute(activity, Utils.createEntity("token=" + activity.getMyApplication().getToken()), "https://api.example/api/mobile/v2/account/vkAvatarUrl");


                break;
        }
    }







    /**
     * Posts one request and, when is_error is false, acts according to type. For an error reply
     * its message is shown as a short toast, and a null or malformed reply is ignored.
     */
    private class AsyncPostRequest extends AbstractAsyncRequestPost {
        Context context;
        int type;
        Dialog dialog;
        boolean showDialog = true;

        public AsyncPostRequest(Context context, int type, boolean showDialog) {
            this.context = context;
            this.type = type;
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showDialog){
                dialog = DialogUtility.getWaitDialog(context, context.getString(R.string.wait_loading), true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

            Log.e(TAG, "" + result);

            if(result != null){

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    boolean error = jsonObject.getBoolean("is_error");

                    if (!error) {
                        switch(type) {
                            case REQUEST_GET_AVATAR_URL:
                                JSONObject data = jsonObject.getJSONObject("data");
                                final String avatarUrl = data.getString("url");

                                // The server's url field is a path appended to the VK base
                                // address, which gives the avatar link.
                                parentFragment.showByLink(0, "http://vk.com/" + avatarUrl);


                                break;
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e1) { e1.printStackTrace(); }
            }
        }
    }
}
