/*
 * Shows the user's own tasks in a list that is requested from the server as soon as the view is
 * created. Tapping a row opens a dialog to change the task's count, and a long press offers
 * pause/run and delete. Every server call goes through the inner AsyncPostRequest, whose type code
 * decides how onPostExecute reads the JSON reply. The adapter exists only after the first
 * successful list reply, and later edits, status changes and failed deletes fetch the list again.
 * Successful edits and deletes refresh the balance in the application's user data and in the
 * balance view.
 */
package org.ixrevan.android.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.torrovik.android.Fragments.RootWorkFragment;
import org.torrovik.android.adapters.MyTasksListViewAdapter;
import org.ixrevan.android.commons.AbstractAsyncRequestPost;
import org.ixrevan.android.commons.DialogUtility;
import org.ixrevan.android.commons.InputFilterMinMax;
import org.ixrevan.android.commons.JsonParser;
import org.ixrevan.android.commons.MyTasksJSONParser;
import org.ixrevan.android.commons.Task;
import org.ixrevan.android.commons.Utils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Простейший класс, описывающий fragment - окно в приложение.
 */
public class MyOrdersFragment extends Fragment {
    /**
     * Request type codes passed to AsyncPostRequest; onPostExecute switches on them to pick how a
     * reply is handled.
     */
    public static final int GET_MY_TASKS = 0;
    public static final int DELETE_TASK = 1;
    public static final int CHANGE_STATUS_TASK = 2;
    public static final int EDIT_TASK = 3;

    public static final String TAG = "MyOrdersFragment";

    private MainActivity activity;
    /**
     * Supplies the token sent in every request body and holds the user data whose balance is
     * overwritten after an edit or delete.
     */
    private MyApplication application = MyApplication.getInstance();
    private Context ctx;
    private RootWorkFragment rootWorkFragment;
    private ListView tasksListView;
    /**
     * Assigned only when a GET_MY_TASKS reply succeeds and replaced on each reload; the click
     * handlers read tasks from it by row position.
     */
    private MyTasksListViewAdapter adapter;
    private TextView bBalance;
    /**
     * Loading panel that is visible while the list is hidden; a successful list reply hides it,
     * and a successful status change shows it again during the reload.
     */
    private RelativeLayout progressWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // указание содержимого фрагмента
        View view = inflater.inflate(R.layout.fragment_my_tasks, container, false);

        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        ctx = activity.getBaseContext();

        bBalance = (TextView) view.findViewById(R.id.balance);
        if (activity.getUserData() != null){
            bBalance.setText(activity.getUserData().getBalance());
        }

        //обработчик клика по кнопке баланса
        bBalance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //== создание намерения для запуска активити с историей баланса
                Intent intent = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(intent);
                //перейти к активити истории добавления баланса
            }
        });
        //обработчик клика по кнопке меню, при клике - переход на фрагмент с главным меню
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //переход на rootWorkFragment
                rootWorkFragment.onActionsButtonClick();
            }
        });

        //слушатель вывода задания на редактирование после клика
        tasksListView = (ListView) view.findViewById(R.id.tasksListView);
        tasksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Task task = adapter.getItem(i);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Редактирование задания");
                LayoutInflater li = LayoutInflater.from(activity);
                View promptsView = li.inflate(R.layout.edit_task_dialog, null);
                builder.setView(promptsView);

                //url
                TextView link = (TextView) promptsView.findViewById(R.id.link);
                // The underline span covers the whole URL text so it reads as a link; tapping it
                // opens the same URL through ACTION_VIEW.
                SpannableString content = new SpannableString(task.getUrl());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                link.setText(content);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(task.getUrl()));
                        startActivity(i);
                    }
                });
                //кол-во
                final EditText count = (EditText) promptsView.findViewById(R.id.count);
                count.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999")});

                //цена
                TextView price = (TextView) promptsView.findViewById(R.id.price);
                price.setText(task.getRewardText());

                //данные диалога
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Integer.valueOf throws on empty or non-numeric text, for example ""
                            // or "12a", so such input lands in the catch and shows the toast
                            // instead of sending a request.
                            Integer allCount = Integer.valueOf(count.getText().toString());
                            //== выполнения запроса к серверу для редактирования задания
                            AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, EDIT_TASK, false);
                            // The body is form-encoded key=value pairs joined by '&', and status=1
                            // is sent with every edit. For token T, task 7, type 2 and count 50 it
                            // becomes "token=T&task_id=7&type=2&all_count=50&status=1".
                            asyncPostRequest.execute(ctx, Utils.createEntity("token=" + application.getToken() + "&task_id=" + task.getId() + "&type=" + task.getType() + "&all_count=" + allCount + "&status=1"), "https://promo-board.example/api/mobile/v2/tasks/edit");
                        } catch (Exception e){
                            Toast.makeText(activity, "Укажите верное значение для поля количество.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Cancelling also hides the soft keyboard that the count field may have
                        // opened, using that field's window token.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(count.getWindowToken(), 0);
                    }
                });
                builder.show();
            }
        });

        /**
         * обработчик для всплывания контекстного меню
         */
        tasksListView.setLongClickable(true);
        tasksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Task task = adapter.getItem(i);
                final int idx = i;
                final AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice);
                // Only the label depends on the status: status 1 shows "Приостановить" and any
                // other value shows "Запустить". Both sit at position 0, which sends the same
                // changeStatus request with no target status.
                if (task.getStatus() == 1) {
                    arrayAdapter.add("Приостановить");
                }
                else {
                    arrayAdapter.add("Запустить");
                }
                arrayAdapter.add("Удалить");

                // задается действие при возникновении события выбора
                builderSingle.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builderSingle.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position in arrayAdapter. Exactly two items are
                                // added, so 0 is the pause/run entry and 1 is always delete.
                                switch (which) {
                                    case 0:
                                        AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, CHANGE_STATUS_TASK, false);
                                        asyncPostRequest.execute(ctx, Utils.createEntity("token=" + application.getToken() + "&task_id=" + task.getId()), "https://promo-board.example/api/mobile/v2/tasks/changeStatus");
                                        break;

                                    case 1:
                                        // The row leaves the list before the server replies. An
                                        // error reply or a network failure reloads the list.
                                        adapter.getItems().remove(idx);
                                        // The list redraws from the adapter only after this
                                        // notification, so the row disappears before the request
                                        // is sent.
                                        adapter.notifyDataSetChanged();
                                        asyncPostRequest = new AsyncPostRequest(ctx, DELETE_TASK, false);
                                        asyncPostRequest.execute(ctx, Utils.createEntity("token=" + application.getToken() + "&task_id=" + task.getId()), "https://promo-board.example/api/mobile/v2/tasks/delete");
                                        break;

                                }
                            }
                        });
                builderSingle.show();
                // Returning true consumes the long press, so the plain item-click edit dialog does
                // not open as well.
                return true;
            }
        });

        progressWrapper = (RelativeLayout) view.findViewById(R.id.progressWrapper);

        //выполнения запроса к серверу для получаения списка заданий
        AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, GET_MY_TASKS, false);
        asyncPostRequest.execute(ctx, Utils.createEntity("token=" + application.getToken()), "https://promo-board.example/api/mobile/v2/tasks/my");
        return view;
    }

    /**
     * Posts one request and handles its reply according to type. Every instance in this fragment
     * is created with showDialog false, so in practice the wait dialog is never shown.
     */
    private class AsyncPostRequest extends AbstractAsyncRequestPost {
        Dialog dialog;
        /**
         * The default of true never takes effect, because the constructor always assigns the
         * caller's value.
         */
        boolean showDialog = true;
        Context context;
        int type;

        public AsyncPostRequest(Context context, int type, boolean showDialog) {
            this.context = context;
            this.type = type;
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showDialog) {
                // The dialog exists only when showDialog is set, which is why onPostExecute
                // null-checks it before dismissing.
                dialog = DialogUtility.getWaitDialog(context, context.getString(R.string.wait_loading), true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //убираем прогресс
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Concatenating with "" logs the text "null" when no reply arrived, instead of passing
            // a null message.
            Log.e(MyOrdersFragment.TAG, "" + result);

            // A null result shows a generic retry toast and, after a delete, reloads the list.
            if (result != null) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // If the reply has no "is_error" key, getBoolean throws a JSONException. The
                    // catch below then only prints it, with no toast and no reload.
                    boolean isError = resultObject.getBoolean("is_error");
                    MyTasksJSONParser parser = new MyTasksJSONParser();
                    switch (type) {
                        case GET_MY_TASKS:
                            if (!isError) {

                                // Each successful list reply builds a new adapter over the parsed
                                // tasks, so later clicks index into the fresh list rather than the
                                // old one.
                                List<Task> tasks = parser.parse(resultObject);
                                adapter = new MyTasksListViewAdapter(context, R.layout.list_item_my_orders, tasks);
                                tasksListView.setAdapter(adapter);

                                progressWrapper.setVisibility(View.GONE);
                                tasksListView.setVisibility(View.VISIBLE);
                            } else {
                                // On a server-side error, the toast shows the reply's "message"
                                // field.
                                Toast.makeText(activity, JsonParser.parseJsonItem(result, "message"), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case DELETE_TASK:
                            if (!isError) {
                                Toast.makeText(activity, "Задание успешно удалено!", Toast.LENGTH_LONG).show();
                                // A successful delete reply carries the updated balance in
                                // data.balance. It is stored in the application's user data as
                                // well as shown, so other screens read the same value.
                                String balance = resultObject.getJSONObject("data").getString("balance");
                                application.getUserData().setBalance(balance);
                                bBalance.setText(balance);
                            } else {
                                Toast.makeText(activity, JsonParser.parseJsonItem(result, "message"), Toast.LENGTH_LONG).show();
                                // The row was already removed before the request, so an error
                                // reply triggers a full reload that restores the list from the
                                // server.
                                new AsyncPostRequest(ctx, GET_MY_TASKS, false).execute(ctx, Utils.createEntity("token=" + application.getToken()), "https://promo-board.example/api/mobile/v2/tasks/my");
                            }
                            break;
                        case CHANGE_STATUS_TASK:
                            if (!isError) {

                                // Swaps back to the loading panel while the list is fetched again
                                // to reflect the new status.
                                progressWrapper.setVisibility(View.VISIBLE);
                                tasksListView.setVisibility(View.GONE);

                                AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, GET_MY_TASKS, false);
                                asyncPostRequest.execute(ctx, Utils.createEntity("token=" + application.getToken()), "https://promo-board.example/api/mobile/v2/tasks/my");
                            } else {
                                Toast.makeText(activity, JsonParser.parseJsonItem(result, "message"), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case EDIT_TASK:
                            if (!isError) {
                                Toast.makeText(activity, "Задание успешно изменено!", Toast.LENGTH_LONG).show();
                                String balance = resultObject.getJSONObject("data").getString("balance");
                                application.getUserData().setBalance(balance);
                                bBalance.setText(balance);

                                // After the balance update, a reload shows the row with its new
                                // count.
                                AsyncPostRequest asyncPostRequest = new AsyncPostRequest(ctx, GET_MY_TASKS, false);
                                asyncPostRequest.execute(ctx, Utils.createEntity("token=" + application.getToken()), "https://promo-board.example/api/mobile/v2/tasks/my");

                            } else {
                                Toast.makeText(activity, JsonParser.parseJsonItem(result, "message"), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                } catch (JSONException e1) {
                    // A reply that is not valid JSON, or lacks the expected keys, is only printed;
                    // the screen and the list stay as they were.
                    e1.printStackTrace();
                }

            } else {
                Toast.makeText(activity, "Что то пошло не так...Попробуйте позже!", Toast.LENGTH_SHORT).show();
                // Only a delete changed the list before its request was sent, so only a delete
                // reloads the list when no reply arrived.
                if (type == DELETE_TASK) {
                    new AsyncPostRequest(ctx, GET_MY_TASKS, false).execute(ctx, Utils.createEntity("token=" + application.getToken()), "https://promo-board.example/api/mobile/v2/tasks/my");
                }
            }
        }
    }
}
