/*
 * Builds the money-out screen from the hosting MainActivity: it shows the user's current balance
 * and wires three taps. Tapping the balance opens BalanceHistoryActivity, the menu button hands
 * control to the fragment registered under the tag "RootWorkFragment", and the site button opens a
 * web page in whatever app handles ACTION_VIEW. All references are looked up once in onCreateView,
 * and the cast there requires the host activity to be a MainActivity.
 */
package org.ixrevan.android.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.torrovik.android.Fragments.RootWorkFragment;

/**
 * Простейший класс, описывающий fragment - окно в приложение.
 */
public class MoneyOutFragment extends Fragment {

    public static final String TAG = "MoneyOutFragment";

    private MainActivity activity;
    private Context ctx;
    private MyApplication application;
    private RootWorkFragment rootWorkFragment;

    private TextView bBalance;
    private Button bGoToSite;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // указание содержимого фрагмента
        View view = inflater.inflate(R.layout.fragment_money_out, container, false);

        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        application = activity.getMyApplication();
        // The menu handler below calls into whatever this tag lookup returns, so the root fragment
        // must already be added under exactly "RootWorkFragment" when this view is created.
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        ctx = activity.getBaseContext();

        bBalance = (TextView) view.findViewById(R.id.balance);
        // The balance text is filled only when user data is already loaded; otherwise the layout's
        // own text stays until the view is rebuilt.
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

        //кнока для перехода на сайт
        bGoToSite = (Button) view.findViewById(R.id.openSite);
        bGoToSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An http URI with ACTION_VIEW lets the system choose a browser to show the page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://promo-board.example"));
                startActivity(browserIntent);
            }
        });
        return view;
    }
}
