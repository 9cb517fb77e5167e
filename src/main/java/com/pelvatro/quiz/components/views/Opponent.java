/*
 * Shows an opponent's profile: name, title, church and country, an online indicator and two
 * remotely loaded images. initializeOpponent inflates opponent_layout and fills it from the User.
 * It then adds the layout's root view in place of any earlier children, so calling it again
 * replaces the previous opponent.
 */
package com.pelvatro.quiz.components.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvatro.dataModels.Constants;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.prefs.AppPreferences;

public class Opponent extends LinearLayout {
    public Context context;

    public Opponent(Context context) {
        super(context);
        this.context = context;
    }

    public Opponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Opponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public Opponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    public void initializeOpponent(User opponent){

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getSystemService can return null, and then nothing is shown.
        if(layoutInflater != null){
            View view = layoutInflater.inflate(R.layout.opponent_layout, null, true);
            ImageView opponentImageView = view.findViewById(R.id.opponent_profile_picture);
            ImageView onlineRound = view.findViewById(R.id.online_round);
            ImageView flag = view.findViewById(R.id.country_flag);
            TextView opponentName = view.findViewById(R.id.opponent_name);
            TextView userTitle = view.findViewById(R.id.opponent_school_nickname);
            TextView churchAndCountry = view.findViewById(R.id.opponent_course_and_level);


            opponentName.setText(opponent.getName());
            userTitle.setText(opponent.getTitle());
            // Joined as "church, country"; a null part shows as the text "null".
            churchAndCountry.setText(opponent.getChurch()+", "+opponent.getCountryName());

            String isDarkModeKey = AppPreferences.getInstance().getString("darkModeKey");
            if(isDarkModeKey.equals("true") || Constants.isDarkModeEnabled){

            }

            // Only the exact values "online" and "partial" tint the indicator; any other value
            // leaves the layout's own color.
            if(opponent.getOnline().equals("online")){
                onlineRound.setColorFilter(context.getResources().getColor(R.color.online));
            }else if(opponent.getOnline().equals("partial")){
                onlineRound.setColorFilter(context.getResources().getColor(R.color.partial));
            }
            // Both images skip Glide's memory and disk caches, so each call fetches them again.
            // The profile picture falls back to ic_account while loading or on error; the flag has
            // no fallback.
            Glide
                    .with(context).load(Uri.parse(opponent.getPicture())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_account).error(R.drawable.ic_account).into(opponentImageView);
            Glide
                    .with(context).load(Uri.parse(opponent.getCountryFlag())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(flag);
            // The root gets full width and content height before it is added here.
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = view.findViewById(R.id.root);
            linearLayout.setLayoutParams(layoutParams);

            removeAllViews();
            addView(linearLayout);
        }

    }


}
