/*
 * Shows the player and an opponent side by side. Each side gets a country flag and a picture
 * loaded with Glide into circular images, and the opponent's side also gets a title and name.
 * Optional entrance animations, read from layout attributes, play on either side. Callers set the
 * user, the opponent and optionally a click listener first, then call initializeHeadOnView, which
 * reads those fields, inflates the layout and adds it as a child. A picture becomes clickable only
 * after its image has loaded, and a click passes the picture's address and its image view to the
 * listener.
 */
package com.pelvatro.quiz.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.Styleables;

public class HeadOnView extends LinearLayout {
    /**
     * Kept from the constructor and used to read attributes, inflate the layout and load
     * animations.
     */
    public Context context;
    public User opponent;
    public User user;
    /**
     * Read inside the runnable that initializeHeadOnView posts, so a value assigned before that
     * runnable runs still takes effect.
     */
    public Integer my_anim;
    public Integer opponent_anim;
    /**
     * Looked up again on every click rather than captured, so a listener set after initialization
     * still receives clicks.
     */
    public OnImageViewClickedListener onImageViewClickedListener;

    public HeadOnView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The my_anim attribute is the user's animation and opponent_anim is the opponent's. A missing
     * attribute leaves the field null, so that side is not animated.
     */
    private void generateAnims(AttributeSet attrs){
        // The attribute array comes from Styleables, while the R.styleable constants give
        // positions within it.
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.HeadOnView, 0, 0);
        try {
            if (a.hasValue(R.styleable.HeadOnView_my_anim))
                my_anim = a.getResourceId(R.styleable.HeadOnView_my_anim, -1);
            if (a.hasValue(R.styleable.HeadOnView_opponent_anim))
                opponent_anim = a.getResourceId(R.styleable.HeadOnView_opponent_anim, -1);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }
    }

    public OnImageViewClickedListener getOnImageViewClickedListener() {
        return onImageViewClickedListener;
    }

    public User getOpponent() {
        return opponent;
    }

    public User getUser() {
        return user;
    }

    /**
     * Reads user and opponent only here, so they must be set before the call; each call inflates a
     * new layout and appends it as another child.
     */
    public void initializeHeadOnView(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, attachToRoot has no effect, and the view is attached later by addView.
        View view = inflater.inflate(R.layout.head_on_view_layout, null, true);
        TextView opponentName = view.findViewById(R.id.opponent_name);
        LinearLayout myContent = view.findViewById(R.id.my_content);
        LinearLayout opponentContent = view.findViewById(R.id.opponent_content);
        if (getOpponent() != null) {
            // A null title gives an empty first line, so title null with name N produces "\n" + N
            // and the name stays on the second line.
            opponentName.setText((getOpponent().getTitle() == null ? "" : getOpponent().getTitle()) + "\n" + getOpponent().getName());
            CircleImageView countryFlag = view.findViewById(R.id.opponent_country_flag);
            CircleImageView picture = view.findViewById(R.id.opponent_picture);
            // Appending "" turns a null flag into the text "null", so Uri.parse never receives
            // null; error() supplies the flag drawable when a load fails.
            Glide.with(this).load(Uri.parse(getOpponent().getCountryFlag() + "")).error(R.drawable.flag).placeholder(R.drawable.flag).into(countryFlag);
            Glide.with(this).load(Uri.parse(getOpponent().getPicture() + "")).error(R.drawable.ic_account)
                    .placeholder(R.drawable.ic_account).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to put the error drawable into the
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The picture can only be enlarged once it has loaded
                            picture.setOnClickListener(v -> {
                                if (getOnImageViewClickedListener() != null)
                                    getOnImageViewClickedListener().onImageViewLarge(getOpponent().getPicture()+"", picture);
                            });
                            // Returning false lets Glide set the loaded drawable itself; this
                            // callback only adds the click handler.
                            return false;
                        }
                    }).into(picture);
        }
        // The user's side gets only a flag and a picture; no name text is filled in for it.
        if (getUser() != null) {
            CircleImageView myCountryFlag = view.findViewById(R.id.my_country_flag);
            CircleImageView myPicture = view.findViewById(R.id.my_picture);
            Glide.with(this).load(Uri.parse(getUser().getCountryFlag() + "")).error(R.drawable.flag).placeholder(R.drawable.flag).into(myCountryFlag);
            Glide.with(this).load(Uri.parse(user.getPicture() + "")).error(R.drawable.ic_account)
                    .placeholder(R.drawable.ic_account).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The picture can only be enlarged once it has loaded
                    myPicture.setOnClickListener(v -> {
                        if (getOnImageViewClickedListener() != null)
                            getOnImageViewClickedListener().onImageViewLarge(user.getPicture()+"", myPicture);
                    });
                    return false;
                }
            }).into(myPicture);
        }

        // Posting to a Handler on the current thread delays the animations until after this method
        // returns, by which point addView below has attached the layout.
        new Handler().post(() -> {
            if (my_anim != null){
                Animation animation = AnimationUtils.loadAnimation(context, my_anim);
                // The animation is attached to its content view before it is started, so it plays
                // on that view.
                myContent.setAnimation(animation);
                animation.start();
            }
            if (opponent_anim != null){
                Animation animation = AnimationUtils.loadAnimation(context, opponent_anim);
                opponentContent.setAnimation(animation);
                animation.start();
            }
        });
        addView(view);
    }

    public void setOnImageViewClickedListener(OnImageViewClickedListener onImageViewClickedListener) {
        this.onImageViewClickedListener = onImageViewClickedListener;
    }

    public HeadOnView setOpponent(User opponent) {
        this.opponent = opponent;
        return this;
    }

    public HeadOnView setUser(User user) {
        this.user = user;
        return this;
    }

    public HeadOnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        generateAnims(attrs);
    }

    public HeadOnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        generateAnims(attrs);
    }

    public HeadOnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        generateAnims(attrs);
    }

    /**
     * The address arrives as a string built with + "", so a missing picture comes through as
     * "null".
     */
    public interface OnImageViewClickedListener{
        void onImageViewLarge(String url, View view);
    }
}
