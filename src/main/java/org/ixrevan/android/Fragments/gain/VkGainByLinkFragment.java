/*
 * Lets the user describe a promotion task by link, type, count and reward, previews the linked
 * object, and posts the task to a remote API. Changing the type spinner, leaving the link field
 * and calling setData each send an info request built from the selected type and the link. The
 * reply fills a preview panel, and a DownloadImagesTask loads its icon from the URL kept in the
 * ImageView's tag. The send button posts a create request and stays hidden until the reply
 * arrives; on success it pushes the new balance to the activity's user data and to the parent
 * VkGainFragment, then clears the form. Both requests go through the inner AsyncPostRequest, which
 * chooses how to handle the reply from its CREATE_TASK or GET_INFO code.
 */
package org.ixrevan.android.Fragments.gain;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.ixrevan.android.commons.AbstractAsyncRequestPost;
import org.ixrevan.android.commons.DialogUtility;
import org.ixrevan.android.commons.InputFilterMinMax;
import org.ixrevan.android.commons.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class VkGainByLinkFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "VkGainByLinkFragment";
    /**
     * Request codes given to AsyncPostRequest; onPostExecute switches on them to choose between
     * creating a task and filling the preview.
     */
    public static final int CREATE_TASK = 0;
    public static final int GET_INFO = 1;
    private MainActivity activity;
    private ScrollView scrollWrap;
    private LinearLayout menu;
    private Spinner type;
    private Button send;
    private TextView errorMessage;
    private TextView successMessage;
    private EditText link;
    private EditText count;
    private EditText price;

    /**
     * API type string sent with every request. It is always derived again from the spinner
     * position through taskType before a request, so this starting value only lasts until the
     * first selection.
     */
    private String currentTaskType = "like";

    private VkGainFragment parentFragment;

    private RelativeLayout taskInfoWrap;
    private TextView taskInfoText;
    private TextView taskInfoLikes;
    private ImageView taskInfoIcon;
    
    /**
     * Application context passed to every AsyncPostRequest. Both this and application are set in
     * onCreateView, so setData and the listeners need the view to have been created first.
     */
    private Context ctx;
    private MyApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vk_gain, container, false);
        // The host must be a MainActivity; with any other activity this cast throws
        // ClassCastException.
        activity = (MainActivity) getActivity();
        application = activity.getMyApplication();
        ctx = activity.getApplicationContext();

        errorMessage = (TextView)root.findViewById(R.id.errorMessage);
        errorMessage.setOnClickListener(this);
        successMessage = (TextView)root.findViewById(R.id.successMessage);
        successMessage.setOnClickListener(this);

        // The parent must be a VkGainFragment; it is given the new balance after a task is
        // created.
        parentFragment = (VkGainFragment)getParentFragment();

        scrollWrap = (ScrollView)root.findViewById(R.id.scrollWrap);

        taskInfoWrap = (RelativeLayout)root.findViewById(R.id.task_info);
        taskInfoIcon = (ImageView)root.findViewById(R.id.icon);
        taskInfoText = (TextView)root.findViewById(R.id.task_text);
        taskInfoLikes = (TextView)root.findViewById(R.id.task_likes);


        link = (EditText)root.findViewById(R.id.link);
        link.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Runs when the user leaves the link field, so the preview refreshes once per edit
                // rather than on every keystroke. The request is sent even when the field is
                // empty.
                if(!hasFocus) {
                    currentTaskType = taskType(type.getSelectedItemPosition());
                    AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, GET_INFO, false);
                    asyncPostRequest.execute(ctx, Utils.createEntity("type=" + currentTaskType+ "&url="+encodeParam(link.getText().toString())), "http://api.example/api/mobile/v2/tasks/getinfo");
                }

            }
        });

        count = (EditText)root.findViewById(R.id.count);
        // Bounds are passed to InputFilterMinMax as strings: 1 to 999 for the task count, 1 to 51
        // for the reward price.
        count.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});
        price = (EditText)root.findViewById(R.id.price);
        price.setFilters(new InputFilter[]{new InputFilterMinMax("1", "51")});

        send = (Button)root.findViewById(R.id.send);
        send.setOnClickListener(this);
        

        type = (Spinner)root.findViewById(R.id.type);
        // Label order must match taskType: positions 0 to 4 map to like, repost, friend, group and
        // comment. Reordering one without the other sends the wrong type.
        String[] items = new String[] {"Мне нравится", "Рассказать друзьям", "Добавлять в друзья", "Вступать в сообщества", "Комментарии"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, items);

        type.setAdapter(adapter);
        
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A type change makes the old preview stale, so it is hidden and emptied before a
                // new info request is sent, and only for a non-empty link.
                currentTaskType = taskType(position);
                taskInfoWrap.setVisibility(View.GONE);
                taskInfoText.setText("");
                taskInfoLikes.setText("");
                if(!link.getText().toString().isEmpty()) {
                    AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, GET_INFO, false);
                    asyncPostRequest.execute(ctx, Utils.createEntity("type=" + currentTaskType+ "&url="+encodeParam(link.getText().toString())), "http://api.example/api/mobile/v2/tasks/getinfo");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With no selection there is no type to preview, so the panel is cleared and no
                // request is sent.
                taskInfoWrap.setVisibility(View.GONE);
                taskInfoText.setText("");
                taskInfoLikes.setText("");
            }
        });

        return root;
    }


    private boolean validateForm() {
        return true;
    }

    /**
     * URL-encodes a form value as UTF-8, mapping null to an empty string, so "a b&c" becomes
     * "a+b%26c". UTF-8 is always supported, so the checked exception is rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps a spinner position to the API type string. Any position outside 0..4, such as
     * AdapterView.INVALID_POSITION (-1) when nothing is selected, yields an empty string.
     */
    private String taskType(int numberType) {
        String typeStr = "";
        switch (numberType) {
            case 0:
                typeStr = "like";
                break;
            case 1:
                typeStr = "repost";
                break;
            case 2:
                typeStr = "friend";
                break;
            case 3:
                typeStr = "group";
                break;
            case 4:
                typeStr = "comment";
                break;
            default:
                break;
        }

        return typeStr;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.send:
                MainActivity.hideSoftKeyboard(this.activity);
                if(validateForm()){                
                    // Hiding the button blocks a second submit while the request runs;
                    // onPostExecute shows it again for CREATE_TASK whatever the outcome.
                    send.setVisibility(View.GONE);

                    // The type is read from the spinner again rather than from the stored field,
                    // so the request matches what is on screen.
                    currentTaskType = taskType(type.getSelectedItemPosition());

                    Log.d(TAG, "type.getSelectedItemPosition(): " + type.getSelectedItemPosition());
                    Log.d(TAG, "currentTaskType: " + currentTaskType);
                    Log.d(TAG, "link.getText().toString(): " + link.getText().toString());

                    AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, CREATE_TASK, false);
                    // Token, reward, count and link are encoded; the type is sent as is because
                    // taskType only returns plain lowercase words.
                    asyncPostRequest.execute(ctx, Utils.createEntity("token=" + encodeParam(application.getToken()) + "&type=" + currentTaskType + "&reward=" + encodeParam(price.getText().toString()) + "&all_count=" + encodeParam(count.getText().toString()) + "&object=" + encodeParam(link.getText().toString())), "https://api.example/api/mobile/v2/tasks/add");
                }
                break;

            // Tapping either message clears and hides it.
            case R.id.successMessage:
                successMessage.setText("");
                successMessage.setVisibility(View.GONE);
                break;
            case R.id.errorMessage:
                errorMessage.setText("");
                errorMessage.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Runs one form POST through AbstractAsyncRequestPost and reads the JSON reply on the UI
     * thread according to type. Every caller here passes showDialog false, so no wait dialog
     * appears; the dismiss check only matters when it is true.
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

            // The button is shown again before parsing so the user can retry even when the reply
            // is null or malformed.
            if(type == CREATE_TASK){
                send.setVisibility(View.VISIBLE);
            }
            if(result != null){

                try {
                    final String message;
                    JSONObject jsonObject = new JSONObject(result);

                    // The reply must carry is_error and message. A missing key throws
                    // JSONException, which is only printed, and the screen is left as it was.
                    boolean error = jsonObject.getBoolean("is_error");
                    message = jsonObject.getString("message");

                    switch(type){
                        case CREATE_TASK:
                            if(!error){
                                JSONObject data = jsonObject.getJSONObject("data");
                                String userBalance = data.getString("balance");

                                // The balance is kept as the server's string and stored both in
                                // the activity's user data and in the parent's display.
                                activity.getUserData().setBalance(userBalance);
                                parentFragment.setBalance(userBalance);


                                errorMessage.setVisibility(View.GONE);
                                successMessage.setText(message);
                                successMessage.setVisibility(View.VISIBLE);

                                MainActivity.hideSoftKeyboard(activity);

                                // The form is cleared only on success; after an error the user's
                                // input stays so it can be corrected.
                                link.setText("");
                                count.setText("");
                                price.setText("");

                                taskInfoWrap.setVisibility(View.GONE);
                                taskInfoText.setText("");
                                taskInfoLikes.setText("");

                            }else{
                                errorMessage.setText(message);
                                errorMessage.setVisibility(View.VISIBLE);
                            }

                            break;
                        case GET_INFO:
                            // This branch does not branch on is_error: the preview is filled only
                            // when data with photo_75, text and likes is present, and otherwise
                            // the JSONException skips it.
                            JSONObject dataInfo = jsonObject.getJSONObject("data");

                            final String photo75 = dataInfo.getString("photo_75");
                            final String text = dataInfo.getString("text");
                            final String likes = dataInfo.getString("likes");

                            taskInfoWrap.setVisibility(View.VISIBLE);
                            taskInfoText.setText(text);
                            taskInfoLikes.setText(likes);

                            // The icon URL travels in the view's tag because DownloadImagesTask
                            // reads it from there on its background thread.
                            taskInfoIcon.setTag(photo75);
                            new DownloadImagesTask().execute(taskInfoIcon);

                            break;
                    }

                } catch (JSONException e1) { e1.printStackTrace(); }
            } else if(type == CREATE_TASK){
                // A null result gets this generic message only for task creation; a null preview
                // reply leaves the panel as it is.
                errorMessage.setText("Что то пошло не так...Попробуйте позже!");
                errorMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the form from outside and at once requests the preview. type is a spinner position
     * from 0 to 4 (for example 2 selects friend), and the views and ctx must already exist.
     */
    public void setData(int type, String link) {
        this.link.setText(link);
        this.type.setSelection(type);
        currentTaskType = taskType(type);

        AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, GET_INFO, false);
        asyncPostRequest.execute(ctx, Utils.createEntity("type=" + currentTaskType+ "&url="+encodeParam(link)), "http://api.example/api/mobile/v2/tasks/getinfo");
    }

    /**
     * Downloads one bitmap off the UI thread from the URL stored in the image view's tag and sets
     * it on that view; a failed download yields null, which clears the image.
     */
    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return download_Image((String)imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }

        /**
         * Opens the URL and decodes the stream directly. An IOException is logged and null
         * returned, and BitmapFactory also returns null for data that is not an image.
         */
        private Bitmap download_Image(String url) {
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                InputStream in = aURL.openStream();
                bm = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (IOException e) { Log.e("error", "Downloading Image Failed"); }
            return bm;
        }
    }
}
