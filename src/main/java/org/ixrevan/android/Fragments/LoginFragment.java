package org.ixrevan.android.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import org.torrovik.android.MainActivity;
import org.ixrevan.android.R;
import org.ixrevan.android.commons.Utils;

/**
 * Простейший класс, описывающий fragment - окно в приложение.
 */
public class LoginFragment extends Fragment {

    /**
     * Log tag; MainActivity also adds this fragment under it.
     */
    public static final String TAG = "LoginFragment";

    Animation animationRotateCenter;
    private MainActivity activity;
    private Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "create LoginFragment");
        // указание содержимого фрагмента
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // The fragment must be hosted by MainActivity; any other host fails this cast with
        // ClassCastException.
        activity = (MainActivity) getActivity();
        ctx = activity.getBaseContext();

        //загрузка анимации вращения
        animationRotateCenter = AnimationUtils.loadAnimation(ctx, R.anim.rotate_center);

        //обработчик клика по логотипу, при клике - анимация логотипа
        ImageView image = (ImageView) view.findViewById(R.id.login_logo);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spins the logo about its own centre (pivot 0.5 of width and height) from 0 to
                // 359 degrees. No fill-after is set, so it returns to its resting angle when done.
                final RotateAnimation rAnim = new RotateAnimation(
                        0.f, 359.f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // One second per turn, about 0.36 degrees per millisecond.
                rAnim.setDuration(1000);
                view.startAnimation(rAnim);
            }
        });
        //обработчик клика по кнопке авторизации
        ImageView vkLoginBtn = (ImageView) view.findViewById(R.id.vk_login_btn);
        vkLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //если нет сети, то соответсвующее сообщение
                if (Utils.isNetworkConnected(ctx) == false){
                    // Offline, the user is asked to check the connection.
                    Utils.showPopupMessage("Проверьте соединение с интернет!", activity);
                } else {
                    activity.vkLogin();
                }

            }
        });

        //возвращение созданного фрагмента
        return view;
    }
}
